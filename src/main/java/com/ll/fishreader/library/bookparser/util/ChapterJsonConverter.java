/*
 * Converts chapter models to and from org.json objects. parseChapterList reads a chapter list from
 * a params object, and the other methods write chapter contents or one chapter's metadata as JSON.
 * Key names differ by direction and model: chapter metadata uses bookId and book_source, while
 * contents use chapter_source.
 */
package com.ll.fishreader.library.bookparser.util;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterJsonConverter {

  public static List<ChapterInfo> parseChapterList(JSONObject jsonParams) {
    if (jsonParams == null) {
      return null;
    }
    try {
      // A missing or non-array chapters entry throws JSONException, so the whole parse returns
      // null rather than an empty list.
      JSONArray array = jsonParams.getJSONArray("chapters");
      List<ChapterInfo> chapterList = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
        JSONObject chapterJson = array.optJSONObject(i);
        // Entries that are not objects are skipped, so the result can be shorter than the array.
        if (chapterJson == null) {
          continue;
        }

        // Through the defaults of the opt getters, missing string fields become empty strings and
        // missing positions become 0.
        String chapterId = chapterJson.optString("chapter_id");
        String bookId = chapterJson.optString("bookId");
        String link = chapterJson.optString("link");
        String title = chapterJson.optString("title");
        String source = chapterJson.optString("book_source");
        long startPos = chapterJson.optLong("start");
        long endPos = chapterJson.optLong("end");

        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterId(chapterId);
        chapterInfo.setBookSource(source);
        chapterInfo.setBookId(bookId);
        chapterInfo.setLink(link);
        chapterInfo.setTitle(title);
        chapterInfo.setStartPosition(startPos);
        chapterInfo.setEndPosition(endPos);
        chapterList.add(chapterInfo);
      }
      return chapterList;
    } catch (JSONException e) {
      BookLog.logError("parse params error!", e);
      return null;
    }
  }

  public static JSONArray toJsonArray(List<ChapterContent> contents) {
    if (contents == null) {
      return null;
    }
    JSONArray array = new JSONArray();
    for (ChapterContent content : contents) {
      // Contents whose conversion failed come back null and are left out, so the array can hold
      // fewer items than the list.
      JSONObject json = contentToJson(content);
      if (json != null) {
        array.put(json);
      }
    }
    return array;
  }

  public static List<JSONObject> toJsonObjectList(List<ChapterContent> contents) {
    if (contents == null) {
      return null;
    }
    List<JSONObject> result = new ArrayList<>();
    for (ChapterContent content : contents) {
      JSONObject json = contentToJson(content);
      if (json != null) {
        result.add(json);
      }
    }
    return result;
  }

  public static JSONObject contentToJson(ChapterContent content) {
    JSONObject json = new JSONObject();
    try {
      json.put("title", content.getTitle());
      json.put("body", content.getContent());
      json.put("chapter_source", content.getBookSource());
      json.put("chapter_id", content.getChapterId());
    } catch (JSONException e) {
      // Returns null when a put fails, so both list converters drop this entry.
      return null;
    }
    return json;
  }

  public static JSONObject chapterToJson(ChapterInfo chapterInfo) {
    if (chapterInfo == null) {
      return null;
    }
    JSONObject json = new JSONObject();
    try {
      json.put("bookId", chapterInfo.getBookId());
      json.put("link", chapterInfo.getLink());
      json.put("title", chapterInfo.getTitle());
      json.put("start", chapterInfo.getStartPosition());
      json.put("end", chapterInfo.getEndPosition());
      json.put("chapter_id", chapterInfo.getChapterId());
      json.put("book_source", chapterInfo.getBookSource());
    } catch (JSONException e) {
      // Unlike contentToJson, a failure here is logged and the partly filled object is still
      // returned.
      BookLog.logError("txtChapterToJson error!", e);
    }
    return json;
  }
}
