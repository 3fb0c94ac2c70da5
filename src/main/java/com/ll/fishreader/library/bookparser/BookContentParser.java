/*
 * Downloads and parses chapter pages in one blocking pass, keeping a single CompositeParser that
 * is built lazily from the application context. parseChapters requests each chapter link with the
 * shared HTTP client and passes the response to the parser. It reports success or failure for each
 * chapter and maps each parsed result to a ChapterBean. The first failure ends the pass.
 */
package com.ll.fishreader.library.bookparser;

import android.content.Context;
import android.text.TextUtils;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.net.HttpClientHolder;
import com.ll.fishreader.library.bookparser.parser.CompositeParser;
import com.ll.fishreader.library.bookparser.util.BookLog;
import com.ll.fishreader.library.bookparser.util.ReportUtilsProxy;
import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.widget.page.TxtChapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 章节内容加载: fetches each chapter's page and turns it into text through the parser library.
 */
public class BookContentParser {
    private static final BookContentParser INSTANCE = new BookContentParser();

    /**
     * Null until init runs. init is synchronized and checks for null, so concurrent first callers
     * build only one parser, and that parser holds the application context rather than an
     * activity.
     */
    private CompositeParser parser;

    public static BookContentParser getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (parser == null) {
            parser = new CompositeParser(context.getApplicationContext());
        }
    }

    /**
     * Loads the chapters in order, blocking. Returns null as soon as one of them can't be loaded.
     */
    public List<ChapterBean> parseChapters(Context context, List<TxtChapter> chapters) {
        // Called on every pass so callers need not call init first; after the first call it only
        // checks the field.
        init(context);
        List<ChapterBean> result = new ArrayList<>(chapters.size());
        for (TxtChapter chapter : chapters) {
            ChapterContent content = null;
            // Network, URL and parse errors are all caught and logged, leaving content null so
            // they take the same failure path as an empty page.
            try {
                Request request = new Request.Builder().url(chapter.getLink()).build();
                content = parser.parse(HttpClientHolder.getInstance().newCall(request).execute());
            } catch (Throwable e) {
                BookLog.logError("failed to load chapter " + chapter.getLink(), e);
            }
            if (content == null || TextUtils.isEmpty(content.getContent())) {
                ReportUtilsProxy.reportChapterFailed(context, chapter.getTitle(), chapter.getLink(), chapter.getBookId());
                // One failure discards every chapter loaded so far. For chapters 1, 2 and 3 with 2
                // failing, 1 is reported as a success, 2 as a failure, 3 is never requested, and
                // the caller gets null. An empty input list returns an empty list, not null.
                return null;
            }
            ReportUtilsProxy.reportChapterSuccess(context, chapter.getTitle(), chapter.getLink(), chapter.getBookId());
            ChapterBean bean = new ChapterBean();
            bean.setBookId(chapter.getBookId());
            bean.setChapterId(chapter.getChapterId());
            // The parsed title is used when present; an empty one falls back to the title from the
            // chapter list.
            bean.setTitle(TextUtils.isEmpty(content.getTitle()) ? chapter.getTitle() : content.getTitle());
            bean.setContent(content.getContent());
            result.add(bean);
        }
        return result;
    }
}
