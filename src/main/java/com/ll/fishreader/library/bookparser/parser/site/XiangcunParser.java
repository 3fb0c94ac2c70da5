/*
 * Parses a GBK-encoded HTML chapter page. The title is the first dt on the page and the body comes
 * from #booktext with its links removed. Text that is written out by a decodeURIComponent script
 * is decoded in place and its script wrapper stripped. URLs are then removed and the result
 * becomes plain text, or null is returned when #booktext is missing.
 */
package com.ll.fishreader.library.bookparser.parser.site;

import android.text.Spanned;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.util.HtmlUtils;
import com.ll.fishreader.library.bookparser.parser.BaseBodyParser;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XiangcunParser extends BaseBodyParser {

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        Document doc = Jsoup.parse(readBody(response, Charset.forName("GBK")));
        Element element;
        String title = null;
        // This is the first dt anywhere in the document, not one scoped to the content block.
        element = doc.selectFirst("dt");
        if (element != null) {
            title = element.text();
        }
        element = doc.selectFirst("#booktext");
        if (element != null) {
            // All links inside the content block are removed, so their text does not appear in the
            // chapter.
            Elements elements = element.select("a");
            if (elements != null) elements.remove();
            String html = element.html();
            // 正文可能由脚本 document.write(decodeURIComponent("...")) 输出，需先解码
            if (html.contains("decodeURIComponent")) {
                // Only the script argument is decoded, with the platform default charset and as
                // decodeURIComponent does it: a "+" stays a plus sign, and the rest of the markup
                // keeps its own % and + signs. The wrapper removal that follows needs the exact
                // literal text.
                Matcher matcher = Pattern.compile("(?<=decodeURIComponent\\(\")[^\"]*(?=\"\\))").matcher(html);
                // Each match is replaced by its decoded text. For example,
                // decodeURIComponent("a%3Cbr%3Eb") becomes decodeURIComponent("a<br>b"), and the
                // wrapper is removed later.
                StringBuffer decoded = new StringBuffer();
                while (matcher.find()) {
                    // quoteReplacement stops $ or \ in the decoded text from being read as group
                    // references. A malformed % sequence makes URLDecoder throw
                    // IllegalArgumentException out of parse.
                    matcher.appendReplacement(decoded, Matcher.quoteReplacement(URLDecoder.decode(matcher.group().replace("+", "%2B"))));
                }
                // appendTail copies everything after the last match. When no match was found, it
                // copies the whole HTML unchanged.
                html = matcher.appendTail(decoded).toString();
                // This runs after decoding because the lookbehind and lookahead only match while
                // the wrapper text is still present.
                html = html.replace("<script>document.write(decodeURIComponent(\"", "");
                html = html.replace("\"));</script>", "");
            }

            // This runs after decoding, so URLs that were inside the encoded script text are
            // removed too.
            html = html.replaceAll("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", "");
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
        return request.url().host().contains("xiangcun222");
    }
}
