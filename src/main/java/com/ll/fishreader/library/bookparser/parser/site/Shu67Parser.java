/*
 * Parses a GBK-encoded HTML chapter page, taking the title from the h1 inside .class and the body
 * from #content. Before the body becomes plain text it has URLs, a host string and the site's name
 * text removed or replaced. It returns null when #content is missing.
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

public class Shu67Parser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        Document doc = Jsoup.parse(readBody(response, Charset.forName("GBK")));
        Element element;
        String title = null;
        // The selector means an h1 inside an element with class "class"; with no match the title
        // is null.
        element = doc.selectFirst(".class h1");
        if (element != null) {
            title = element.text();
        }
        element = doc.selectFirst("#content");
        if (element != null) {
            // URLs with a scheme are removed first, so the second replaceAll only meets host text
            // written without a scheme. The third replaceAll swaps the site-name text for another
            // name.
            String html = element.html().replaceAll("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", "").
                    replaceAll("www.67shu.com", "").
                    replaceAll("67书吧", "鱼悦追书");
            Spanned text = HtmlUtils.toSpanned(html);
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
        // Any host that contains this text is accepted.
        return request.url().host().contains("67shu");
    }
}
