/*
 * Parses a GBK-encoded HTML chapter page, taking the title from the h1 inside .bookname and the
 * body from #BookText as plain text. It returns null when #BookText is absent, so the composite
 * moves on to later parsers.
 */
package com.ll.fishreader.library.bookparser.parser.site;

import android.text.Spanned;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.util.HtmlUtils;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;

import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Dsw7Parser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        // GBK is applied to the cached bytes on every read, regardless of the response headers.
        Document doc = Jsoup.parse(readBody(response, Charset.forName("GBK")));
        Element element;
        String title = null;
        // Only the first match is used; with no match the title stays null and parsing continues.
        element = doc.selectFirst(".bookname h1");
        if (element != null) {
            title = element.text();
        }
        // The element's inner HTML, tags included, goes through HtmlUtils so that the markup
        // becomes plain text.
        element = doc.selectFirst("#BookText");
        if (element != null) {
            Spanned text = HtmlUtils.toSpanned(element.html());
            ChapterContent chapterContent = new ChapterContent();
            chapterContent.setTitle(title);
            chapterContent.setContent(text.toString());
            return chapterContent;
        } else {
            return null;
        }
    }

    @Override
    public boolean accepts(Request request, Response response) {
        // Matches any host that contains this text anywhere in it.
        return request.url().host().contains("7dsw");
    }
}
