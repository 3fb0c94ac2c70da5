/*
 * Re-lays out a chapter's pages at a new text width and page height, taking its text from an
 * existing page list. readText pulls whole paragraphs from those old pages, forward from
 * currentPageIndex or backward from the page before it. buildPages fits them into new pages,
 * reserves room for an ad on every AdConfig.adInterval-th page, and may append a chapter-end ad
 * page after the last text page. parse builds the forward pages or takes them from the cache, then
 * builds the backward pages, reverses them, puts the title in front, appends the forward pages and
 * renumbers the whole list. Results are kept in an LRU cache keyed by chapter title.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.widget.page.TxtPage.PageTemplate;
import com.ll.fishreader.widget.page.TxtPage.PageType;
import com.ll.fishreader.widget.page.templates.ReaderAdTemplate;
import com.ll.fishreader.widget.page.templates.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateView;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One reading cursor is kept across calls, so an instance serves one re-layout: the forward and
 * backward passes in parse share the cursor fields, and each change of direction repositions it.
 */
public class TextPageParser implements PageParser {

    /**
     * textWidth is the width each line is broken to with Paint.breakText; pageHeight is the height
     * shared between text and any ad on a page.
     */
    private int textWidth;
    private int pageHeight;



    /**
     * Old pages that readText pulls paragraphs from; currentPageIndex divides them into pages read
     * forward and pages read backward.
     */
    private List<TxtPage> chapterPages;
    /**
     * Read directions for readText; readNone only marks that nothing has been read yet.
     */
    private final int readNone = 0;
    private final int readForward = 1;
    private final int readBackward = 2;
    /**
     * Pages from this index on are read forward, pages before it backward, so it must be at least
     * 1.
     */
    private int currentPageIndex;

    /**
     * Supplies the paints and spacings: getParagraphSpacing is taken between wrapped lines of one
     * paragraph, getTextLineHeight between paragraphs.
     */
    private PageDrawer layoutConfig;

    /**
     * Page lists keyed by chapter title; at most three chapters are kept, and the least recently
     * used is dropped first.
     */
    private LruCache<String, List<TxtPage>> pageCache = new LruCache<>(
            3);

    /**
     * Reading cursor for readText. lastReadMode is readNone until the first read, which never
     * equals readForward or readBackward, so the first call always positions the cursor.
     */
    private StringBuilder lineBuffer;
    private int cursorPageIndex;
    private int cursorLineIndex;
    private int lastReadMode;

    /**
     * Result of fillText or fillLines: the lines placed, the height left, the text or lines that
     * did not fit, and hasOverflow when the loop stopped because another line plus its gap no
     * longer fit.
     */
    private static class LineLayout {
        List<String> lines = new ArrayList<>();
        boolean hasOverflow = false;
        float remainingHeight;
        String remainingText;
        List<String> remainingLines;
    }

    public TextPageParser(@NonNull List<TxtPage> chapterPages,
                          int currentPageIndex,
                          int textWidth,
                          int pageHeight,
                          PageDrawer layoutConfig) {
        super();
        this.chapterPages = chapterPages;
        this.currentPageIndex = currentPageIndex;
        // Index 0 is rejected too, since readText(readBackward) would then look up page -1.
        if (this.currentPageIndex <= 0) {
            throw new IllegalArgumentException(
                    "wrong currentPageIndex for TextSizeChangedBookParser.can not be less than 0 !!");
        }
        setSize(textWidth, pageHeight);
        this.layoutConfig = layoutConfig;
        lineBuffer = new StringBuilder();
        lastReadMode = readNone;
    }


