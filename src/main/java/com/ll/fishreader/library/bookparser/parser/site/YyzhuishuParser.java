/*
 * Reads a JSON chapter response: the title and body fields of its chapter object become the
 * chapter. It returns null when the body is empty or the chapter object is absent.
 */
package com.ll.fishreader.library.bookparser.parser.site;

import android.text.TextUtils;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class YyzhuishuParser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        // Decoded with the platform default charset.
        String body = readBody(response);
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // A body that is not JSON throws JSONException. A JSON body without a chapter object
        // yields null.
        JSONObject obj = new JSONObject(body).optJSONObject("chapter");
        if (obj == null) {
            return null;
        }

        // A missing field gives an empty string, not null.
        String title = obj.optString("title");
        String content = obj.optString("body");

        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setTitle(title);
        chapterContent.setContent(content);
        return chapterContent;
    }

    @Override
    public boolean accepts(Request request, Response response) throws Throwable {
        // The host is lowercased first, so the match ignores case.
        return request.url().host().toLowerCase().contains("yyzhuishu");
    }
}
