/*
 * Sends analytics events to a host reporting class found by name at run time, and calls its static
 * count and error overloads by reflection. Each public wrapper resolves its method lazily: when
 * its cached Method is null, it runs initReportMethods, which tries every overload still
 * unresolved. Failed lookups and failed calls are only logged, so reporting never throws to the
 * caller. The report helpers build a parameter map for one event and route it through countMap.
 */
package com.ll.fishreader.library.bookparser.util;

import android.content.Context;

import com.ll.fishreader.library.bookparser.api.ReportKeys;

import java.lang.reflect.Method;
import java.util.HashMap;

// Reaches the host app's ReportUtils through reflection.
public class ReportUtilsProxy {
  /**
   * Each field caches one overload, told apart by its parameter list; null means not found yet,
   * and the lookup is retried on the next call.
   */
  private static Method countMethod;
  private static Method countIntMethod;
  private static Method countStringsMethod;
  private static Method countStringIntMethod;
  private static Method countMapMethod;
  private static Method errorMethod;
  private static final String className = "com.ll.fishreader.utils.ReportUtils";
  private static final String countMethodName = "count";
  private static final String errorMethodName = "error";

  /**
   * Called from every wrapper whose method is missing, so each repeat costs the class load plus
   * the lookups that are still null.
   */
  private static void initReportMethods(){
    BookLog.logDebug("start init ReportUtils...");
    Class reportClass;
    try {
      reportClass = ReportUtilsProxy.class.getClassLoader().loadClass(className);
    }catch (Throwable ex) {
      // If the class cannot be loaded, every cached method stays null and each later wrapper call
      // repeats this attempt.
      reportClass = null;
      BookLog.logError("Class:ReportUtils not found!", ex);
    }
    if (reportClass != null){
      // Only null fields are looked up, so an overload resolved earlier is kept even if another
      // lookup fails now.
      if(countMethod == null) {
        try {
          countMethod = reportClass.getDeclaredMethod(countMethodName, Context.class, String.class);
          countMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [count1]", e);
        }
      }
      if(countIntMethod == null) {
        try {
          // getDeclaredMethod needs the exact types, so count(Context, String, int) and
          // count(Context, String, String, int) are separate overloads, and int.class does not
          // match a boxed Integer parameter.
          countIntMethod = reportClass.getDeclaredMethod(countMethodName, Context.class,  String.class, int.class);
          countIntMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [count2]", e);
        }
      }
      if(countStringsMethod == null) {
        try {
          countStringsMethod = reportClass.getDeclaredMethod(countMethodName, Context.class,  String.class, String.class, String.class);
          countStringsMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [count3]", e);
        }
      }
      if(countStringIntMethod == null) {
        try {
          countStringIntMethod = reportClass.getDeclaredMethod(countMethodName, Context.class,  String.class, String.class, int.class);
          countStringIntMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [count4]", e);
        }
      }
      if(countMapMethod == null) {
        try {
          countMapMethod = reportClass.getDeclaredMethod(countMethodName, Context.class,  String.class, HashMap.class);
          countMapMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [count5]", e);
        }
      }
      if(errorMethod == null) {
        try {
          errorMethod = reportClass.getDeclaredMethod(errorMethodName, Context.class,  String.class, String.class);
          errorMethod.setAccessible(true);
        } catch (Throwable e) {
          BookLog.logError("Failed to find method [error1]", e);
        }
      }
    }
  }

  public static void count(Context context, String event) {
    if(countMethod == null) {
      initReportMethods();
    }
    try {
      // The null receiver marks a static call; if the lookup failed, countMethod is still null
      // here and the resulting exception lands in the catch.
      countMethod.invoke(null, context, event);
    } catch (Throwable e) {
      BookLog.logError("Failed to call method [count1]", e);
    }
  }

  public static void countInt(Context context, String event, int targetCount) {
    if(countIntMethod == null){
      initReportMethods();
    }
    try{
      // invoke boxes targetCount to Integer and unboxes it again to match the int parameter.
      countIntMethod.invoke(null, context, event, targetCount);
    }catch (Throwable e){
      BookLog.logError("Failed to call method [count2]", e);
    }
  }

  /**
   * p1 and p2 fill the two extra String parameters in order.
   */
  public static void countStrings(Context context, String event, String p1, String p2) {
    if(countStringsMethod == null) {
      initReportMethods();
    }
    try{
      countStringsMethod.invoke(null, context, event, p1, p2);
    } catch (Throwable e) {
      BookLog.logError("Failed to call method [count3]", e);
    }
  }

  /**
   * Differs from countStrings only in the type of the last parameter, int instead of String, and
   * that type selects the overload.
   */
  public static void countStringInt(Context context, String event, String p1, int p2) {
    if(countStringIntMethod == null){
      initReportMethods();
    }
    try{
      countStringIntMethod.invoke(null, context, event, p1, p2);
    }catch (Throwable e){
      BookLog.logError("Failed to call method [count4]", e);
    }
  }

