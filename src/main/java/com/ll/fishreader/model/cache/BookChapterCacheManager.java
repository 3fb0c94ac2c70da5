/*
 * Caches a book's chapter content locally by handing download requests and chapter-count updates
 * to ChapterDownloadDispatcher. Queries about a book's cache read that book's single
 * BookChapterCache row from the greenDAO session. The dispatcher and its tasks read and write the
 * same table, keyed by book id, so a row they create or advance is what hasCache, getCacheProgress
 * and getCacheSource report. A null or empty book id makes every method that touches the database
 * return before any query runs.
 */
package com.ll.fishreader.model.cache;

import android.text.TextUtils;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookChapterCache;
import com.ll.fishreader.model.gen.BookChapterCacheBeanDao;
import com.ll.fishreader.model.local.DaoManager;

import java.util.List;

public class BookChapterCacheManager {
    private static final String TAG = "BookChapterCacheManager";
    private BookChapterCacheBeanDao cacheDao;
    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully constructed manager to other threads.
     */
    private static volatile BookChapterCacheManager instance;

    private BookChapterCacheManager(){
        cacheDao = DaoManager.getInstance().getDaoSession().getBookChapterCacheBeanDao();
    }

    public static BookChapterCacheManager getInstance() {
        if (instance == null) {
            synchronized (BookChapterCacheManager.class) {
                if (instance == null) {
                    instance = new BookChapterCacheManager();
                }
            }
        }
        return instance;
    }

    public void addCache(String bookId,String source,DownloadCallback callback){
        ChapterDownloadDispatcher.getInstance().addCache(bookId,source,callback);
    }

    public void addCache(String bookId,DownloadCallback callback){
        // The empty source is stored only when the book has no cache row yet; an existing row
        // keeps the source it was created with.
        ChapterDownloadDispatcher.getInstance().addCache(bookId,"",callback);
    }

    /** addCache under the names the detail page and the reader use. */
    public void startDownload(String bookId, String source, DownloadCallback callback) {
        addCache(bookId, source, callback);
    }

    public void resumeDownload(String bookId, DownloadCallback callback) {
        addCache(bookId, callback);
    }

    public void downloadChapters(String bookId, DownloadCallback callback) {
        addCache(bookId, callback);
    }

    public void updateChapterCount(String bookId, List<BookChapterBean> chapters){
        ChapterDownloadDispatcher.getInstance().updateChapterCount(bookId,chapters);
    }

    public boolean hasCache(String bookId){
        if(TextUtils.isEmpty(bookId)){
            return false;
        }
        // unique() expects at most one row per book id; true means a row exists, not that any
        // chapter content was saved.
        return cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique() != null;
    }

    public void removeCache(String bookId){
        if(TextUtils.isEmpty(bookId)){
            return;
        }
        // Only the row in the cache table is deleted here; this call does not touch saved chapter
        // contents or a task that is already running.
        cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public int getCacheProgress(String bookId){
        if(TextUtils.isEmpty(bookId)){
            return -1;
        }
        BookChapterCache cache = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
        if(cache == null) {
            return -1;
        }else{
            // Guards the division, so a row whose total has not been set to a positive value
            // reports -1, the same as no cache.
            if(cache.getTotalCount() <= 0)
                return -1;
            // Both values are last-index positions: currentIndex 59 with totalCount 119 gives 5900
            // / 119 = 49 by integer division, and 100 is reached only when currentIndex equals the
            // total.
            return cache.getCurrentIndex() * 100 / cache.getTotalCount();
        }
    }

    public boolean isDownloading(String bookId){
        return ChapterDownloadDispatcher.getInstance().isDownloading(bookId);
    }

    public String getCacheSource(String bookId){
        if(TextUtils.isEmpty(bookId)){
            return null;
        }
        BookChapterCache cache = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
        if(cache != null){
            return cache.getBookSource();
        }
        return null;
    }

}
