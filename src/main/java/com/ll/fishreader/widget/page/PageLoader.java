/*
 * Turns page and chapter navigation for one book into draws on a page view, keeping parsed pages
 * per chapter in an LRU cache and loading missing chapters on demand. Each navigation method moves
 * currentChapterIndex and currentPageIndex, then prepareCachedPages makes sure the current chapter
 * and its two neighbours are either cached or being loaded by a ChapterLoadRequest.
 * onChapterLoaded stores the pages, marks them loaded and, for the current chapter, applies any
 * saved position and draws. setPageMode must run before start, because resetAndLoad resets
 * pageCache, which setPageMode creates. A text-size change may install a pendingParser for the
 * current chapter, which is dropped when that chapter is left; saveProgress writes the position
 * back to the book record.
 */
package com.ll.fishreader.widget.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.ReadRecordManager;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.widget.animation.PageAnimation;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives onChapterLoaded from every ChapterLoadRequest it creates, and maps each one back to its
 * chapter through the loaders map.
 */
public class PageLoader implements ChapterLoadListener {
    private final static String TAG = "PageLoader";
    /**
     * LruCache capacity. Its default sizeOf counts one per entry, so up to ten chapters' page
     * lists are held.
     */
    private static final int CACHE_SIZE = 10;

    // 当前状态
    private static final int STATE_NONE = 0;
    /**
     * prevPage and nextPage record the direction of the last turn here. Any value other than
     * STATE_NONE lets restoreLastPage undo that turn.
     */
    private static final int STATE_PREV = 1;
    private static final int STATE_NEXT = 2;

    /**
     * Used to look up the saved BookRecord, to tag the placeholder chapter, and as the id written
     * back by saveProgress.
     */
    private String bookId;//绑定的bookId

    // 当前是否开始
    private boolean started = false;

    /**
     * Supplies the content and background bitmap providers for refreshed draws, is invalidated
     * after each draw, and receives page templates.
     */
    private PageView pageView;
    // 存储阅读记录类
    private BookRecord bookRecord;

    /**
     * 主要绘制类
     */
    private PageDrawer pageDrawer;
    /**
     * The parser passed to every ChapterLoadRequest, except the one for the current chapter while
     * pendingParser is set.
     */
    private PageParser pageParser;

    /**
     * 基础参数
     */
    private List<TxtChapter> chapters = new ArrayList<>(); // 章节列表
    /**
     * The page shown now. A fresh TxtPage whose loadState is loading, empty or failed stands in
     * when the chapter has no cached pages.
     */
    private TxtPage currentPage; // 当前页面

    /**
     * Index into chapters, kept within its bounds by every navigation method.
     */
    private int currentChapterIndex = 0;
    /**
     * Index into the current chapter's cached page list. The value -1 tells prepareCachedPages and
     * onChapterLoaded to land on that chapter's last page.
     */
    private int currentPageIndex = 0;

    // 章节开始加载的节点
    private int initialChapterIndex = 0;
    /**
     * Saved offset and page from the book record. restoreReadPosition uses them once, and only if
     * still on initialChapterIndex.
     */
    private int savedOffset = 0;
    private int savedPageIndex = 0;
    // 章节加载状态
    private boolean chaptersReady = false;
    /**
     * Set once the current chapter has loaded successfully. If this happened on the placeholder
     * list, setChapters does not force a reload.
     */
    private boolean chapterLoadFinished = false; // 在加载所有章节之前，是否已经加载完一个章节
    /**
     * When true, the next successful load of the current chapter applies a saved or parser-marked
     * position.
     */
    private boolean pendingRestore = false;

    /**
     * loader
     */
    private Map<Integer, ChapterLoadRequest> loaders;

    /**
     * 缓存
     */
    private LruCache<Integer, List<TxtPage>> pageCacheLru;
    /**
     * Stored only for getPageMode. The behaviour of the mode is applied through the
     * PageBitmapCache built in setPageMode.
     */
    private PageMode pageMode;

    /**
     * Holds page bitmaps built on the same pageCacheLru. It is null until setPageMode is called.
     */
    private PageBitmapCache pageCache;

    /**
     * The providers of the last draw. Non-refresh draws, refreshPage and load callbacks reuse
     * them.
     */
    private PageAnimation.PageBitmapProvider contentProvider;
    private PageAnimation.PageBitmapProvider headerProvider;

    /**
     * 场景记录
     */
    private int lastMoveState = STATE_NONE;
    /**
     * Position before the last turn, saved for restoreLastPage, dispatchTouch, onPageScroll and
     * isAnimating. resetPageState sets both to 0.
     */
    private int lastPageIndex = 0;
    private int lastChapterIndex = 0;

    /**
     * Set when page 0 is reached by prevPage or jumpToPage. The next forward turn inside the
     * chapter resets the target page's cached bitmap once before showing it.
     */
    private boolean pendingPageBoundary = false;

