/*
 * Reads a JSON chapter response, taking the title and body from its chapter object. It returns
 * null for an empty body, a missing chapter object, or a title that carries the server's notice
 * that the client version is too low, so that notice is never shown as a chapter.
 */
package com.ll.fishreader.library.bookparser.parser.site;

import android.text.TextUtils;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ZhuishushenqiParser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        String body = readBody(response);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // Invalid JSON throws out of parse. Valid JSON with no chapter object returns null.
        JSONObject obj = new JSONObject(body).optJSONObject("chapter");
        if (obj == null) {
            return null;
        }

        String title = obj.optString("title");
        // A null here makes the composite try the parsers after this one instead of showing the
        // notice.
        if (title != null && title.contains("您当前使用的版本过低")) {
            return null;
        }
        String content = obj.optString("body");

        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setTitle(title);
        chapterContent.setContent(content);
        return chapterContent;
    }

    @Override
    public boolean accepts(Request request, Response response) throws Throwable {
        // A case-sensitive substring test on the host.
        return request.url().host().contains("zhuishushenqi");
    }
}