    /**
     * On a cache miss the forward pass runs first, then the backward one; because the direction
     * changes, readText resets its cursor to the last line of the page before currentPageIndex for
     * the backward read.
     */
    @Override
    public List<TxtPage> parse(TxtChapter chapter, BufferedReader bookStream, boolean useParseCache) {

        // A cached list is used as the forward part. With useParseCache true it is returned
        // unchanged and no backward pages are built.
        List<TxtPage> prepareAfterPages = pageCache.get(chapter.getTitle());
        if (prepareAfterPages == null) {
            prepareAfterPages = buildPages(chapter, false);
        } else {
            if (useParseCache == true) {
                return prepareAfterPages;
            }
        }
        // The backward pages come out nearest-first, so reversing them puts the chapter start
        // first before the title is added and the forward pages are appended.
        List<TxtPage> prepareBeforePages = buildPages(chapter, true);
        if (prepareBeforePages != null) {
            Collections.reverse(prepareBeforePages);
            addTitle(chapter, prepareBeforePages);
            prepareBeforePages.addAll(prepareAfterPages);
            // startLine is on BaseBookParser's scale: the paragraphs read when the next page
            // starts, the title being the first. A paragraph ends with a line ending in "\n", so
            // a page's count is 2 plus such lines through its end; the chapter's last text page,
            // and the TYPE_AD_ONLY pages after it, read no further paragraph (1 less).
            int lineIndex = 2;
            for (int i = 0; i < prepareBeforePages.size(); i++) {
                if(prepareBeforePages.get(i).type != PageType.TYPE_AD_ONLY){
                    for (int j = 0; j < prepareBeforePages.get(i).lines.size(); j++) {
                        String line = prepareBeforePages.get(i).lines.get(j);
                        if (line.endsWith("\n")) {
                            lineIndex++;
                        }
                    }
                }
                prepareBeforePages.get(i).startLine = lineIndex;
                prepareBeforePages.get(i).index = i;
            }
            // Example: page 0 has two lines ending in "\n" (startLine 4), page 1 adds one (5), and
            // page 2 is TYPE_AD_ONLY (5). This loop lowers page 2 to 4, then page 1 to 4, and
            // stops at page 1 because it is not ad-only.
            for (int i = prepareBeforePages.size() - 1; i >= 0; i--) {
                prepareBeforePages.get(i).startLine--;
                if (prepareBeforePages.get(i).type != PageType.TYPE_AD_ONLY) {
                    break;
                }
            }
            prepareAfterPages = prepareBeforePages;
        }

        // Stores the combined list, so a later parse with useParseCache returns the pages with the
        // title and the renumbering.
        pageCache.put(chapter.getTitle(), prepareAfterPages);
        return prepareAfterPages;
    }