    /**
     * 事件监听器
     */
    private PageView.MenuCallback menuCallback;
    private PageView.ChapterEndCallback chapterEndCallback;
    /**
     * Passed to each ChapterLoadRequest. It starts from the record and is replaced by setChapters.
     */
    private String bookName;
    /**
     * A TextPageParser built by changeTextSize from the old pages. Only the current chapter is
     * loaded with it, and clearPendingParser drops it when that chapter is left.
     */
    private PageParser pendingParser;

    /**
     * Configures the drawer, then sizes the parser from the drawer's content area, so the drawer
     * must be set up first. pageMode and pageCache stay unset until setPageMode.
     */
    PageLoader(@NonNull String bookId, @NonNull PageView pageView, int dWidth, int dHeight, PageStyle pageStyle, boolean nightMode, int textSize, int battery,
               PageView.MenuCallback menuCallback, PageView.ChapterEndCallback chapterEndCallback) {
        this.bookId = bookId;

        pageDrawer = new PageDrawer(dWidth, dHeight);
        pageDrawer.setTextSize(textSize);
        pageDrawer.setPageStyle(pageStyle);
        pageDrawer.setNightMode(nightMode);
        pageDrawer.setBatteryLevel(battery);
        pageDrawer.setPageLoader(this);

        // Registers the drawer with the shared registry. setPageMode later calls update on the
        // same registry.
        PageStateRegistry.getInstance().register(pageDrawer);
        pageParser = new ViewTemplateParser(pageDrawer.getContentWidth(), pageDrawer.getContentHeight(), pageDrawer, this);

        loaders = new HashMap<>();

        pageCacheLru = new LruCache<>(CACHE_SIZE);
        this.pageView = pageView;
        this.menuCallback = menuCallback;
        this.chapterEndCallback = chapterEndCallback;

        // Loads the saved position before any load, so start opens the recorded chapter.
        loadBookRecord();
    }

    /**
     * Shows a loading page for the recorded chapter before the real chapter list is known. Empty
     * TxtChapters pad the list so that the chapter sits at its recorded index. For example,
     * recorded chapter 3 gives placeholders at 0–2 and the chapter at 3.
     */
    void resetAndLoad() {
        chapters.clear();
        pageCache.reset();
        // A fresh page with loadState STATE_LOADING makes drawPage render through pageDrawer instead of
        // looking up cached bitmaps.
        currentPage = new TxtPage();
        currentPage.loadState = ChapterLoadRequest.STATE_LOADING;
        TxtChapter chapter = new TxtChapter();
        chapter.setBookId(bookId);
        // A null saved title becomes "", so drawPage can set a title on the loading page.
        chapter.setTitle(bookRecord.getChapterTitle() == null ? "" : bookRecord.getChapterTitle());
        chapter.setChapterId(bookRecord.getChapterId());
        for (int i = 0; i < bookRecord.getChapter(); i++) {
            chapters.add(new TxtChapter());
        }
        chapters.add(chapter);
        // The page is in the loading state, so this draw goes through pageDrawer and not through
        // cached bitmaps.
        drawPage(pageView.getContentBitmap(), pageView.getBackgroundBitmap(), false);
        ChapterLoadRequest loader = new ChapterLoadRequest(chapter, bookName, this, pageParser);
        // Registered under the recorded chapter index, so onChapterLoaded treats the result as the
        // current chapter while currentChapterIndex still matches it.
        loaders.put(bookRecord.getChapter(), loader);
        loader.load(true, false);
    }

    /**
     * Replaces the placeholder list with the real one. An empty list is ignored, which keeps the
     * placeholders.
     */
    void setChapters(@NonNull List<TxtChapter> chapters, String name, @Nullable String source) {
        // 判断传输回来的 chapterlist 是否错误。
        if (chapters.size() == 0) {
            return;
        }

        // Only the first non-empty list can trigger a reload. Later lists just swap the data.
        boolean hasPreset = this.chaptersReady;
        this.chaptersReady = true;

        this.chapters = chapters;
        this.bookName = name;

        // Clamps the current index to the new list. For example, index 7 with a 5-chapter list
        // becomes 4.
        if (currentChapterIndex >= chapters.size()) {
            currentChapterIndex = chapters.size() - 1;
        } else if (currentChapterIndex < 0) {
            currentChapterIndex = 0;
        }

        // If the placeholder load already succeeded, its pages are kept. Otherwise the cache is
        // cleared, the placeholder load is cancelled and the window around the current chapter is
        // rebuilt.
        if (!chapterLoadFinished && !hasPreset) {
            reloadChapters(false);
        }
    }

    /**
     * Stops and discards the old bitmap cache and builds a new one on the shared pageCacheLru, so
     * parsed pages survive a mode change. The boolean is false only for SCROLL.
     */
    void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;

        if (pageCache != null) {
            pageCache.stop();
        }
        pageCache = null;
        System.gc();

        if (pageMode == PageMode.SCROLL) {
            pageCache = new PageBitmapCache(pageCacheLru, pageDrawer, false);
        } else {
            pageCache = new PageBitmapCache(pageCacheLru, pageDrawer, true);
        }
        // Later draws go to the bitmaps of the page view's animation for this mode.
        contentProvider = pageView.getContentBitmap();
        headerProvider = pageView.getBackgroundBitmap();