  /**
   * Every report helper below reaches this overload, so a failed lookup of it silences all of
   * them.
   */
  public static void countMap(Context context, String event, HashMap<String, String> params) {
    if(countMapMethod == null){
      initReportMethods();
    }
    try{
      countMapMethod.invoke(null, context, event, params);
    }catch (Throwable e){
      BookLog.logError("Failed to call method [count5]", e);
    }
  }

  public static void reportError(Context context, String event, String value) {
    if(errorMethod == null){
      initReportMethods();
    }
    try{
      // The error overload takes the event and a single value string, and only this wrapper uses
      // it.
      errorMethod.invoke(null, context, event, value);
    }catch (Throwable e){
      BookLog.logError("Failed to call method [error1]", e);
    }
  }

  /**
   * Every report helper below adds parser_vc 118 and sends its parameters through countMap, under
   * a key built by ReportKeys.buildCountKey.
   */
  public static void reportRetryTitleMissing(Context context, String chapterTitle,
      String source, String bookId) {
    String key = ReportKeys.buildCountKey("retrytitlemiss");

    HashMap<String, String> params = new HashMap<>(4);
    params.put("chapter_title", chapterTitle);
    params.put("book_source", source);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    countMap(context, key, params);
  }

  public static void reportChapterListFailed(Context context, String chapterTitle,
      String source, String bookId) {
    String key = ReportKeys.buildCountKey("chapterlistfailed");

    // Carries the same parameters as reportRetryTitleMissing, reported under the chapterlistfailed
    // event.
    HashMap<String, String> params = new HashMap<>(4);
    params.put("chapter_title", chapterTitle);
    params.put("book_source", source);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    countMap(context, key, params);
  }

  public static void reportChapterRetryFailed(Context context, String chapterTitle,
      String chapterLink, String[] sourceList, String bookId) {
    String key = ReportKeys.buildCountKey("chapterretryfailed");

    HashMap<String, String> params = new HashMap<>(5);
    params.put("chapter_title", chapterTitle);
    // A null link is stored as an empty string. This event has no book_source key; the source list
    // takes its place.
    params.put("chapter_link", chapterLink == null ? "" : chapterLink);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    if (sourceList != null) {
      // Appends a space after each source, so {"a", "b"} gives "a b "; a null array gives an empty
      // string.
      StringBuilder builder = new StringBuilder();
      for (String s : sourceList) {
        builder.append(s).append(' ');
      }
      params.put("book_source_list", builder.toString());
    }else{
      params.put("book_source_list", "");
    }
    countMap(context, key, params);
  }

  public static void reportChapterRetrySuccess(Context context, String chapterTitle,
      String chapterLink, String[] sourceList, String bookId) {
    String key = ReportKeys.buildCountKey("chapterretrysuccess");

    HashMap<String, String> params = new HashMap<>(5);
    params.put("chapter_title", chapterTitle);
    // Here the link is stored as given, with no substitution for null.
    params.put("chapter_link", chapterLink);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    if (sourceList != null) {
      StringBuilder builder = new StringBuilder();
      for (String s : sourceList) {
        builder.append(s).append(' ');
      }
      params.put("book_source_list", builder.toString());
    }else{
      params.put("book_source_list", "");
    }
    countMap(context, key, params);
  }

  public static void reportChapterSuccess(Context context, String chapterTitle,
      String chapterLink, String bookId) {
    // Chapter success and chapter failure carry the same keys, so only the event name tells them
    // apart.
    String key = ReportKeys.buildCountKey("chaptersuccess");

    HashMap<String, String> params = new HashMap<>(4);
    params.put("chapter_title", chapterTitle);
    params.put("chapter_link", chapterLink);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    countMap(context, key, params);
  }

  public static void reportChapterFailed(Context context, String chapterTitle,
      String chapterLink, String bookId) {
    String key = ReportKeys.buildCountKey("chapterfailed");

    HashMap<String, String> params = new HashMap<>(4);
    params.put("chapter_title", chapterTitle);
    params.put("chapter_link", chapterLink);
    params.put("book_id", bookId);
    params.put("parser_vc", String.valueOf(118));
    countMap(context, key, params);
  }

  public static void reportNetworkError(Context context, String url, Throwable ex) {
    // Records the failing URL, the exception message and the full stack trace, one frame per line.
    String key = ReportKeys.buildCountKey("networkerr");
    HashMap<String,String> params = new HashMap<>(4);
    params.put("url", url);
    // getMessage may return null for an exception created without a message, and the map then
    // holds a null value.
    params.put("err_msg", ex.getMessage());
    StackTraceElement[] traceElements = ex.getStackTrace();
    if(traceElements != null) {
      StringBuilder builder = new StringBuilder();
      for (StackTraceElement element : traceElements){
        builder.append(element.toString());
        builder.append("\n");
      }
      params.put("stack_trace", builder.toString());
    }
    params.put("parser_vc", String.valueOf(118));
    countMap(context, key, params);
  }
}
