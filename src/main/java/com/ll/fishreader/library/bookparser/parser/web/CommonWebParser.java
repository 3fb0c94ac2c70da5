/*
 * Turns a fetched chapter page into a ChapterContent using per-site rules from
 * ParserConfigRepository. accepts() claims a request when some rule's host is a substring of the
 * request host. parse() finds that rule again, decodes the body with the rule's charset, parses it
 * with Jsoup, and takes the first element matching the title and body CSS selectors. Each selected
 * fragment's inner HTML gets the rule's regex replacements and is then flattened to text through
 * HtmlUtils. A missing body yields null, while a missing title only leaves the title null.
 */
package com.ll.fishreader.library.bookparser.parser.web;

import android.text.TextUtils;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;
import com.ll.fishreader.library.bookparser.util.BookLog;
import com.ll.fishreader.library.bookparser.util.HtmlUtils;
import com.ll.fishreader.library.bookparser.parser.web.config.BodyConfig;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfig;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfigRepository;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserRule;
import com.ll.fishreader.library.bookparser.parser.web.config.TitleConfig;

import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * general webpage parser.
 * parse the book content out of webpage html
 */
public class CommonWebParser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response res) throws Throwable {
        // The rule is looked up again here rather than kept from accepts(): one instance serves
        // parallel parses.
        ParserRule rule = findRule(res.request().url().host());
        // The host comes from the response's request, which under OkHttp is the final one after
        // redirects. It may therefore differ from the host accepts() saw, and then no rule is
        // found.
        if (rule == null) return null;
        // resolve charset
        Charset charset = null;
        try {
            // A null or empty charset from the config makes forName throw; the error is logged and
            // readBody then receives a null charset.
            charset = Charset.forName(rule.getCharset());
        } catch (Exception e) {
            BookLog.logError("[CommonWebParser] Unsupported charset:" + rule.getCharset(), e);
        }

        String html = readBody(res, charset);
        Document doc = Jsoup.parse(html);
        // parse title
        TitleConfig cfgTitle = rule.getTitle();
        String title = null;
        if (cfgTitle != null && !TextUtils.isEmpty(cfgTitle.getSelector())) {
            Element elemTitle = doc.selectFirst(cfgTitle.getSelector());
            title = elemTitle != null ? elemTitle.html() : null;
            if (!TextUtils.isEmpty(title) && cfgTitle.getReplaceAll() != null) {
                // Keys are regular expressions and values are replacement strings, so a $ in a
                // value refers to a group. Each entry is applied to the output of the previous one
                // in map iteration order, which is not defined for the HashMap the repository
                // builds.
                for (Map.Entry<String, String> entry : cfgTitle.getReplaceAll().entrySet()) {
                    title = title.replaceAll(entry.getKey(), entry.getValue());
                }
            }
            if (!TextUtils.isEmpty(title)) {
                title = HtmlUtils.toSpanned(title).toString();
            }
        }
        // parse body
        BodyConfig cfgBody = rule.getBody();
        if (cfgBody == null) {
            BookLog.logError("[CommonWebParser] Body config not found!", null);
            return null;
        }

        if (TextUtils.isEmpty(cfgBody.getSelector())) {
            BookLog.logError("[CommonWebParser] Body selector not found!", null);
            return null;
        }

        Element elemBody = doc.selectFirst(cfgBody.getSelector());
        if (elemBody == null) {
            BookLog.logError("[CommonWebParser] Failed locate body element!", null);
            return null;
        }

        String body = elemBody.html();
        if (!TextUtils.isEmpty(body) && cfgBody.getReplaceAll() != null) {
            for (Map.Entry<String, String> entry : cfgBody.getReplaceAll().entrySet()) {
                body = body.replaceAll(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(body)) {
            body = HtmlUtils.toSpanned(body).toString();
        } else {
            BookLog.logError("[CommonWebParser] Failed to parse body!", null);
            return null;
        }


        // construct the content
        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setTitle(title);
        chapterContent.setContent(body);
        return chapterContent;
    }

    @Override
    public boolean accepts(Request req, Response res) throws Throwable {
        return findRule(req.url().host()) != null;
    }

    private ParserRule findRule(String host) {
        ParserConfig config = ParserConfigRepository.getInstance().getConfig();
        if (config == null || config.getRules() == null) return null;
        for (ParserRule rule : config.getRules()) {
            if (host.contains(rule.getHost())) {
                return rule;
            }
        }
        return null;
    }
}
