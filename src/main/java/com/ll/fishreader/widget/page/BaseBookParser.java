/*
 * Lays out a chapter's text into pages of the current view size. It reserves room on some pages
 * for an inline ad template, and on the last page for a chapter-end template or a trailing ad-only
 * page. When an ad ratio is set, parse (run under a lock) first makes a counting pass that marks
 * the reader, builds pages without lines or ads, then resets it; the page count found there sets
 * the ad interval for the real pass. Each page is filled in two regions, above and below the
 * template slot, by layoutText, with readNonBlankLine supplying paragraphs. Real passes keep their
 * page lists in a three-entry LRU cache keyed by chapter title, which later calls reuse and
 * mergeCache can refresh from another parser.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdSettings;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.IoUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.TxtPage.PageTemplate;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.DrawableInPage;
import com.ll.fishreader.widget.page.templates.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseBookParser implements PageParser {
    private final static String TAG = "bbp";
    private final static boolean DEBUG = false;
    /**
     * Read-ahead limit of the counting pass. BufferedReader allocates a buffer of this many chars
     * at once, so it must be a size the VM can give; a longer chapter cannot be reset.
     */
    private final static int MARK_LIMIT = 1 << 20;

    private int viewWidth;
    private int viewHeight;
    private PageDrawer pageDrawer;
    private PageLoader pageLoader;
    /**
     * Holds the page lists of at most three chapters, keyed by chapter title alone, so two
     * chapters with the same title share one entry.
     */
    private LruCache<String, List<TxtPage>> pageCache=
            new LruCache<>(3);
    /**
     * Guards parse so that only one chapter is laid out at a time; the cache and the reader mark
     * depend on this.
     */
    private final Object lock = new Object();

    public BaseBookParser(int viewWidth, int viewHeight, PageDrawer pageDrawer, PageLoader pageLoader) {
        this.pageLoader = pageLoader;
        setSize(viewWidth, viewHeight);
        this.pageDrawer = pageDrawer;
    }

    /**
     * A negative ad ratio skips the counting pass and places inline ads every
     * AdSettings.defaultPageCount pages.
     */
    @Override
    public List<TxtPage> parse(TxtChapter chapter, BufferedReader reader, boolean useParseCache) {
        synchronized (lock) {
            if (AdSettings.adRatio >= 0) {
                return parseWithEstimate(chapter, reader, useParseCache);
            } else {
                return parsePages(chapter, reader, useParseCache, false, AdSettings.defaultPageCount);
            }
        }

    }

    /**
     * Two passes over the same reader: the first only counts pages, and the second builds them
     * with an interval derived from that count. Example: 20 counted pages and a ratio of 0.1 give
     * adInt 2, which counts as 20 + 2*0.5 = 21 pages; the interval is (int)(21/3 + 1) = 8, so
     * pages 8 and 16 get inline ads.
     */
    private List<TxtPage> parseWithEstimate(TxtChapter chapter, BufferedReader reader, boolean useParseCache) {
        // An interval of 0 is harmless here because the counting pass never evaluates the modulo.
        List<TxtPage> pages = parsePages(chapter, reader, useParseCache, true, 0);
        int adInterval;

        if (pages == null || pages.size() == 0) {
            adInterval = AdSettings.defaultPageCount;
        } else {
            // 计算预估页数
            if (LogUtils.DEBUG) {
                LogUtils.debug("book parser estimate total page num="+pages.size());
            }
            double adCount = pages.size() * AdSettings.adRatio;
            int adInt = (int)(adCount + 0.5);
            double tp = pages.size();
            // Each ad is counted as half a page, and the + 0.5 rounds to the nearest whole page.
            int totalPagesWithAd = (int)(tp + adInt*0.5 + 0.5);
            if (LogUtils.DEBUG) {
                LogUtils.debug("book parser estimate total page with ad num="+totalPagesWithAd+",ad num="+adInt);
            }
            // The ad count is raised to at least 1 only after the total is computed, so a short
            // chapter still gets a finite interval. Example: 5 pages at 0.05 give adInt 0, a total
            // of 5, then adInt 1 and an interval of (int)(5/2 + 1) = 3.
            if (adInt<=0) {
                adInt = 1;
            }
            adInterval = (int)(totalPagesWithAd/(adInt+1d)+1);
            if (adInterval <= 0) {
                adInterval = 1;
            }
        }
        pages = parsePages(chapter, reader, useParseCache, false, adInterval);
        return pages;
    }

    /**
     * 解析
     * @param chapter 章节模型类
     * @param br 当前txt文本
     * @param useParseCache 是否用先前生成了的页面
     * @param isPreparse 是否是预解析
     * @param adInterval 界面广告间隔
     * @return 生成的所有界面
     */
    @Nullable
    private List<TxtPage> parsePages(TxtChapter chapter, BufferedReader br, boolean useParseCache, boolean isPreparse, int adInterval) {

        StringBuilder traceBuilder = new StringBuilder();
        traceBuilder.append("进入parse， usePauseCache ").append(useParseCache).append(" estimate ").append(isPreparse)
                .append(" 书id是 ").append(chapter.getBookId()).append(" 章节是 ").append(chapter.getTitle())
                .append("\n");
        // The cache is read even when useParseCache is false; the entry is then simply ignored and
        // rebuilt.
        List<TxtPage> parsedPages = pageCache.get(chapter.getTitle());
        if (useParseCache && parsedPages != null) {
            traceBuilder.append("useParseCache 返回cache复制\n");

            // Only the list is new; the TxtPage objects are shared with the cache, so the trace
            // appended below also changes the cached pages.
            List<TxtPage> cachePages = new ArrayList<>(parsedPages);
            for (int i = 0; i < cachePages.size(); i++) {
                // The appended trace ends with the cache marker, so each page picks up the
                // cache-hit trace once and not on every later hit.
                if (cachePages.get(i).trace != null &&
                        !cachePages.get(i).trace.endsWith("useParseCache 返回cache复制\n")) {
                    cachePages.get(i).trace += traceBuilder.toString();
                }
            }
            // The counting pass leaves the reader open because the real pass reads it next.
            if (!isPreparse) {
                IoUtils.close(br);
            }
            return cachePages ;
        }
        traceBuilder.append("不使用cache，生成新的pageList \n");

        List<TxtPage> resultPages = new ArrayList<>();

        if (!isPreparse) {
            traceBuilder.append("非评估模式加入txtPageCache\n");

            // Stored before any page is built, so the cached list fills in place; a parse stopped
            // by an exception drops it again. The counting pass never caches.
            pageCache.put(chapter.getTitle(), resultPages);
        }

        int bodyHeight = viewHeight;

        String paragraph = chapter.getTitle();
        // Paint ascent is negative, so descent minus ascent gives the full glyph height used as
        // the line height.
        float titleHeightOffset = pageDrawer.getTitlePaint().ascent();

        float titleHeight = pageDrawer.getTitlePaint().descent() - titleHeightOffset;
        float textHeightOffset = pageDrawer.getTextPaint().ascent();
        float textHeight = pageDrawer.getTextPaint().descent() - textHeightOffset;
        StringBuilder layoutTrace = new StringBuilder();
        try {
            if (isPreparse) {
                // The mark lets the finally block reset the reader to the chapter start for the
                // second pass.
                br.mark(MARK_LIMIT);
            }

            // The chapter title is the first paragraph and is laid out with the title paint; this
            // flips to false once the title is fully placed.
            boolean isTitle = true;
            int totalPages = 0;
            // Counts the paragraphs taken from the reader, including the title and the one waiting
            // for the next page.
            int startLine = 1;
            // Ends when the paragraph source is exhausted; one TxtPage is built per pass, plus an
            // optional ad-only page after the last one.
            while (paragraph != null) {

                TxtPage curPage = new TxtPage();
                curPage.type = TxtPage.PageType.TYPE_TXT;
                PageTemplate template = new PageTemplate();
                // One-based, so with an interval of 8 the inline ad goes on pages 8, 16 and so on.
                totalPages++;

                AdShowRequest arrangeAdRequest = null;
                if (!isPreparse) {
                    if (totalPages % adInterval == 0) {
                        arrangeAdRequest = AdvertisementManager.getInstance().arrangeAd(totalPages, "2");
                        // Show type 1 takes a ready template view from the advertisement manager,
                        // while show type 0 builds an AdTemplate from the reader ad config.
                        if (arrangeAdRequest != null && arrangeAdRequest.getShowType() == 1) {
                            TemplateLoader view = AdvertisementManager.getInstance().getTemplateAd(arrangeAdRequest);
                            if (view instanceof TemplateLoader) {
                                view.setAdRequest(arrangeAdRequest);
                            }
                            template.template = view;
                        }
                    }

                    if (arrangeAdRequest!=null && arrangeAdRequest.getShowType() == 0) {
                        ReaderAdConfig config = ReaderManager.getInstance().getAdConfig();
                        if (config != null) {
                            TemplateLoader adTemplate = new AdTemplate(config, null, arrangeAdRequest, chapter.getBookId());
                            template.adConfig = config;
                            adTemplate.setAdHeight(AdvertisementManager.getInstance().getAdHeight());
                            if (adTemplate instanceof TemplateLoader) {
                                adTemplate.setAdRequest(arrangeAdRequest);
                            }
                            template.template = adTemplate;
                        }
                    }
                }

                if (template != null && template.template != null) {
                    // The slot height includes the template's top and bottom margins.
                    template.height = template.template.getHeight() + template.template.getBottomMargin()
                            + template.template.getTopMargin();
                    curPage.pageExtra = template;
                    curPage.type = TxtPage.PageType.TYPE_AD;
                }

                float adViewHeight = template != null ? template.height : 0; //模板高度
                DrawableInPage.Location location = DrawableInPage.Location.LOCATION_MIDDLE;
                if (template.template != null) {
                    location = template.template.getLocation();
                }
                float lineTop;
                float lineBottom;
                // Splits the body height into the room above the template (lineTop) and the room
                // below it (lineBottom). Example: body 1000 and template 200 give 400 and 400 in
                // the middle, 0 and 800 at the top, and 800 and 0 at the bottom. With no template
                // each region gets 500.
                switch (location) {
                    case LOCATION_TOP:
                        lineTop = 0;
                        lineBottom = bodyHeight - adViewHeight;
                        break;
                    case LOCATION_BOTTOM:
                        lineTop = bodyHeight - adViewHeight;
                        lineBottom = 0;
                        break;
                    default:
                        lineTop = (bodyHeight - adViewHeight) / 2;
                        lineBottom = (bodyHeight - adViewHeight) / 2;
                        break;
                }
                // The index counts ad-only pages already added, so it is the page's position in
                // the returned list.
                curPage.index = resultPages.size();
                curPage.chapterTitle = DateFormatter.formatTitle(chapter.getTitle(), App.getAppContext());
                curPage.lines = new ArrayList<>();

                int pageLineOffset = 0;
                LayoutResult layoutResult;
                float verticalSpacing;
                float remainHeight;

                // 排版广告上方区域
                while (true) {
                    // Fills the upper region. A finished paragraph continues into the same region
                    // when another line fits, and each new paragraph first costs one title or text
                    // line height as a gap.
                    if (isTitle) {
                        layoutResult = layoutText(paragraph, pageDrawer.getTitlePaint(),
                                lineTop - pageDrawer.getTitleLineHeight(), titleHeight, pageDrawer.getTitleSpacing());
                    } else {
                        layoutResult = layoutText(paragraph, pageDrawer.getTextPaint(), lineTop, textHeight,
                                pageDrawer.getParagraphSpacing());
                    }

                    if (!isPreparse) {
                        layoutTrace.append("非评估模式 填充lines 1\n");
                        curPage.lines.addAll(layoutResult.lines);
                    } else {
                        layoutTrace.append("评估模式 不填充lines 2\n");
                    }
                    //重置段落
                    if (layoutResult.text.length() > 0) {
                        // Overflow means the paragraph stopped for lack of room for spacing plus a
                        // line; that spacing is then deducted if leftover room is carried to the
                        // lower region.
                        if (layoutResult.overflow) {
                            verticalSpacing = isTitle ? pageDrawer.getTitleSpacing() : pageDrawer.getParagraphSpacing();
                        } else {
                            verticalSpacing = 0;
                        }
                        remainHeight = layoutResult.remainingHeight;
                        paragraph = layoutResult.text;
                    } else {
                        paragraph = readNonBlankLine(br);
                        if (!TextUtils.isEmpty(paragraph)) {
                            startLine++;
                            // The gap check is inclusive here but strict in the lower region, so
                            // exactly one line height left still starts a new paragraph in the
                            // upper region.
                            if (layoutResult.remainingHeight >= (isTitle ? pageDrawer.getTitleLineHeight() : pageDrawer.getTextLineHeight())) {
                                if (isTitle) {
                                    lineTop = layoutResult.remainingHeight - pageDrawer.getTitleLineHeight();
                                    pageLineOffset += layoutResult.lines.size();
                                    isTitle = false;
                                } else {
                                    lineTop = layoutResult.remainingHeight - pageDrawer.getTextLineHeight();
                                }

                                continue;
                            }
                            // The next paragraph does not fit above, so the gap it needs is kept
                            // as verticalSpacing and deducted from the carried-over room.
                            remainHeight = layoutResult.remainingHeight;
                            if (isTitle) {
                                verticalSpacing = pageDrawer.getTitleLineHeight();
                                // The title ends here, so its line count becomes the page's line
                                // offset, and the next paragraph uses the text paint.
                                pageLineOffset += layoutResult.lines.size();
                                isTitle = false;
                            } else {
                                verticalSpacing = pageDrawer.getTextLineHeight();
                            }
                        } else {
                            // No paragraph is left, so nothing is deducted from the leftover room.
                            remainHeight = layoutResult.remainingHeight;
                            verticalSpacing = 0;
                        }
                    }
                    break;
                }
                if (TextUtils.isEmpty(paragraph)) {
                    paragraph = readNonBlankLine(br);
                    if (!TextUtils.isEmpty(paragraph)) {
                        startLine++;
                    }
                }

                // 没有广告时，上方剩余空间并入下方区域
                if (template.template == null) {
                    // Example: 120 left above with a 30 gap owed adds 90 to the lower region.
                    lineBottom += remainHeight - verticalSpacing;
                }

                // 排版广告下方区域
                while (true) {
                    LayoutResult tailLayoutResult;
                    if (isTitle) {
                        tailLayoutResult = layoutText(paragraph, pageDrawer.getTitlePaint(), lineBottom, titleHeight, pageDrawer.getTitleSpacing());
                    } else {
                        tailLayoutResult = layoutText(paragraph, pageDrawer.getTextPaint(), lineBottom, textHeight, pageDrawer.getParagraphSpacing());
                    }
                    if (!isPreparse) {
                        layoutTrace.append("非评估模式 填充lines 3\n");
                        curPage.lines.addAll(tailLayoutResult.lines);
                    } else {
                        layoutTrace.append("评估模式 不填充lines 4\n");
                    }
                    if (tailLayoutResult.text.length() > 0) {
                        paragraph = tailLayoutResult.text;
                    } else {
                        paragraph = readNonBlankLine(br);
                        if (!TextUtils.isEmpty(paragraph)) {
                            startLine++;
                            if (tailLayoutResult.remainingHeight > (isTitle ? pageDrawer.getTitleLineHeight() : pageDrawer.getTextLineHeight())) {
                                if (isTitle) {
                                    lineBottom = tailLayoutResult.remainingHeight - pageDrawer.getTitleLineHeight();
                                    // A title split across both regions adds its lines from both
                                    // to the line offset.
                                    pageLineOffset += layoutResult.lines.size() + tailLayoutResult.lines.size();
                                    isTitle = false;
                                } else {
                                    lineBottom = tailLayoutResult.remainingHeight - pageDrawer.getTextLineHeight();
                                }

                                continue;
                            }
                            if (tailLayoutResult.remainingHeight > 0) {
                                lineBottom = tailLayoutResult.remainingHeight;
                            }
                        } else {
                            // At the end of the chapter the remaining space below is recorded for
                            // the chapter-end template check.
                            lineBottom = tailLayoutResult.remainingHeight;
                        }
                    }
                    break;
                }

                if (TextUtils.isEmpty(paragraph)) {
                    paragraph = readNonBlankLine(br);
                    if (!TextUtils.isEmpty(paragraph)) {
                        startLine++;
                    }
                }

                //更新curPage
                curPage.lineOffset = pageLineOffset;
                curPage.startLine = startLine;
                // The trace combines the parse entry path and the layout branches taken so far in
                // this parse.
                curPage.trace = traceBuilder.toString() + layoutTrace.toString();
                resultPages.add(curPage);

                // Runs only on the last page of a real pass, and only when that page has no inline
                // template.
                if (!isPreparse && curPage.pageExtra == null && TextUtils.isEmpty(paragraph)) {
                    // Mutates the page's own, still empty, template holder, so the page may become
                    // a chapter-end recommendation.
                    attachAdTemplate(chapter, curPage, lineBottom, template);
                    // A separate placement request is used for the trailing page; show types 0 and
                    // 1 each add an ad-only page after the last text page.
                    AdShowRequest adRequest = AdvertisementManager.getInstance().arrangeAd(AdSettings.defaultPageCount, "1");
                    TxtPage adPage = null;
                    if (adRequest.getShowType() == 0 ||
                            adRequest.getShowType() == 1) {
                        adPage = new TxtPage();
                        adPage.type = TxtPage.PageType.TYPE_AD_ONLY;
                        adPage.index = resultPages.size();
                        adPage.startLine = startLine;
                        resultPages.add(adPage);
                    }
                    if (adRequest.getShowType() == 0) {
                        ReaderAdConfig config = ReaderManager.getInstance().getAdConfig();
                        PageTemplate pageTemplate = new PageTemplate();
                        if (config != null) {
                            // The ad-only page's slot uses the ad height plus the drawer's tip
                            // margins, not the template's own margins.
                            pageTemplate.height = AdvertisementManager.getInstance().getAdHeight() +
                                    pageDrawer.getTipBottomMargin()+pageDrawer.getTipTopMargin();
                            pageTemplate.adConfig = config;
                            TemplateLoader adTemplate = new AdTemplate(config,null,adRequest, chapter.getBookId());
                            pageTemplate.template = adTemplate;
                            adPage.pageExtra = pageTemplate;

                            if (pageTemplate.template instanceof TemplateLoader) {
                                pageTemplate.template.setAdRequest(adRequest);
                            }
                        }

                    } else if (adRequest.getShowType() == 1) {
                        PageTemplateView pageView =
                                AdvertisementManager.getInstance().getTemplateAd(adRequest);
                        if (pageView != null) {
                            PageTemplate pageTemplate = new PageTemplate();
                            pageTemplate.height = AdvertisementManager.getInstance().getAdHeight() +
                                    pageDrawer.getTipBottomMargin()+pageDrawer.getTipTopMargin();
                            pageTemplate.template = pageView;
                            adPage.pageExtra = pageTemplate;
                            if (pageTemplate.template instanceof TemplateLoader) {
                                pageTemplate.template.setAdRequest(adRequest);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure ends the loop; the pages built so far are still returned, but the real
            // pass drops its cache entry so the next call rebuilds it.
            Log.e(TAG, "BaseBookParser parse exception", e);
            if (!isPreparse) {
                pageCache.remove(chapter.getTitle());
            }
        } finally {
            // The counting pass rewinds to the mark so that the real pass starts at the chapter
            // start; a failed reset is ignored. The real pass owns the reader and closes it.
            if (isPreparse) {
                try {
                    br.reset();
                } catch (IOException e) {
                }
            } else {
                IoUtils.close(br);
            }
        }

        return resultPages;
    }

    /**
     * Only a plain text page can receive the chapter-end template, and only when createTemplate
     * returns one.
     */
    private void attachAdTemplate(TxtChapter chapter, TxtPage curPage, float lineBottom, PageTemplate template) {
        if (curPage.type == TxtPage.PageType.TYPE_TXT ) {
            TemplateLoader attachedTail = createTemplate(chapter, lineBottom);
            if (attachedTail != null) {
                setChapterEndRecommend(curPage, lineBottom, attachedTail, template);
            }
        }
    }

    /**
     * The template is attached only if its height plus margins fits in the room left below the
     * last line; otherwise the page stays plain text.
     */
    private void setChapterEndRecommend(TxtPage curPage, float lineBottom, TemplateLoader attachedTail, PageTemplate template) {
        if (lineBottom >= attachedTail.getHeight() + attachedTail.getTopMargin()
                + attachedTail.getBottomMargin()) {
            template.template = attachedTail;
            template.height = attachedTail.getHeight() + attachedTail.getTopMargin()
                    + attachedTail.getBottomMargin();
            template.adConfig = null;
            curPage.type = TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND;
            curPage.pageExtra = template;
        }
    }


    /**
     * Skips lines that are empty or whitespace-only, recursing once per skipped line, and returns
     * null at the end of input.
     */
    private String readNonBlankLine(final BufferedReader reader) throws IOException {
        String paragraph = readLine(reader);
        if (paragraph == null) return null;

        // Removes every whitespace character, including those inside the line, so "  Hello world "
        // becomes "Helloworld" and then "  Helloworld\n" before formatting.
        String stripped = paragraph.replaceAll("\\s", "");
        if (TextUtils.isEmpty(stripped)) {
            return readNonBlankLine(reader);
        }

        // 进行行首缩进
        paragraph = DateFormatter.formatContent("  " + stripped + "\n");
        return paragraph;

    }

    /**
     * remainingHeight holds the vertical space left after layout; text is the unplaced rest of
     * the paragraph.
     */
    private static class LayoutResult {
        List<String> lines = new ArrayList<>();
        float remainingHeight;
        String text;
        boolean overflow = false;
    }

    /**
     * Each line costs lineHeight, and each gap between lines of one paragraph costs lineSpacing.
     * Example: 100 of room, height 30 and spacing 10 place two lines, then stop with overflow and
     * 30 left.
     */
    private LayoutResult layoutText(final String paragraph, final Paint paint, float remainingHeight, float lineHeight, int lineSpacing) {
        // A null paragraph returns no lines, the unchanged height and an empty rest, which the
        // callers treat as a finished paragraph.
        LayoutResult result = new LayoutResult();
        if (paragraph == null) {
            result.remainingHeight = remainingHeight;
            result.text = "";

            return result;
        }
        String rest = paragraph;
        do {
            // If not even one line fits, the loop stops with no lines and overflow stays false.
            if (remainingHeight < lineHeight) break;
            remainingHeight -= lineHeight;
            // breakText gives how many leading characters fit within the view width, measured
            // forwards.
            final int length = paint.breakText(rest, true, viewWidth, null);
            String line = rest.substring(0, length);
            rest = rest.substring(length);
            // A lone trailing newline is folded into the last line instead of producing a line of
            // its own.
            if (rest.equals("\n")) {
                line += "\n";
                rest = "";
            }
            result.lines.add(line);
            if (rest.length() <= 0)
                break;
            // The final line of a paragraph pays no spacing; spacing is charged only when another
            // line follows.
            if (remainingHeight < lineSpacing + lineHeight) {
                result.overflow = true;
                break;
            } else {
                remainingHeight -= lineSpacing;
            }
        } while (true);

        result.remainingHeight =remainingHeight;
        result.text = rest;

        return result;
    }
    
    /**
     * Hook for subclasses to change how raw lines are read from the chapter text.
     */
    protected String readLine(BufferedReader br) throws IOException {
        return br.readLine();
    }

    /**
     * Hook for the chapter-end template; returning null, as here, leaves the last page as plain
     * text.
     */
    protected TemplateLoader createTemplate(TxtChapter chapter,float lineBottom) {
        return null;
    }

    @Override
    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void mergeCache(@Nullable PageParser pageParser) {
        if (pageParser == null) {
            return;
        }
        LruCache<String, List<TxtPage>> anotherCache = pageParser.getCache();
        if (anotherCache != null) {
            Map<String, List<TxtPage>> mergeList = new HashMap<>(anotherCache.size());
            for (Map.Entry<String, List<TxtPage>> entry : pageCache.snapshot().entrySet()) {
                String key = entry.getKey();
                List<TxtPage> value = anotherCache.get(key);
                if (value != null) {
                    mergeList.put(key, value);
                }
            }

            for (Map.Entry<String,List<TxtPage>> entry: mergeList.entrySet()) {
                pageCache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public LruCache<String, List<TxtPage>> getCache() {
        return this.pageCache;
    }
}
