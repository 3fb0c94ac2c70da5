/*
 * Keeps three background threads that draw pages into their own bitmaps, so the current page and
 * the pages before and after it are ready before the reader turns to them. getPageBitmaps is
 * called from the main thread: it looks for a worker already holding the page, otherwise hands the
 * page to a worker that holds none of the three wanted positions, and for the current page blocks
 * until its bitmaps are drawn. The caller and each worker meet on that worker's lock, with notify
 * carrying new requests one way and finished drawings the other. Positions are (chapter, page)
 * pairs resolved through pageCache, and page templates are released as workers are reused, reset
 * or stopped.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PageBitmapCache {

    /**
     * Maps a chapter index to its parsed pages; used both to turn positions into TxtPage objects
     * and to find neighbour pages across chapter boundaries.
     */
    private LruCache<Integer, List<TxtPage>> pageCache;
    private PageDrawer renderer;
    private List<RenderWorker> workers;

    /**
     * 使用三个渲染线程预先绘制页面
     */
    public PageBitmapCache(LruCache<Integer, List<TxtPage>> pageCache, PageDrawer renderer, boolean singleBuffer) {
        this.pageCache = pageCache;
        this.renderer = renderer;
        workers = new ArrayList<>();
        // Three workers cover the current page and its two neighbours; index numbers them from 1.
        for (int i = 0; i < 3; i++) {
            RenderWorker thread = new RenderWorker(singleBuffer);
            thread.index = i + 1;
            workers.add(thread);
        }
        // 启动所有的渲染线程
        for (Thread thread : workers) {
            thread.start();
        }
    }

    /** 获取当前页的bitmap */
    @MainThread
    public Pair<Bitmap, Bitmap> getPageBitmaps(int curChapter, int curPage, boolean needRequestPrevAndNextPages,
                                               Pair<Integer, Integer> prevPosition, Pair<Integer, Integer> nextPosition) {
        // needRequestPrevAndNextPages true marks a call for the page being shown; false marks a
        // neighbour prefetch, whose prev and next positions come from the caller and are the pages
        // that must not be evicted.
        Pair<Integer, Integer> requestedPage = new Pair<>(curChapter, curPage);
        if (needRequestPrevAndNextPages) {
            // 获取前后两页的页码
            prevPosition = getPrevPageIndex(curChapter, curPage);
            nextPosition = getNextPageIndex(curChapter, curPage);
        }

        RenderWorker idleWorker = null;
        Pair<Bitmap, Bitmap> result = null;

        boolean resultCached = false;
        // 在缓存中尝试获取结果
        for (int t = 0; t < workers.size(); t++) {
            RenderWorker worker = workers.get(t);
            synchronized (worker.lock) {
                // A worker matches when its requested position equals this page. If it is still
                // drawing and this is only a prefetch, resultCached is set anyway, so a page
                // already being drawn is never given to a second worker.
                if (worker.requestedPosition.equals(requestedPage)) {
                    // 如果目标页已经渲染完毕，直接返回渲染好的Bitmap
                    if (worker.idle) {
                        result = worker.buffers;
                        resultCached = true;
                        break;
                    } else {
                        // 如果目标页正在渲染但未完成，且是当前页，则阻塞线程，等待当前页完成
                        if (needRequestPrevAndNextPages) {
                            try {
                                // The worker notifies its lock when it goes idle after drawing,
                                // which ends this wait with its buffers holding the page.
                                worker.lock.wait();
                                result = worker.buffers;
                                resultCached = true;
                                break;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 目标页已在渲染中，不再重新分配
                        resultCached = true;
                    }
                } else {
                    // 找到一个可复用的 Worker：不是当前页，也不是上一页或者下一页
                    if (idleWorker == null
                            && !worker.requestedPosition.equals(prevPosition)
                            && !worker.requestedPosition.equals(nextPosition)
                            && !worker.requestedPosition.equals(requestedPage)) {
                        // The first worker whose position is none of current, previous or next is
                        // chosen; when no worker holds this page, at most two hold the neighbours,
                        // so one of the three is left over.
                        idleWorker = worker;
                    }
                }
            }
        }

        if (!resultCached) {
            synchronized (idleWorker.lock) {
                // 把原来的释放掉
                releaseWorkerPage(idleWorker);

                // 如果缓存中未找到，那么切换空闲的 Worker 进行绘制
                idleWorker.requestedPosition = requestedPage;
                // Not idle until it has drawn the new page, so a lookup before it wakes does not
                // take the buffers of the page drawn before.
                idleWorker.idle = false;
                // Resolved at request time from pageCache, so the chapter's page list has to be in
                // the cache before its pages are requested.
                idleWorker.requestedPage = pageCache.get(requestedPage.first).get(requestedPage.second);
                // Wakes the worker from its idle wait so it picks up the new position and page.
                idleWorker.lock.notify();
                // 等待异步绘制结果
                if (needRequestPrevAndNextPages) {
                    try {
                        // Only the current page blocks here until the worker notifies; neighbour
                        // pages are drawn in the background.
                        idleWorker.lock.wait();
                        result = idleWorker.buffers;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 请求绘制上一页和下一页
        if (needRequestPrevAndNextPages) {
            if (prevPosition != null) {
                // Each neighbour request passes the current page and the other neighbour as positions.
                // Placing the previous page therefore cannot evict the next one, and the reverse
                // holds too.
                getPageBitmaps(prevPosition.first, prevPosition.second, false, requestedPage, nextPosition);
            }
            if (nextPosition != null) {
                getPageBitmaps(nextPosition.first, nextPosition.second, false, requestedPage, prevPosition);
            }
        }

        // Null for neighbour calls; for the current page it is the worker's header and body
        // bitmaps, which are the same bitmap in single-buffer mode.
        return result;
    }

    /** 释放缓存的page数据内存占用 */
    private void releaseWorkerPage(RenderWorker worker) {
        // A page the worker is drawing is released by the worker once the drawing ends.
        if (!worker.idle && worker.requestedPage == worker.currentPage) return;
        // Otherwise the requested page's template, when there is one, is released.
        if (worker.requestedPage == null || worker.requestedPage.pageExtra == null
                || worker.requestedPage.pageExtra.template == null) return;
        worker.requestedPage.pageExtra.template.release();
    }

    /** 停止所有的渲染线程 */
    public void stop() {
        for (RenderWorker worker : workers) {
            synchronized (worker.lock) {
                releaseWorkerPage(worker);
                // The worker checks stopped after waking and again after each drawing, and its run
                // method returns.
                worker.stopped = true;
                worker.lock.notify();
            }
        }
    }

    /** 重置 Worker 栈 */
    void reset() {
        for (RenderWorker worker : workers) {
            synchronized (worker.lock) {
                releaseWorkerPage(worker);
                // (-1,-1) matches no real page, so every worker becomes reusable and no later
                // lookup returns a bitmap drawn before the reset.
                worker.requestedPosition = new Pair<>(-1, -1);
                worker.renderedPosition = new Pair<>(-1, -1);
                worker.requestedPage = null;
                worker.currentPage = null;
                worker.lock.notify();
            }
        }
    }

    /** 只重置某一页  置为当前状态不可用 */
    void resetPage(int curChapter, int curPage) {
        for (RenderWorker worker : workers) {
            synchronized (worker.lock) {
                // Only the first worker holding this position is cleared; the loop returns right
                // after it.
                if (worker.requestedPosition.first == curChapter && worker.requestedPosition.second == curPage) {
                    releaseWorkerPage(worker);
                    worker.requestedPosition = new Pair<>(-1, -1);
                    worker.renderedPosition = new Pair<>(-1, -1);
                    worker.requestedPage = null;
                    worker.currentPage = null;
                    worker.lock.notify();
                    return;
                }
            }
        }
    }

    /** 从缓存中找到上一页的索引 */
    private Pair<Integer, Integer> getPrevPageIndex(int curChapter, int curPage) {
        // Example: (3,0) has no page -1, so if chapter 2 is cached with 12 pages the result is
        // (2,11); with chapter 2 not cached or empty the result is null.
        if (isValidPage(curChapter, curPage - 1)) {
            return new Pair<>(curChapter, curPage - 1);
        }
        List<TxtPage> prev = pageCache.get(curChapter - 1);
        if (prev != null && prev.size() > 0) { // 上一章节的最后一页
            return new Pair<>(curChapter - 1, prev.size() - 1);
        }
        return null;
    }

    /** 从缓存中找到下一页的索引 */
    private Pair<Integer, Integer> getNextPageIndex(int curChapter, int curPage) {
        // Example: on the last page of chapter 3 the next index is (4,0), but only when chapter 4
        // is cached with at least one page.
        if (isValidPage(curChapter, curPage + 1)) {
            return new Pair<>(curChapter, curPage + 1);
        }
        if (isValidPage(curChapter + 1, 0)) {
            return new Pair<>(curChapter + 1, 0);
        }
        return null;
    }

    /** 判断页码是否在正常页码范围内 */
    private boolean isValidPage(int chapterIndex, int pageIndex) {
        List<TxtPage> pages = pageCache.get(chapterIndex);
        // An uncached chapter or an index outside 0..size-1 is invalid.
        if (pages == null || pageIndex < 0 || pageIndex >= pages.size()) return false;

        return true;
    }

    /**
     * 渲染子线程
     */
    private class RenderWorker extends Thread {
        private int index;
        /**
         * True only while the worker waits with its buffers holding renderedPosition.
         */
        private boolean idle;
        private boolean stopped = false;

        /**
         * Guards every field of the worker between the main thread and this thread, and carries
         * wait/notify in both directions.
         */
        private final Object lock = new Object();
        private Pair<Bitmap, Bitmap> buffers;
        /**
         * Set by the main thread; renderedPosition is the copy taken at the start of the latest
         * drawing, and the two differ when a new request arrived during a drawing.
         */
        private Pair<Integer, Integer> requestedPosition;
        private Pair<Integer, Integer> renderedPosition;

        /**
         * requestedPage is what the main thread asked for, currentPage is what the worker took for
         * its latest drawing; releaseWorkerPage compares them so it does not release a page still
         * being drawn.
         */
        private TxtPage requestedPage;
        private TxtPage currentPage;

        /**
         * @param singleBuffer 头部和正文共用一张Bitmap
         */
        public RenderWorker(boolean singleBuffer) {
            // RGB_565 bitmaps at the drawer's size; with singleBuffer the header and body share
            // one bitmap.
            Bitmap currentBuffer = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.RGB_565);
            Bitmap nextBuffer = singleBuffer ? currentBuffer : Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.RGB_565);
            this.buffers = new Pair<>(currentBuffer, nextBuffer);
            this.requestedPosition = new Pair<>(-1, -1);
            this.renderedPosition = new Pair<>(-1, -1);
        }

        @Override
        public void run() {
            while (true) {
                TxtPage page;
                synchronized (lock) {
                    if (stopped) return;
                    idle = false;
                    // The position and page are copied under the lock, so the drawing works on a
                    // consistent pair while the main thread may change the requested ones.
                    renderedPosition = requestedPosition;
                    currentPage = requestedPage;
                    page = currentPage;
                }
                // 绘制
                if (page != null) {
                    // drawHeader writes chapterTitle directly, so a null title is replaced by an
                    // empty string first.
                    if (page.chapterTitle == null) page.chapterTitle = "";

                    // Drawn outside the lock, so the main thread can post a new request while
                    // drawing goes on.
                    renderer.drawPage(page, buffers.first, buffers.second, false);
                }

                synchronized (lock) {
                    // A page dropped or stopped while it was drawn is released now.
                    if (page != null && (page != requestedPage || stopped) && page.pageExtra != null
                            && page.pageExtra.template != null) {
                        page.pageExtra.template.release();
                    }
                    if (stopped) return;
                    // 等待任务
                    if (renderedPosition.equals(requestedPosition)) {
                        idle = true;
                        // Wakes a main-thread caller waiting for this page before this worker
                        // sleeps until the next request.
                        lock.notify();
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
