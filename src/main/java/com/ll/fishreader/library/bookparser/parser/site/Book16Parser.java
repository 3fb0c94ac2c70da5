/*
 * Parses a GBK-encoded HTML chapter page. The title comes from the h1 under #main and the text
 * from #content, which is converted from HTML to plain text after the #txtright block is removed.
 * It returns null when #content is missing, which lets the composite try the next parser.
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

public class Book16Parser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        // The bytes are always decoded as GBK, whatever charset the response declares.
        Document doc = Jsoup.parse(readBody(response, Charset.forName("GBK")));
        Element element;
        // Stays null when no heading matches; the chapter is still returned with a null title.
        String title = null;
        element = doc.selectFirst("#main h1");
        if (element != null) {
            title = element.text();
        }
        // Removed from the document before #content is read, so its text is left out if it sits
        // inside #content.
        element = doc.selectFirst("#txtright");
        if (element != null) {
            element.remove();
        }
        element = doc.selectFirst("#content");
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
        // A substring test on the host, so any host that contains this text is accepted,
        // subdomains included.
        return request.url().host().contains("16book1");
    }
}
