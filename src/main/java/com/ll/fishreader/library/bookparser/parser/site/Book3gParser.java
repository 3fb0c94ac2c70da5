/*
 * Reads a JSON chapter, taking the title and content fields and turning each § separator in the
 * content into a line break.
 */
package com.ll.fishreader.library.bookparser.parser.site;

import android.text.TextUtils;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Book3gParser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        // Decoded with the platform default charset; an empty or failed read returns null.
        String body = readBody(response);
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // A body that is not valid JSON throws JSONException out of parse.
        JSONObject obj = new JSONObject(body);
        // optString gives an empty string for a missing key, so a chapter with an empty title or
        // content is still returned.
        String title = obj.optString("book_chap_name");
        String content = obj.optString("book_content");
        // For example, "a§b§c" becomes "a", "b" and "c" on separate lines.
        content = content.replaceAll("§", "\n");

        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setTitle(title);
        chapterContent.setContent(content);
        return chapterContent;
    }

    @Override
    public boolean accepts(Request request, Response response) throws Throwable {
        return request.url().host().contains("book.3g");
    }
}
