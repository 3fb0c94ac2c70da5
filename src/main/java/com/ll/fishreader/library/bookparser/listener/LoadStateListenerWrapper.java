/*
 * Relays chapter loading events to a listener object whose class is found by name at run time, and
 * calls its methods by reflection. The constructor resolves the three methods once. setListener
 * must then supply an instance of that class before any notify call has an effect. Each notify
 * method first turns the parser's models into JSON, so the listener receives only JSONObject
 * values, and every failure is logged rather than thrown.
 */
package com.ll.fishreader.library.bookparser.listener;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.model.ChapterInfo;
import com.ll.fishreader.library.bookparser.util.BookLog;
import com.ll.fishreader.library.bookparser.util.ChapterJsonConverter;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

// Forwards load state callbacks to the host's listener implementation through reflection.
public class LoadStateListenerWrapper {
  private static final String implClassName = "com.ll.fishreader.library.bookparser.InnerLoadStateChangeListenerImpl";
  private static final String onChapterLoadName = "onChapterLoad";
  private static final String onChapterListLoadFinishName = "onChapterListLoadFinish";
  private static final String onChapterListLoadFailedName = "onChapterListLoadFailed";

  private Object listener;
  private Method chapterLoadMethod;
  private Method chapterListLoadFinishMethod;
  private Method chapterListLoadFailedMethod;

  /**
   * Set only when all three methods were resolved, so a single missing method turns every notify
   * call into a no-op.
   */
  private boolean loaded = false;

  public LoadStateListenerWrapper(){
    initMethods();
  }

  private void initMethods(){
    if(loaded){
      return;
    }
    try {
      Class listenerClass = getClass().getClassLoader().loadClass(implClassName);
      // Parameter types must match exactly, so the listener class needs onChapterLoad(int,
      // JSONObject, String), onChapterListLoadFailed() and onChapterListLoadFinish(List).
      chapterLoadMethod = listenerClass.getDeclaredMethod(onChapterLoadName,
          int.class, JSONObject.class, String.class);
      chapterLoadMethod.setAccessible(true);
      chapterListLoadFailedMethod = listenerClass.getDeclaredMethod(onChapterListLoadFailedName);
      chapterListLoadFailedMethod.setAccessible(true);
      chapterListLoadFinishMethod = listenerClass.getDeclaredMethod(onChapterListLoadFinishName,
          List.class);
      chapterListLoadFinishMethod.setAccessible(true);
      loaded = true;
    } catch (Throwable e) {
      BookLog.logError("LoadStateChangeListenerWrapper init failed!", e);
      loaded = false;
    }
  }

  /**
   * The listener is typed as Object; an instance of any other class makes each invoke throw, and
   * the catch only logs it.
   */
  public void setListener(Object listener) {
    this.listener = listener;
  }

  public void notifyChapterLoad(int status, ChapterInfo chapterInfo, String currentSource) {
    if(!loaded || listener == null){
      return;
    }
    try{
      // Passes null as the JSON when chapterInfo is null, because chapterToJson returns null for
      // it.
      chapterLoadMethod.invoke(listener, status, ChapterJsonConverter.chapterToJson(chapterInfo),
          currentSource);
    } catch (Throwable e) {
      BookLog.logError("onChapterLoad callback failed!", e);
    }
  }

  public void notifyChapterListLoadFinish(List<ChapterContent> content) {
    if(!loaded || listener == null){
      return;
    }
    try{
      chapterListLoadFinishMethod.invoke(listener,
          ChapterJsonConverter.toJsonObjectList(content));
    } catch (Throwable e) {
      BookLog.logError("onChapterListLoadFinish callback failed!", e);
    }
  }

  public void notifyChapterListLoadFailed() {
    if(!loaded || listener == null){
      return;
    }
    try{
      chapterListLoadFailedMethod.invoke(listener);
    } catch (Throwable e) {
      BookLog.logError("onChapterListLoadFinish callback failed!", e);
    }
  }
}