        PageStateRegistry.getInstance().update(pageDrawer);
    }

    /**
     * 获取当前的章节
     */
    int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    /**
     * Both getters go through getChapter, which clamps the index to the list.
     */
    String getChapterTitle() {
        if (getChapter(currentChapterIndex) == null) {
            return "";
        }
        return getChapter(currentChapterIndex).getTitle();
    }

    String getChapterSource() {
        if (getChapter(currentChapterIndex) == null) {
            return "";
        }
        return getChapter(currentChapterIndex).getBookSource();
    }

    /**
     * 获取PageView的状态
     */
    public PageMode getPageMode() {
        return pageMode;
    }

    /**
     * True only after setChapters has received a non-empty list.
     */
    private boolean isChapterReady() {
        return chaptersReady;
    }

    ///////////////////////////////////////////////////////////////////////////
    // chapter record
    ///////////////////////////////////////////////////////////////////////////

    private void loadBookRecord() {
        // With no stored record, a blank BookRecord is used. A negative saved chapter is treated
        // as 0.
        bookRecord = CollBookManager.getInstance().getBookRecord(bookId);
        if(bookRecord == null) {
            bookRecord = new BookRecord();
        }
        // 首先获取当前的下标
        initialChapterIndex = currentChapterIndex = bookRecord.getChapter() >= 0 ? bookRecord.getChapter() : 0;
        savedPageIndex = bookRecord.getPagePos();
        savedOffset = bookRecord.getStartLine();
        bookName = bookRecord.getBookName();
    }

    ///////////////////////////////////////////////////////////////////////////
    // chapter process
    ///////////////////////////////////////////////////////////////////////////
    public void start() {
        if (!started) {
            started = true;
            pendingRestore = true;
            resetAndLoad();
        }
    }

    /**
     * Runs once per arming. It does nothing more if the reader has moved off initialChapterIndex.
     * The default target is savedPageIndex.
     */
    private void restoreReadPosition() {
        if (pendingRestore) {
            pendingRestore = false;
            if (initialChapterIndex != currentChapterIndex) {
                return;
            }
            int pageIndex = savedPageIndex;
            List<TxtPage> pages = pageCacheLru.get(currentChapterIndex);
            if (pages != null) {
                for (TxtPage page : pages) {
                    if (pendingParser != null) {
                        if (page.lastPage) {
                            page.lastPage = false;
                            pageIndex = page.index;
                            break;
                        }
                    } else if (page.startLine >= savedOffset) {
                        pageIndex = page.index;
                        break;
                    }
                }
            }

            // Clamps to the last page. For example, savedPageIndex 12 on a 9-page chapter becomes
            // 8.
            currentPageIndex = pageIndex >= pageCacheLru.get(currentChapterIndex).size() ? pageCacheLru.get(currentChapterIndex).size() - 1 : pageIndex;
            if (menuCallback != null) {
                menuCallback.onChapterChanged(currentChapterIndex);
            }
        }
    }

    /**
     * Clears the record of the last turn, so restoreLastPage has nothing to undo and the last-page
     * lookups point at chapter 0, page 0.
     */
    private void resetPageState() {
        lastMoveState = STATE_NONE;
        lastPageIndex = 0;
        lastChapterIndex = 0;
    }

    @Nullable
    public TxtPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns true when a turn was made. If the current chapter is not cached, it only starts
     * loading it and returns false.
     */
    boolean prevPage() {
        if (!started) {
            return false;
        } else if (pageCacheLru.get(currentChapterIndex) == null) {
            loadCurrent(false);
            resetPageState();
            return false;
        }
        boolean hasPrev = false;
        // Captured before the indices move, and stored in the fields at the end for
        // restoreLastPage.
        int lastPageIndex = currentPageIndex;
        int lastChapterIndex = currentChapterIndex;

        // 向前翻页
        int targetPage = currentPageIndex - 1;
        // Crossing into the previous chapter. The first chapter's page 0 stays put and returns
        // false.
        if (targetPage < 0) {
            currentChapterIndex -= 1;
            if (currentChapterIndex < 0) {
                currentChapterIndex = 0;
                resetPageState();
                return false;
            } else {
                // 如果存在加载的章节LOADER 则清除。
                int recycle = -1;
                // A pending parser is dropped when leaving the chapter it built. Its pages are
                // then passed as toDelete, so they are rebuilt with pageParser.
                if (clearPendingParser()) {
                    recycle = currentChapterIndex + 1;
                }
                // -1 makes prepareCachedPages or onChapterLoaded open the previous chapter at its
                // last page. For example, moving back from chapter 5, page 0 lands on the last
                // page of chapter 4.
                currentPageIndex = -1;
                preparePagesAt(true, recycle);
                // Only when a pending parser was dropped is the chapter just left removed from the
                // page cache after the window is prepared.
                hasPrev = recycle != -1;
            }
        } else {
            int recycle = -1;
            // Reaching page 0 with a pending parser marks the current chapter for reloading with
            // pageParser, so a loading page is shown. The boundary flag is set either way.
            if (targetPage == 0) {
                if (clearPendingParser()) {
                    recycle = currentChapterIndex;
                }
                pendingPageBoundary = true;
            }
            currentPageIndex = targetPage;
            preparePagesAt(true, recycle);
            hasPrev = recycle != -1;
        }
        if (hasPrev) {
            recycleChapter(lastChapterIndex);
        }
        lastMoveState = STATE_PREV;
        this.lastPageIndex = lastPageIndex;
        this.lastChapterIndex = lastChapterIndex;
        return true;
    }

    /**
     * Mirrors prevPage forward. An uncached current chapter starts loading and returns false.
     */
    boolean nextPage() {
        if (!started) {
            return false;
        }
        List<TxtPage> pages = pageCacheLru.get(currentChapterIndex);
        if (pages == null) {
            loadCurrent(false);
            resetPageState();
            return false;
        }

        // 向后翻页
        boolean hasDeleted = false;
        int lastPageIndex = currentPageIndex;
        int lastChapterIndex = currentChapterIndex;

        // 下一页
        int targetPage = currentPageIndex + 1;
        if (targetPage >= pages.size()) {
            currentChapterIndex += 1;
            // At the end of the last chapter the index is clamped back. The end callback fires
            // only once the real chapter list is set, not on placeholders.
            if (currentChapterIndex >= chapters.size()) {
                currentChapterIndex = chapters.size() - 1;
                resetPageState();
                if (chapterEndCallback != null && chaptersReady) {
                    this.chapterEndCallback.onChapterEnd();
                }
                return false;
            }

            int recycle = -1;
            if (clearPendingParser()) {
                recycle = currentChapterIndex - 1;
            }
            // A new chapter always opens at its first page.
            currentPageIndex = 0;
            preparePagesAt(true, recycle);
            hasDeleted = recycle != -1;
        } else {
            int recycle = -1;
            if (pendingPageBoundary) {
                pendingPageBoundary = false;
                // Set by the previous backward turn to page 0 or jump to page 0. The target page's
                // cached bitmap is reset before the page is drawn.
                pageCache.resetPage(currentChapterIndex, targetPage);
            }
            currentPageIndex = targetPage;
            // No chapter is marked for deletion on a turn inside a chapter.
            preparePagesAt(true, recycle);
        }

        if (hasDeleted) {
            recycleChapter(lastChapterIndex);
        }

            lastMoveState = STATE_NEXT;
        this.lastPageIndex = lastPageIndex;
        this.lastChapterIndex = lastChapterIndex;
        return true;
    }

    /**
     * Clears the undo state before checking started, then throws if start was never called.
     * Without a chapter list it does nothing, and with an uncached chapter it only starts the
     * load.
     */
    void jumpToPage(int pos) {
        resetPageState();
        if (!started) {
            throw new IllegalStateException("must call start first!!!");
        }
        if (!isChapterReady()) {
            return;
        }
        boolean clear = false;
        int recycle = -1;
        List<TxtPage> pages = pageCacheLru.get(currentChapterIndex);
        if (pages == null) {
            loadCurrent(false);
            return;
        } else {
            // Clamps to the chapter's pages. For example, pos 20 on a 12-page chapter becomes 11,
            // and -3 becomes 0.
            currentPageIndex = pos;
            if (currentPageIndex >= pages.size()) {
                currentPageIndex = pages.size() - 1;
            } else if (currentPageIndex < 0) {
                currentPageIndex = 0;
            }

            // Page 0 gets the same handling as prevPage: a pending parser is dropped and the
            // chapter reloaded, then its pages are removed.
            if (currentPageIndex == 0) {
                if (clearPendingParser()) {
                    clear = true;
                    recycle = currentChapterIndex;
                }
                pendingPageBoundary = true;
            }

            preparePagesAt(true, recycle);
        }
        if (clear) {
            // 清除pageCache
            recycleChapter(recycle);
        }
    }

    /**
     * Unlike prevPage, this lands on page 0 of the previous chapter, not its last page. It clears
     * the undo state, so restoreLastPage cannot undo it.
     */
    boolean prevChapter() {
        resetPageState();
        if (!started) {
            return false;
        }
        if (!isChapterReady()) {
            return false;
        }
        currentChapterIndex -= 1;
        if (currentChapterIndex < 0) {
            currentChapterIndex = 0;
            return false;
        }
        boolean clear = false;
        int recycle = -1;
        currentPageIndex = 0;
        if (clearPendingParser()) {
            clear = true;
            recycle = currentChapterIndex + 1;
        }
        preparePagesAt(true, recycle);
        if (clear) {
            recycleChapter(recycle);
        }
        return true;
    }

    /**
     * Moves to page 0 of the next chapter. Past the last chapter it clamps and fires the end
     * callback, which is only reached with a real chapter list.
     */
    boolean nextChapter() {
        resetPageState();
        if (!started) {
            return false;
        }
        if (!isChapterReady()) {
            return false;
        }
        currentChapterIndex += 1;
        if (currentChapterIndex >= chapters.size()) {
            currentChapterIndex = chapters.size() - 1;
            if (chapterEndCallback != null) {
                this.chapterEndCallback.onChapterEnd();
            }
            return false;
        }
        boolean clear = false;
        int recycle = -1;
        currentPageIndex = 0;
        if (clearPendingParser()) {
            clear = true;
            recycle = currentChapterIndex - 1;
        }
        preparePagesAt(true, recycle);
        if (clear) {
            recycleChapter(recycle);
        }
        return true;
    }

    /**
     * Clamps pos to the list and opens page 0. A pending parser is dropped only when the chapter
     * actually changes; a jump to the same chapter keeps it.
     */
    void jumpToChapter(int pos) {
        if (!isChapterReady()) {
            return;
        }
        resetPageState();
        if (!started) {
            return;
        }
        boolean clear = false;
        int recycle = -1;
        int lastChapterIndex = currentChapterIndex;
        currentChapterIndex = pos;
        if (currentChapterIndex >= chapters.size()) {
            currentChapterIndex = chapters.size() - 1;
        } else if (currentChapterIndex < 0) {
            currentChapterIndex = 0;
        }
        if (lastChapterIndex != currentChapterIndex) {
            if (clearPendingParser()) {
                clear = true;
                recycle = lastChapterIndex;
            }
        }
        currentPageIndex = 0;
        preparePagesAt(true, recycle);
        if (clear) {
            recycleChapter(recycle);
        }
    }


    /**
     * Undoes the last prevPage or nextPage by restoring its saved chapter and page, if that
     * chapter's pages are still cached. It does not redraw, and it clears the saved state so one
     * turn is undone at most once.
     */
    void restoreLastPage() {
        if(!isChapterReady()) {
            return;
        }
        if (!started) {
            return;
        }
        if (lastMoveState != STATE_NONE) {
            List<TxtPage> pages = pageCacheLru.get(lastChapterIndex);
            if (pages != null && pages.size() != 0) {
                currentChapterIndex = lastChapterIndex;
                if (lastPageIndex >= pages.size()) {
                    lastPageIndex = pages.size() - 1;
                } else if (lastPageIndex < 0) {
                    lastPageIndex = 0;
                }
                currentPage = pages.get(lastPageIndex);
                currentPageIndex = lastPageIndex;
            }
            resetPageState();
        }
    }

    /**
     * 将页面加入缓存
     */
    private void prepareCachedPages(boolean isRefresh, boolean useParseCache, int toDelete) {
        int start = currentChapterIndex - 1 >= 0 ? currentChapterIndex - 1 : 0;
        int end = currentChapterIndex + 1 < chapters.size() ? currentChapterIndex + 1 : chapters.size() - 1;
        for (int i = start; i <= end; i++) {
            List<TxtPage> pages = pageCacheLru.get(i);
            if (pages == null || (toDelete != -1 && i == toDelete)) {
                // The current chapter shows a loading page. It is drawn only on refresh; otherwise
                // the previous image stays until the load callback draws.
                if (i == currentChapterIndex) {
                    currentPage = new TxtPage();
                    currentPage.loadState = ChapterLoadRequest.STATE_LOADING;
                    if (isRefresh) {
                        drawPage(pageView.getContentBitmap(), pageView.getBackgroundBitmap(), false);
                    }
                }
                if (!isLoading(i)) {
                    ChapterLoadRequest loader;
                    // The pending parser is used only for the current chapter; neighbours always
                    // use pageParser.
                    if (pendingParser == null || i != currentChapterIndex) {
                        loader = new ChapterLoadRequest(getChapter(i), bookName, this, pageParser);
                    } else {
                        loader = new ChapterLoadRequest(getChapter(i), bookName, this, pendingParser);
                    }
                    loaders.put(i, loader);
                    loader.load(false, useParseCache);
                }
            } else {
                if (i == currentChapterIndex) {
                    // -1, from a backward chapter crossing, is resolved to the last cached page.
                    if (currentPageIndex == -1) {
                        currentPageIndex = pageCacheLru.get(i).size() - 1;
                    }
                    currentPage = pageCacheLru.get(i).get(currentPageIndex);
                    // Refresh draws use the page view's bitmaps, and other draws use the last
                    // providers.
                    if (!isRefresh) {
                        drawPage(contentProvider, headerProvider, false);
                    } else {
                        drawPage(pageView.getContentBitmap(), pageView.getBackgroundBitmap(), false);
                    }
                    if (menuCallback != null) {
                        menuCallback.onPageChanged(currentChapterIndex, chapters.size());
                    }
                    // Every page shown from the cache, like every successful load of the current
                    // chapter, is reported to the read record.
                    ReadRecordManager.getInstance().updateReadRecord(getChapter(currentChapterIndex), currentChapterIndex, currentPage);
                }
            }
        }
    }

    private void preparePages(boolean isRefresh, boolean useParseCache) {
        prepareCachedPages(isRefresh, useParseCache, -1);
    }

    private void preparePagesAt(boolean isRefresh, int toDelete) {
        prepareCachedPages(isRefresh, false, toDelete);
    }

    private void loadCurrent(boolean isRefresh) {
        prepareCachedPages(isRefresh, false, -1);
    }

    /**
     * Only a registered loader counts. Loaders are removed on their callback or by clearCache.
     */
    private boolean isLoading(int i) {
        return loaders.get(i) != null;
    }

    /**
     * The level is stored even before the chapter list arrives, but a redraw happens only once it
     * is ready. The refresh draw goes through pageDrawer and attaches no template.
     */
    void updateBattery(int level) {
        if (!started) {
            return;
        }
        pageDrawer.setBatteryLevel(level);
        if (!isChapterReady()) {
            return;
        }
        drawPage(contentProvider, headerProvider, true);
    }

    void refreshPage() {
        if (!started) {
            return;
        }
        if (!isChapterReady()) {
            return;
        }
        drawPage(contentProvider, headerProvider, true);
    }

    /**
     * A page with loadState STATE_LOADED that is not being refreshed takes both bitmaps from pageCache:
     * pair.first goes to the header provider and pair.second to the content one. Any other page is
     * drawn by pageDrawer. The providers are kept so refreshPage and later loads redraw into the
     * same targets.
     */
    private void drawPage(PageAnimation.PageBitmapProvider contentProvider,  PageAnimation.PageBitmapProvider headerProvider, boolean isRefresh) {
        // getChapter clamps, so a placeholder chapter still gives a title.
        currentPage.setChapterTitle(getChapter(currentChapterIndex).getTitle());
        if (currentPage.loadState == ChapterLoadRequest.STATE_LOADED && !isRefresh) {
            Pair<Bitmap, Bitmap> pair = pageCache.getPageBitmaps(currentChapterIndex, currentPageIndex, true, null, null);
            contentProvider.setBitmap(pair.second);
            headerProvider.setBitmap(pair.first);
        } else {
            // The drawer paints into the bitmaps the providers already hold.
            pageDrawer.drawPage(currentPage, headerProvider.getBitmap(), contentProvider.getBitmap(), isRefresh);
        }
        // A template is attached only on non-refresh draws, so battery or refresh redraws do not
        // attach it again.
        if (currentPage != null && currentPage.pageExtra != null && currentPage.pageExtra.template != null && !isRefresh) {
            currentPage.pageExtra.template.attach(pageView);
        }
        this.contentProvider = contentProvider;
        this.headerProvider = headerProvider;
        pageView.invalidate();
    }
    @Override
    public void onChapterLoaded(ChapterLoadRequest request) {
        if(pendingParser != null) {
            pageParser.mergeCache(pendingParser);
        }
        int index = -1;
        // Finds the chapter by request identity. A request cancelled by clearCache is no longer in
        // the map, so it gets -1 and its result is ignored.
        for (Map.Entry<Integer, ChapterLoadRequest> entry : loaders.entrySet()) {
            if (entry.getValue() == request) {
                index = entry.getKey();
                break;
            }
        }
        if (index != -1) {
            loaders.remove(index);
            // Only non-empty page lists are cached. Every page is then stamped as loaded and given
            // the chapter's page count.
            if (request.getPages() != null && request.getPages().size() > 0) {
                pageCacheLru.put(index, request.getPages());
                if (menuCallback != null) {
                    menuCallback.onReadStateChanged();
                }
                for (TxtPage page : pageCacheLru.get(index)) {
                    // Marking pages with STATE_LOADED is what makes drawPage use pageCache bitmaps
                    // for them.
                    page.setLoadState(ChapterLoadRequest.STATE_LOADED);
                    page.setPageCount(pageCacheLru.get(index).size());
                }
            }
            if (index == currentChapterIndex) {
                // Only a result for the current chapter is shown. STATE_LOADED displays the loaded
                // pages and applies any saved position. STATE_EMPTY and STATE_FAILED show an empty
                // page carrying that state in loadState.
                if (request.getState() == ChapterLoadRequest.STATE_LOADED) {
                    chapterLoadFinished = true;
                    restoreReadPosition();
                    // -1 or an index past the end lands on the last page. For example, 10 pages
                    // with index -1 gives 9.
                    if (currentPageIndex >= pageCacheLru.get(currentChapterIndex).size() || currentPageIndex == -1) {
                        currentPageIndex = pageCacheLru.get(currentChapterIndex).size() - 1;
                    }
                    currentPage = pageCacheLru.get(currentChapterIndex).get(currentPageIndex);
                    drawPage(contentProvider, headerProvider, false);
                    if (menuCallback != null) {
                        menuCallback.onPageChanged(currentChapterIndex, chapters.size());
                    }
                    ReadRecordManager.getInstance().updateReadRecord(getChapter(currentChapterIndex), currentChapterIndex, currentPage);
                } else if (request.getState() == ChapterLoadRequest.STATE_EMPTY) {
                    // Empty and failed results are not cached, so the next turn or jump attempts
                    // the load again.
                    currentPage = new TxtPage();
                    currentPage.loadState = ChapterLoadRequest.STATE_EMPTY;
                    drawPage(contentProvider, headerProvider, false);
                } else if (request.getState() == ChapterLoadRequest.STATE_FAILED) {
                    currentPage = new TxtPage();
                    currentPage.loadState = ChapterLoadRequest.STATE_FAILED;
                    drawPage(contentProvider, headerProvider, false);
                }
            }
        }
    }

    /**
     * Needs a chapter list and a started loader. It drops all bitmaps and pages and cancels
     * pending loads before rebuilding the window.
     */
    private void reloadPages(boolean isRefresh, boolean useParseCache) {
        if (!isChapterReady()) {
            return;
        }
        resetPageState();
        if (!started) {
            return;
        }
        pageCache.reset();
        clearCache();
        preparePages(isRefresh, useParseCache);
    }

    /**
     * Reloads without a refresh, so the loading page is not drawn and the previous image stays
     * until the current chapter's callback.
     */
    void reloadChapters(boolean useParseCache) {
        reloadPages(false, useParseCache);
    }

    private void clearCache() {
        pageCacheLru.evictAll();
        // Cancels before clearing the map, so late callbacks from these requests no longer find an
        // index.
        for (ChapterLoadRequest chapterLoadRequest : loaders.values()) {
            chapterLoadRequest.cancel();
        }
        loaders.clear();
    }

    /**
     * The order matters: the drawer gets the new size first so the parser receives the new content
     * area, the bitmap cache is rebuilt, and then all pages are reparsed.
     */
    void updateLayout(int width, int height, PageMode pageMode) {
        pageDrawer.setSize(width, height);
        setPageMode(pageMode);
        pageParser.setSize(pageDrawer.getContentWidth(), pageDrawer.getContentHeight());
        reloadChapters(false);
    }

    void setNightMode(boolean nightMode) {
        if (!started) {
            return;
        }
        // Before the chapter list arrives, the placeholder load is restarted. Afterwards, pages
        // are rebuilt with useParseCache set.
        pageDrawer.setNightMode(nightMode);
        if (!isChapterReady()) {
            resetAndLoad();
            return;
        }
        if (started) {
            reloadPages(false, true);
        }
    }

    void setPageStyle(PageStyle pageStyle) {
        if (!started) {
            return;
        }
        pageDrawer.setPageStyle(pageStyle);
        // Choosing a style always turns night mode off in the drawer.
        pageDrawer.setNightMode(false);
        if (!isChapterReady()) {
            resetAndLoad();
            return;
        }
        if (started) {
            reloadPages(false, true);
        }
    }

    /**
     * Returns whether the new size was applied. On a cached chapter past page 0, a TextPageParser
     * is built from the current pages so the reload can return to the same page. On page 0 or an
     * uncached chapter, a plain reload happens only when no pending parser exists; otherwise
     * nothing changes and false is returned.
     */
    public boolean changeTextSize(int textSize) {
        boolean ret = false;
        if (started) {
            List<TxtPage> pages = pageCacheLru.get(currentChapterIndex);
            if (pages != null && currentPageIndex > 0) {
                pendingParser = new TextPageParser(pages, currentPageIndex, pageDrawer.getContentWidth(), pageDrawer.getContentHeight(), pageDrawer);
                // The new pages show the page the new parser marks as the current one.
                pendingRestore = true;
                // Pins the restore to this chapter, so restoreReadPosition picks the page the new
                // parser flags.
                initialChapterIndex = currentChapterIndex;
                ret = true;
                if (!isChapterReady()) {
                    resetAndLoad();
                } else {
                    reloadChapters(false);
                }
            } else if (pendingParser == null) {
                if (!isChapterReady()) {
                    resetAndLoad();
                } else {
                    reloadChapters(false);
                }
                pendingRestore = false;
                ret = true;
            }
        }
        if (ret) {
            // The drawer gets the new size only when a reload was started.
            pageDrawer.setTextSize(textSize);
        }
        return ret;
    }

    /**
     * Callers use the result to decide whether a chapter built with the old parser must be
     * reloaded and removed.
     */
    private boolean clearPendingParser() {
        if (pendingParser != null) {
            pendingParser = null;
            return true;
        }
        return false;
    }

    /**
     * Resets the cached bitmaps of the chapter's first and last pages, then drops its pages. The
     * chapter's pages must be cached, because their count is read. -1 means nothing to remove.
     */
    private void recycleChapter(int toDeleteChapterIndex) {
        if (toDeleteChapterIndex != -1) {
            pageCache.resetPage(toDeleteChapterIndex, 0);
            pageCache.resetPage(toDeleteChapterIndex, pageCacheLru.get(toDeleteChapterIndex).size() - 1);
            pageCacheLru.remove(toDeleteChapterIndex);
        }
    }

    public int getVerticalPadding() {
        return pageDrawer.getVerticalPadding();
    }

    public void saveProgress(CollBookBean collBook, boolean needSync) {
        // Nothing is saved before any chapter list or placeholder exists.
        if(chapters.isEmpty()) {
            return;
        }
        bookRecord.setBookId(bookId);
        bookRecord.setChapter(currentChapterIndex);

        // The book counts as finished when the last page of the last chapter is shown, or when the
        // last chapter has no current page. For example, with 20 chapters, on chapter 19 with 15
        // pages and page index 14, finished is 1.
        boolean lastChapter = chapters.size() - 1 == currentChapterIndex;
        boolean lastPage = false;
        int pageIndex=0, readStart = 0;
        if (currentPage != null) {
            pageIndex = currentPage.index;
            if (lastChapter && pageCacheLru.get(currentChapterIndex) != null) {
                lastPage = pageCacheLru.get(currentChapterIndex).size() - 1 == currentPage.index;
            }
            readStart = currentPage.startLine;
        }
        bookRecord.setPagePos(pageIndex);
        bookRecord.setChapterTitle(currentPage != null ? currentPage.chapterTitle : null);
        bookRecord.setBookName(bookName);
        bookRecord.setChapterId(getChapter(currentChapterIndex).getChapterId());
        bookRecord.setStartLine(readStart);
        if(lastPage) {
            bookRecord.setFinished(1); //有读完
        } else if(lastChapter && currentPage == null) {
            bookRecord.setFinished(1);
        } else {
            bookRecord.setFinished(0);
        }
        bookRecord.setModified(1);
        //save
        CollBookManager.getInstance().saveBookRecord(bookRecord);
        if(collBook != null) {
            collBook.setUpdated(false);
            collBook.setLastRead(DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
            CollBookBean collBookBean = CollBookManager.getInstance().getCollBook(collBook.getId());
            if (collBookBean != null) {
                // ORs with the stored book's flag, so a sync already pending is not cleared by
                // needSync being false.
                needSync = collBookBean.isNeedSync() | needSync;
            }
            if (needSync) {
                collBook.setNeedSync(true);
            } else {
                collBook.setNeedSync(false);
            }
            CollBookManager.getInstance().saveCollBook(collBook);
        }
    }

    /**
     * Stops the bitmap cache, drops all pages and cancels all pending loads.
     */
    public void releaseResources() {
        if (pageCache != null) {
            pageCache.stop();
        }
        clearCache();
    }

    /**
     * onCurrentPage addresses the current page. Otherwise the page saved at the last turn is used,
     * if its chapter is still cached.
     */
    public boolean dispatchTouch(Context context, View v, MotionEvent event, float offset, boolean onCurrentPage) {
        if (onCurrentPage) {
            if (currentPage != null && currentPage.pageExtra != null && currentPage.pageExtra.template != null) {
                return currentPage.pageExtra.template.onTouch(context, v, event, offset);
            }
        } else {
            // Uses the position saved at the last turn. After resetPageState this is chapter 0,
            // page 0, if cached.
            TxtPage p = pageCacheLru.get(lastChapterIndex) == null ? null : pageCacheLru.get(lastChapterIndex).get(lastPageIndex);
            if (p != null && p.pageExtra != null && p.pageExtra.template != null) {
                return p.pageExtra.template.onTouch(context, v, event, offset);
            }
        }
        return false;
    }

    /**
     * The currentPage parameter shadows the field. The shown page's template always gets state;
     * only when state differs from the parameter does the previous page's template get the
     * parameter. It always returns false.
     */
    public boolean onPageScroll(int state, int currentPage) {
        boolean samePage = state == currentPage;
        if (this.currentPage != null && this.currentPage.pageExtra != null && this.currentPage.pageExtra.template != null) {
            this.currentPage.pageExtra.template.onScroll(state);
        }

        if (samePage) {
            return false;
        }

        TxtPage p = pageCacheLru.get(lastChapterIndex) == null ? null : pageCacheLru.get(lastChapterIndex).get(lastPageIndex);
        if (p != null && p.pageExtra != null && p.pageExtra.template != null) {
            p.pageExtra.template.onScroll(currentPage);
        }
        return false;
    }

    /**
     * True when the chosen page has a template that reports it is animating. The non-current case
     * uses the last-turn position, as dispatchTouch does.
     */
    public boolean isAnimating(boolean onCurrentPage) {
        boolean ret = false;
        if (onCurrentPage) {
            if (this.currentPage != null && this.currentPage.pageExtra != null && this.currentPage.pageExtra.template != null) {
                if (this.currentPage.pageExtra.template.isAnimating()) {
                    ret = true;
                }
            }
        } else {
            TxtPage p = pageCacheLru.get(lastChapterIndex) == null ? null : pageCacheLru.get(lastChapterIndex).get(lastPageIndex);
            if (p != null && p.pageExtra != null && p.pageExtra.template != null && p.pageExtra.template.isAnimating()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Clamps the index instead of failing on it. For example, with 5 chapters, 7 gives chapter 4
     * and -2 gives chapter 0.
     */
    private TxtChapter getChapter(int index) {
        if (index < 0)
            index = 0;
        if (index >= chapters.size())
            index = chapters.size() - 1;

        return chapters.get(index);
    }
}