    /**
     * Each page is filled in two halves of height startTop = (textPageHeight - ad height) / 2. The
     * first loop fills one half; the second starts from startTop again plus, when there is no ad,
     * what the first left minus the pending gap. Example: page height 1000 with a 200 ad gives
     * startTop 400; with no ad startTop is 500, and a first half ending with 20 unused and no
     * pending gap lets the second half use 520.
     */
    private List<TxtPage> buildPages(TxtChapter chapter, boolean isPrefix) {
        List<TxtPage> pageList = new ArrayList<>();
        LineLayout currentLayout = null;
        int pageNo = 0;
        AdShowRequest adShowRequest = null;
        // ascent is negative in Android font metrics, so descent - ascent is the full line height.
        float ascent = layoutConfig.getTextPaint().ascent();
        float lineHeight = layoutConfig.getTextPaint().descent() - ascent;
        int textPageHeight = pageHeight;
        if (!isPrefix) {
            String nextContent = readText(readForward);
            while (nextContent != null) {
                try {
                    float startTop = 0f;
                    float adBottomHeight = 0f;
                    TxtPage currentPage = new TxtPage();
                    currentPage.type = PageType.TYPE_TXT;
                    // pageNo is 0 only before the first page of this pass is counted, so only that
                    // page gets lastPage.
                    if (pageNo == 0) {
                        currentPage.lastPage = true;
                    }
                    PageTemplate template = new PageTemplate();
                    ++pageNo;
                    adShowRequest = null;
                    TemplateLoader pageTemplateView = null;
                    // Every adInterval-th page of this pass asks for an in-page ad: show type 1
                    // takes a template ad from AdvertisementManager, and show type 0 builds a
                    // ReaderAdTemplate from the reader ad config when one exists.
                    if (pageNo % AdConfig.adInterval == 0) {
                        adShowRequest = AdvertisementManager.getInstance().arrangeAd(pageNo, "2");
                    }

                    if (adShowRequest != null && adShowRequest.getShowType() == 1) {
                        pageTemplateView = AdvertisementManager.getInstance().getTemplateAd(adShowRequest);
                        if (pageTemplateView instanceof TemplateLoader) {
                            pageTemplateView.bindAdRequest(adShowRequest);
                        }

                    } else if (adShowRequest != null && adShowRequest.getShowType() == 0) {
                        ReaderAdConfig adConfig = ReaderManager.getInstance().getAdConfig();
                        if (adConfig != null) {
                            pageTemplateView = new ReaderAdTemplate(adConfig, null, adShowRequest, chapter.getBookId());
                            template.adConfig = adConfig;
                            pageTemplateView.setContentHeight(AdvertisementManager.getInstance().getAdHeight());
                            if (pageTemplateView instanceof TemplateLoader) {
                                pageTemplateView.bindAdRequest(adShowRequest);
                            }

                        }
                    }

                    // An ad page reserves the ad's content height plus both margins, becomes
                    // TYPE_AD, and that height is taken off its text area.
                    if (pageTemplateView != null) {
                        adBottomHeight = pageTemplateView.getContentHeight() + pageTemplateView.getMarginTop() + pageTemplateView.getMarginBottom();
                        template.height = adBottomHeight;
                        template.template = pageTemplateView;
                        currentPage.pageExtra = template;
                        currentPage.type = PageType.TYPE_AD;
                    }

                    startTop = (textPageHeight - adBottomHeight) / 2f;

                    currentPage.index = 0;
                    currentPage.chapterTitle = DateFormatter.format(chapter.getTitle(), App.getAppContext());
                    currentPage.lines = new ArrayList<>();
                    String leftContent = nextContent;
                    float currentHeight = startTop;
                    float paragraphSpacing = 0;
                    // Fills the first half paragraph by paragraph. A paragraph that does not fit
                    // leaves its rest in nextContent; between paragraphs the getTextLineHeight gap
                    // is subtracted, and when that gap no longer fits, paragraphSpacing records it
                    // so the second half pays it instead.
                    while (true) {
                        currentLayout = fillText(leftContent, layoutConfig.getTextPaint(), currentHeight, lineHeight, layoutConfig.getParagraphSpacing());
                        currentPage.lines.addAll(currentLayout.lines);
                        float availableHeight = currentLayout.remainingHeight;
                        if (currentLayout.remainingText.length() > 0) {
                            // fillText does not subtract the gap before a line that did not fit,
                            // so it is recorded here to be taken from the second half.
                            if (currentLayout.hasOverflow) {
                                paragraphSpacing = layoutConfig.getParagraphSpacing();
                            }
                            nextContent = currentLayout.remainingText;
                            break;
                        }
                        nextContent = readText(readForward);
                        if (TextUtils.isEmpty(nextContent)) {
                            break;
                        }
                        if (availableHeight >= layoutConfig.getTextLineHeight()) {
                            currentHeight = availableHeight - layoutConfig.getTextLineHeight();
                            leftContent = nextContent;
                        } else {
                            paragraphSpacing = layoutConfig.getTextLineHeight();
                            break;
                        }
                    }
                    // When the first half ended on an empty read, one more read is tried before
                    // the second half starts.
                    if (TextUtils.isEmpty(nextContent)) {
                        nextContent = readText(readForward);
                    }
                    //处理广告
                    if(pageTemplateView == null){
                        // Without an ad the two halves are continuous, so leftover space minus the
                        // pending gap carries over; with an ad the second half starts at startTop
                        // and the leftover is dropped.
                        currentHeight = startTop + currentLayout.remainingHeight - paragraphSpacing;
                    }else{
                        currentHeight = startTop;
                    }

                    // Fills the second half the same way, but at a paragraph break with
                    // remainingHeight not above getTextLineHeight it stops and keeps the paragraph
                    // already read in nextContent for the next page. currentHeight ends as the
                    // space left unfilled, which the chapter-end recommendation is checked
                    // against.
                    while (true) {
                        currentLayout = fillText(nextContent, layoutConfig.getTextPaint(), currentHeight, lineHeight, layoutConfig.getParagraphSpacing());
                        currentPage.lines.addAll(currentLayout.lines);
                        if (currentLayout.remainingText.length() > 0) {
                            //这个是剩余文字，需要拼接到下一页
                            nextContent = currentLayout.remainingText;
                            currentHeight = currentLayout.remainingHeight;
                            break;
                        }
                        nextContent = readText(readForward);
                        if (TextUtils.isEmpty(nextContent)) {
                            currentHeight = currentLayout.remainingHeight;
                            break;
                        }
                        if (currentLayout.remainingHeight > layoutConfig.getTextLineHeight()) {
                            currentHeight = currentLayout.remainingHeight - layoutConfig.getTextLineHeight();
                        } else {
                            if (currentLayout.remainingHeight > 0) {
                                currentHeight = currentLayout.remainingHeight;
                            }
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(nextContent)) {
                        nextContent = readText(readForward);
                    }

                    pageList.add(currentPage);
                    // A page with an ad, or with more text still to come, goes on to the next
                    // iteration. So only a plain last page gets the recommendation and a
                    // chapter-end ad page; when the last page holds an in-page ad, the loop ends
                    // without one.
                    if (currentPage.pageExtra != null || !TextUtils.isEmpty(nextContent)) {
                        continue;
                    }
                    attachAd(chapter, currentPage, currentHeight, template);
                    // Asks for a chapter-end ad with type "1". Show type 0 or 1 appends a
                    // TYPE_AD_ONLY page, whose template comes from the reader ad config (0) or
                    // AdvertisementManager (1) when available, sized as ad height plus the tip
                    // margins.
                    AdShowRequest endAdRequest = AdvertisementManager.getInstance().arrangeAd(AdConfig.adInterval, "1");
                    TxtPage chapterEndAdPage = null;

                    //处理章未广告
                    if (endAdRequest != null && endAdRequest.getShowType() == 0 || endAdRequest.getShowType() == 1) {
                        chapterEndAdPage = new TxtPage();
                        chapterEndAdPage.type = PageType.TYPE_AD_ONLY;
                        chapterEndAdPage.index = pageList.size();
                        pageList.add(chapterEndAdPage);
                    }

                    if(endAdRequest.getShowType() == 0){
                        ReaderAdConfig config = ReaderManager.getInstance().getAdConfig();
                        if (config != null) {
                            PageTemplate endTemplate = new PageTemplate();
                            endTemplate.height = AdvertisementManager.getInstance().getAdHeight() + layoutConfig.getTipBottomMargin() + layoutConfig.getTipTopMargin();
                            endTemplate.adConfig = config;
                            endTemplate.template = new ReaderAdTemplate(config, null, endAdRequest,chapter.getBookId());
                            chapterEndAdPage.pageExtra = endTemplate;
                            if (endTemplate.template instanceof TemplateLoader) {
                                endTemplate.template.bindAdRequest(endAdRequest);
                            }
                        }
                    }else if(endAdRequest.getShowType() == 1){
                        PageTemplateView endTemplateView = AdvertisementManager.getInstance().getTemplateAd(endAdRequest);
                        if (endTemplateView != null) {
                            PageTemplate endTemplate = new PageTemplate();
                            endTemplate.height = AdvertisementManager.getInstance().getAdHeight() + layoutConfig.getTipBottomMargin() + layoutConfig.getTipTopMargin();
                            endTemplate.template = endTemplateView;
                            chapterEndAdPage.pageExtra = endTemplate;
                            if (endTemplate.template instanceof TemplateLoader) {
                                endTemplate.template.bindAdRequest(endAdRequest);
                            }
                        }
                    }

                } catch (Exception e) {
                    break;
                }
            }
        } else {
            // The backward pass wraps each earlier paragraph at the new width and reverses its
            // lines, so fillLines fills a page from its bottom line upward. Ad slots count from
            // the page nearest the reading position, and no chapter-end handling runs here.
            List<String> prevLines = splitTextLinesReversed(readText(readBackward), layoutConfig.getTextPaint());
            int prevPageNo = 0;
            try {
                // A paragraph that did not fit leaves its remaining lines in prevLines for the
                // next, earlier page.
                while (prevLines != null && prevLines.size() > 0) {
                    float startTop = 0f;
                    float adBottomHeight = 0f;
                    TxtPage currentPage = new TxtPage();
                    currentPage.type = PageType.TYPE_TXT;
                    PageTemplate template = new PageTemplate();
                    ++prevPageNo;
                    adShowRequest = null;
                    TemplateLoader pageTemplateView = null;
                    if (prevPageNo % AdConfig.adInterval == 0) {
                        adShowRequest = AdvertisementManager.getInstance().arrangeAd(prevPageNo, "2");
                    }
                    if (adShowRequest != null && adShowRequest.getShowType() == 1) {
                        pageTemplateView = AdvertisementManager.getInstance().getTemplateAd(adShowRequest);
                    } else if (adShowRequest != null && adShowRequest.getShowType() == 0) {
                        ReaderAdConfig adConfig = ReaderManager.getInstance().getAdConfig();
                        if (adConfig != null) {
                            pageTemplateView = new ReaderAdTemplate(adConfig, null, adShowRequest, chapter.getBookId());
                            template.adConfig = adConfig;
                        }
                    }

                    if (pageTemplateView != null) {
                        pageTemplateView.setContentHeight(AdvertisementManager.getInstance().getAdHeight());

                        adBottomHeight = pageTemplateView.getContentHeight() + pageTemplateView.getMarginTop() + pageTemplateView.getMarginBottom();
                        template.height = adBottomHeight;
                        template.template = pageTemplateView;
                        currentPage.pageExtra = template;
                        currentPage.type = PageType.TYPE_AD;
                    }
                    startTop = (textPageHeight - adBottomHeight) / 2f;
                    currentPage.index = 0;
                    currentPage.chapterTitle = DateFormatter.format(chapter.getTitle(), App.getAppContext());
                    currentPage.lines = new ArrayList<>();
                    List<String> leftContent = prevLines;
                    float currentHeight = startTop;
                    float paragraphSpacing = 0;
                    while (true) {
                        currentLayout = fillLines(leftContent, currentHeight, lineHeight, layoutConfig.getParagraphSpacing());
                        currentPage.lines.addAll(currentLayout.lines);
                        float availableHeight = currentLayout.remainingHeight;
                        // fillLines removes what it places, so any lines still in the list belong
                        // on this page's next half or an earlier page.
                        if (currentLayout.remainingLines != null && currentLayout.remainingLines.size() > 0) {
                            if (currentLayout.hasOverflow) {
                                paragraphSpacing = layoutConfig.getParagraphSpacing();
                            }
                            prevLines = currentLayout.remainingLines;
                            break;
                        }
                        // The paragraph is used up, so the next earlier one is wrapped; if the
                        // paragraph gap no longer fits, it is charged to the second half as in the
                        // forward pass.
                        prevLines = splitTextLinesReversed(readText(readBackward), layoutConfig.getTextPaint());
                        if (availableHeight >= layoutConfig.getTextLineHeight()) {
                            currentHeight = availableHeight - layoutConfig.getTextLineHeight();
                            leftContent = prevLines;
                        } else {
                            paragraphSpacing = layoutConfig.getTextLineHeight();
                            break;
                        }
                    }
                    if (prevLines == null || prevLines.size() == 0) {
                        prevLines = splitTextLinesReversed(readText(readBackward), layoutConfig.getTextPaint());
                    }

                    if(pageTemplateView == null){
                        currentHeight = startTop + currentLayout.remainingHeight - paragraphSpacing;
                    }else{
                        currentHeight = startTop;
                    }

                    while (true) {
                        currentLayout = fillLines(prevLines, currentHeight, lineHeight, layoutConfig.getParagraphSpacing());
                        currentPage.lines.addAll(currentLayout.lines);
                        if (currentLayout.remainingLines != null && currentLayout.remainingLines.size() > 0) {
                            prevLines = currentLayout.remainingLines;
                            currentHeight = currentLayout.remainingHeight;
                            break;
                        }
                        prevLines = splitTextLinesReversed(readText(readBackward), layoutConfig.getTextPaint());
                        if (currentLayout.remainingHeight > layoutConfig.getTextLineHeight()) {
                            currentHeight = currentLayout.remainingHeight - layoutConfig.getTextLineHeight();
                        } else {
                            if (currentLayout.remainingHeight > 0) {
                                currentHeight = currentLayout.remainingHeight;
                            }
                            break;
                        }
                    }
                    if (prevLines == null || prevLines.size() == 0) {
                        prevLines = splitTextLinesReversed(readText(readBackward), layoutConfig.getTextPaint());
                    }
                    // Lines were gathered last-first across paragraphs, so one reverse of the
                    // whole page restores reading order.
                    Collections.reverse(currentPage.lines);
                    pageList.add(currentPage);
                }
            } catch (Exception e) {
                // keep the pages built so far
            }
        }
        return pageList;
    }

    /**
     * The backward pages leave the title out. It opens the chapter's first page, laid out as
     * BaseBookParser lays it (a title line height above and below its lines), when that page is
     * plain text with room for it; otherwise it gets a page of its own.
     */
    private void addTitle(TxtChapter chapter, List<TxtPage> pages) {
        List<String> title = splitTextLines(chapter.getTitle(), layoutConfig.getTitlePaint());
        float titleHeight = layoutConfig.getTitlePaint().descent() - layoutConfig.getTitlePaint().ascent();
        // Example: a one-line title with title height 40 and getTitleLineHeight 20 uses 80. Each
        // text line then adds its height plus the gap after it (getTextLineHeight after a
        // paragraph end, getParagraphSpacing otherwise), the page's last line adding no gap.
        float used = 2 * layoutConfig.getTitleLineHeight() + title.size() * titleHeight
                + (title.size() - 1) * layoutConfig.getTitleSpacing();
        TxtPage first = pages.isEmpty() ? null : pages.get(0);
        if (first != null && first.type == PageType.TYPE_TXT) {
            float lineHeight = layoutConfig.getTextPaint().descent() - layoutConfig.getTextPaint().ascent();
            for (int i = 0; i < first.lines.size(); i++) {
                String line = first.lines.get(i);
                used += lineHeight + (i == first.lines.size() - 1 ? 0
                        : line.endsWith("\n") ? layoutConfig.getTextLineHeight() : layoutConfig.getParagraphSpacing());
            }
        }
        // A separate title page is inserted when there is no first page, when the first page holds
        // an ad, or when the title would overflow it.
        if (first == null || first.type != PageType.TYPE_TXT || used > pageHeight) {
            first = new TxtPage();
            first.type = PageType.TYPE_TXT;
            first.chapterTitle = DateFormatter.format(chapter.getTitle(), App.getAppContext());
            first.lines = new ArrayList<>();
            pages.add(0, first);
        }
        first.lines.addAll(0, title);
        // lineOffset lets readText's backward reading stop before the title lines.
        first.lineOffset = title.size();
    }

    /**
     * Offers the chapter's last page a recommendation block from createAdPage, checked against
     * currentHeight, the space its text left. In this class createAdPage returns null, so nothing
     * is attached.
     */
    private void attachAd(TxtChapter chapter, TxtPage currentPage, float currentHeight, PageTemplate template) {
        if (currentPage.type == PageType.TYPE_TXT) {
            // show ad
            TemplateLoader config = createAdPage(chapter, currentHeight);
            if (config != null) {
                markChapterEndRecommend(currentPage, currentHeight, config, template);
            }
        }
    }

    /**
     * Example: 150 left against a block of 120 content plus 20 and 20 margins (160) returns with
     * no change; with 160 or more left, the page becomes TYPE_CHAPTER_END_RECOMMEND.
     */
    private void markChapterEndRecommend(TxtPage currentPage, float currentHeight, TemplateLoader recommend, PageTemplate template) {
        if (currentHeight < recommend.getContentHeight() + recommend.getMarginBottom() + recommend.getMarginTop()) {
            // not enough room left on the page
            return;
        }
        template.template = recommend;
        // This reuses the page's own template object. adConfig is cleared so no reader ad config
        // stays attached.
        template.height = recommend.getContentHeight() + recommend.getMarginBottom() + recommend.getMarginTop();
        template.adConfig = null;
        currentPage.type = PageType.TYPE_CHAPTER_END_RECOMMEND;
        currentPage.pageExtra = template;
    }

    /**
     * Breaks text into lines that fit textWidth. A chunk that is just "\n" is joined to the
     * previous line and ends the split: if three characters fit, "abcdef\n" gives "abc", "def",
     * then "\n" alone, which becomes "abc", "def\n". Null or empty text gives an empty list.
     */
    private List<String> splitTextLines(String text, Paint textPaint) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return lines;
        }
        int start = 0;
        while (true) {
            int count = textPaint.breakText(text, start, text.length(), true, textWidth, null);
            String line = text.substring(start, count + start);
            if (line.equals("\n") && lines.size() > 0) {
                line = lines.get(lines.size() - 1) + line;
                lines.remove(lines.size() - 1);
                lines.add(line);
                break;
            }

            lines.add(line);
            if (count + start == text.length()) {
                break;
            } else {
                start += count;
            }
        }
        return lines;
    }

    /**
     * Returns the lines last-first, as the backward pass places them.
     */
    private List<String> splitTextLinesReversed(String text, Paint textPaint) {
        List<String> lines = splitTextLines(text, textPaint);
        if (lines != null) {
            Collections.reverse(lines);
        }
        return lines;
    }

    /**
     * Places lines from the front of leftLines, removing each through the iterator, so the
     * caller's list shrinks and remainingLines is that same list. Null or empty input returns
     * remainingHeight 0, unlike fillText, which keeps the full height.
     */
    private LineLayout fillLines(List<String> leftLines, float pageRemainingHeight, float lineHeight, int paragraphSpacing) {
        LineLayout layout = new LineLayout();
        if (leftLines == null || leftLines.size() == 0) {
            layout.remainingHeight = 0;
            layout.remainingLines = leftLines;
            return layout;
        }
        Iterator<String> iterator = leftLines.iterator();
        while (!(pageRemainingHeight < lineHeight)) {
            pageRemainingHeight -= lineHeight;
            String line = iterator.next();
            iterator.remove();
            layout.lines.add(line);
            if (!iterator.hasNext()) {
                break;
            }
            if (pageRemainingHeight < lineHeight + paragraphSpacing) {
                layout.hasOverflow = true;
                break;
            }
            pageRemainingHeight -= paragraphSpacing;
        }
        layout.remainingHeight = pageRemainingHeight;
        layout.remainingLines = leftLines;
        return layout;
    }

    /**
     * Breaks lines with breakText from the start of what remains and cuts each placed line off, so
     * leftText always holds the unplaced tail. Null text places nothing and keeps the full height.
     */
    private LineLayout fillText(String leftText, Paint textPaint, float pageRemainingHeight, float lineHeight, int paragraphSpacing) {
        LineLayout layout = new LineLayout();
        if (leftText == null) {
            layout.remainingHeight = pageRemainingHeight;
            layout.remainingText = "";
            return layout;
        }
        // Example: 100 left, lineHeight 30, gap 10 and four lines of text. The first line leaves
        // 70, and since 70 is at least 40 the gap is taken (60). The second line leaves 30; 30 is
        // below 40, so hasOverflow is set with 30 left and two lines unplaced.
        while (!(pageRemainingHeight < lineHeight)) {
            pageRemainingHeight -= lineHeight;
            int count = textPaint.breakText(leftText, true, textWidth, null);
            String line = leftText.substring(0, count);
            leftText = leftText.substring(count);
            // A newline left alone is folded into the line, so a paragraph's last line ends with
            // "\n", which readText and parse use to find paragraph ends.
            if (leftText.equals("\n")) {
                line = line + "\n";
                leftText = "";
            }
            layout.lines.add(line);
            if (leftText.length() <= 0) {
                break;
            }
            if (pageRemainingHeight < lineHeight + paragraphSpacing) {
                layout.hasOverflow = true;
                break;
            }
            pageRemainingHeight -= paragraphSpacing;
        }
        layout.remainingHeight = pageRemainingHeight;
        layout.remainingText = leftText;
        return layout;
    }

    /**
     * Returns the next paragraph forward (readForward) or the previous one backward
     * (readBackward), joined from the page lines. Returns null when nothing is left.
     */
    private String readText(int direction) {
        lineBuffer.delete(0, lineBuffer.length());
        if (lastReadMode != direction) {
            if (direction == readForward) {
                cursorPageIndex = currentPageIndex;
                cursorLineIndex = 0;
            } else if (direction == readBackward) {
                cursorPageIndex = currentPageIndex - 1;
                cursorLineIndex = chapterPages.get(cursorPageIndex).lines.size() - 1;
            }
            lastReadMode = direction;
        }

        if (direction == readForward) {

            String line = null;
            if (cursorPageIndex >= chapterPages.size()) {
                return null;
            }
            boolean ready = false;
            // Appends lines until one ends with "\n". The cursor then points just past it, moving
            // to the next page when that was the page's last line. TYPE_AD_ONLY pages are skipped.
            // Text that reaches the end of the list without a newline is returned as it is, and
            // cursorPageIndex is not moved.
            for (int pageIndex = cursorPageIndex; pageIndex < chapterPages.size(); pageIndex++) {

                if(chapterPages.get(pageIndex).type == PageType.TYPE_AD_ONLY){
                    continue;
                }
                for (int i = cursorLineIndex; i < chapterPages.get(pageIndex).lines.size(); i++) {
                    line = chapterPages.get(pageIndex).lines.get(i);
                    if (!line.endsWith("\n")) {
                        lineBuffer.append(line);
                        continue;
                    } else {
                        lineBuffer.append(line);
                        cursorPageIndex = pageIndex;
                        cursorLineIndex = i + 1;
                        if (cursorLineIndex >= chapterPages.get(pageIndex).lines.size()) {
                            cursorPageIndex++;
                            cursorLineIndex = 0;
                        }
                        ready = true;
                        break;
                    }
                }

                if (ready) {
                    return TextUtils.isEmpty(lineBuffer.toString()) ? null : lineBuffer.toString();
                } else {
                    cursorLineIndex = 0;
                }
            }
        } else {

            String line = null;
            // -1 marks that backward reading has reached the first page; the title lines before
            // lineOffset are not read.
            if (cursorPageIndex == -1 || cursorLineIndex < chapterPages.get(cursorPageIndex).lineOffset) {
                return null;
            }
            boolean ready = false;
            for (int pageIndex = cursorPageIndex; pageIndex >= 0; pageIndex--) {
                for (int i = cursorLineIndex; i >= 0; i--) {
                    line = chapterPages.get(pageIndex).lines.get(i);
                    lineBuffer.insert(0, chapterPages.get(pageIndex).lines.get(i));

                    if (i - 1 >= 0) {
                        line = chapterPages.get(pageIndex).lines.get(i - 1);
                        if (!line.endsWith("\n") && i - 1 >= chapterPages.get(pageIndex).lineOffset) {
                            continue;
                        } else {
                            cursorPageIndex = pageIndex;
                            cursorLineIndex = i - 1;
                            ready = true;
                            break;
                        }
                    } else {
                        if (pageIndex - 1 < 0) {
                            cursorPageIndex = -1;
                            cursorLineIndex = -1;
                            return TextUtils.isEmpty(lineBuffer.toString()) ? null : lineBuffer.toString();
                        } else {
                            int prevPageIndex = pageIndex - 1;
                            line = chapterPages.get(prevPageIndex).lines.get(chapterPages.get(prevPageIndex).lines.size() - 1);
                            if (!line.endsWith("\n") && chapterPages.get(prevPageIndex).lines.size() > chapterPages.get(prevPageIndex).lineOffset) {

                                continue;
                            } else {
                                cursorPageIndex = prevPageIndex;
                                cursorLineIndex = chapterPages.get(prevPageIndex).lines.size() - 1;
                                return TextUtils.isEmpty(lineBuffer.toString()) ? null : lineBuffer.toString();
                            }
                        }
                    }
                }

                if (ready) {
                    return TextUtils.isEmpty(lineBuffer.toString()) ? null : lineBuffer.toString();
                } else {
                    // The paragraph carries over from the previous page, so reading resumes at
                    // that page's last line.
                    cursorLineIndex = chapterPages.get(pageIndex - 1).lines.size() - 1;
                }
            }
        }


        return TextUtils.isEmpty(lineBuffer.toString()) ? null : lineBuffer.toString();
    }

    @Override
    public void setSize(int textWidth, int pageHeight) {
        this.textWidth = textWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    public void mergeCache(PageParser parser) {
    }

    @Override
    public LruCache<String, List<TxtPage>> getCache() {
        return pageCache;
    }


    // subclasses may supply a chapter-end recommendation template
    protected TemplateLoader createAdPage(TxtChapter chapter, float height) {
        // height is the space left on the chapter's last page; a returned template is only
        // attached if its content height plus margins fit in it.
        return null;
    }
}
