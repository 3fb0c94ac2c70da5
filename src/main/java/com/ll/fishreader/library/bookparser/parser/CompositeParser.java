/*
 * Runs a fixed, ordered list of parsers over one response and returns the first non-null chapter.
 * A parser's parse is called only when its accepts returns true, and exceptions from either call
 * are swallowed so the next parser gets its turn. An unsuccessful HTTP status stops early. Once
 * the response is non-null it is closed on every path, so a parser must read the body before its
 * parse returns. clear() is forwarded to every parser.
 */
package com.ll.fishreader.library.bookparser.parser;

import android.content.Context;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.util.BookLog;
import com.ll.fishreader.library.bookparser.util.ReportUtilsProxy;
import com.ll.fishreader.library.bookparser.util.ToastUtils;
import com.ll.fishreader.library.bookparser.parser.site.Book16Parser;
import com.ll.fishreader.library.bookparser.parser.site.Book3gParser;
import com.ll.fishreader.library.bookparser.parser.site.Dsw7Parser;
import com.ll.fishreader.library.bookparser.parser.site.KonlanParser;
import com.ll.fishreader.library.bookparser.parser.site.Shu67Parser;
import com.ll.fishreader.library.bookparser.parser.site.SnwxParser;
import com.ll.fishreader.library.bookparser.parser.site.XiangcunParser;
import com.ll.fishreader.library.bookparser.parser.site.YyzhuishuParser;
import com.ll.fishreader.library.bookparser.parser.site.ZhuishushenqiParser;
import com.ll.fishreader.library.bookparser.parser.web.CommonWebParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 综合解析器
 */
public class CompositeParser implements BookParser {

    private Context context;
    /**
     * The order of this list is the order of trial, so when two parsers accept the same host the
     * earlier one wins unless it returns null or throws.
     */
    private List<BookParser> parsers;

    public CompositeParser(Context context) {
        this.context = context;
        parsers = new ArrayList<>();
        parsers.add(new YyzhuishuParser());
        parsers.add(new ZhuishushenqiParser());
        parsers.add(new CommonWebParser());

        parsers.add(new SnwxParser());
        parsers.add(new Book16Parser());
        parsers.add(new XiangcunParser());
        parsers.add(new Shu67Parser());
        parsers.add(new Book3gParser());
        parsers.add(new KonlanParser());
        parsers.add(new Dsw7Parser());

    }

    /**
     * 始终返回false
     *
     * @param request  request
     * @param response response
     * @return false
     */
    @Override
    public boolean accepts(Request request, Response response) {
        return false;
    }

    @Override
    public ChapterContent parse(Response response) throws Throwable {
        // Stays null unless some parser produces content, and is returned as is when none does.
        ChapterContent content = null;

        if (response == null) {
            return null;
        }

        try {
            // On this branch no parser is tried. The error is logged and reported with
            // response.code() in the message, a toast is shown, and null is returned.
            if (!response.isSuccessful()) {
                BookLog.logError("response error!code=" + response.code(), null);
                String url = response.request().url().toString();
                ToastUtils.showToast("网络异常！", context);
                ReportUtilsProxy.reportNetworkError(context, url, new Exception("code=" + response.code() + "," + response));
                return content;
            }

            for (BookParser parser : parsers) {
                // Taken before accepts, so the logged cost covers both the check and the parse.
                long start = System.currentTimeMillis();
                try {
                    boolean accepted = parser.accepts(response.request(), response);
                    if (accepted) {
                        // A null result leaves content null and the loop moves on to the next
                        // parser.
                        content = parser.parse(response);
                    } else {
                        continue;
                    }
                } catch (Throwable ignore) {
                }
                // Any earlier non-null result has already returned, so a non-null value here
                // always comes from this parser. A parse that threw leaves content at null.
                if (content != null) {
                    BookLog.logDebug(String.format(Locale.getDefault(), "Chapter info loaded by parser [%s],cost [%d ms]",
                            parser.getClass().getSimpleName(), (System.currentTimeMillis() - start)));
                    return content;
                }
            }
            // Null when no parser accepted, or when every accepting parser returned null or threw.
            return content;
        } finally {
            // A failure while closing is ignored so it cannot replace the parse result or an
            // exception already in flight.
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable t) {
                }
            }
        }
    }


    @Override
    public void clear() {
        // Parsers that extend BaseBodyParser share one static cache, so the first of them already
        // empties it and the others clear an empty map.
        for (BookParser parser : parsers) {
            parser.clear();
        }
    }
}
