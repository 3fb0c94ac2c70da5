/*
 * Starts a new task for a book only when no running task for it is queued. Tasks run on a shared
 * thread pool. addCache makes sure the book has a cache row, and startDownload then reads that row
 * and queues and executes a new DownloadChapterRunnable. The pendingTasks deque is the only record
 * of tasks, and every method that reads or changes it is synchronized on the dispatcher. Finished
 * tasks are pruned lazily by isDownloading or removeFinished. updateChapterCount raises the stored
 * total when the book gains chapters and starts a download for them.
 */
package com.ll.fishreader.model.cache;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookChapterCache;
import com.ll.fishreader.model.gen.BookChapterCacheBeanDao;
import com.ll.fishreader.model.local.DaoManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChapterDownloadDispatcher {
    private static final String TAG = "DownloadChapterDispatcher";
    private ExecutorService executor;
    /**
     * Tasks are added before execute, and a new task's running flag starts true, so the book reads
     * as downloading at once; entries stay after finishing until pruned.
     */
    private final Deque<DownloadChapterRunnable> pendingTasks = new ArrayDeque<>();
    private static volatile ChapterDownloadDispatcher instance;
    private BookChapterCacheBeanDao cacheDao;

    private static final int PROCESSORS = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size from cores: 8 cores gives min(7, 5) = 5, while 2 cores gives min(1, 5) = 1, raised
     * to the floor of 3.
     */
    private static final int MAX_THREADS = Math.max(3, Math.min(PROCESSORS - 1, 5));
    private static final int CORE_POOL_SIZE =  MAX_THREADS;

    private ChapterDownloadDispatcher() {
        getExecutor();
        cacheDao = DaoManager.getInstance().getDaoSession().getBookChapterCacheBeanDao();
    }

    public static ChapterDownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (ChapterDownloadDispatcher.class) {
                if (instance == null) {
                    instance = new ChapterDownloadDispatcher();
                }
            }
        }
        return instance;
    }

    public synchronized ExecutorService getExecutor(){
        if(executor == null){
            // A SynchronousQueue holds no tasks, so each execute hands the task to an idle thread
            // or, with the maximum at Integer.MAX_VALUE, starts a new one; threads above the core
            // count exit after 60 idle seconds.
            executor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    runnable -> newThread(runnable));
        }
        return executor;
    }

    private static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Non-daemon threads do not let the JVM exit while a download is still running.
        thread.setDaemon(false);
        return thread;
    }

    public void addCache(String bookId,String source,DownloadCallback callback){
        BookChapterCache cache = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
        if(cache == null){
            cache = new BookChapterCache();
            cache.setBookId(bookId);
            cache.setBookSource(source);
            cache.setStartIndex(0);
            cache.setCurrentIndex(0);
            cacheDao.insert(cache);
        }else{
            // An existing row is written back unchanged, so it keeps its source and currentIndex
            // and the next task resumes from that position.
            cacheDao.update(cache);
        }
        // startDownload reads the row again, so the task gets the row just inserted or kept.
        startDownload(bookId,callback);
    }

    /**
     * Acts only when the list's last index is past the stored total. The total is stored as the
     * last index, e.g. 120 chapters gives 119. The restarted download has no callback.
     */
    public void updateChapterCount(String bookId,List<BookChapterBean> chapters) {
        BookChapterCache cache = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
        if(cache != null){
            int currentTotal = cache.getTotalCount();
            if(chapters.size() - 1 > currentTotal){
                cache.setTotalCount(chapters.size() - 1);
                cacheDao.insertOrReplaceInTx(cache);
                // Does nothing if a task for the book is still live; that task has already fetched
                // its own chapter list.
                startDownload(bookId,null);
            }
        }
    }

    public synchronized void startDownload(String bookId, DownloadCallback callback){
        BookChapterCache cache = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
        if(cache != null){
            // The check and the add run under one lock (isDownloading re-enters it), so two
            // concurrent callers cannot both start a task for the same book.
            if(!isDownloading(bookId)){
                DownloadChapterRunnable runnable = new DownloadChapterRunnable(cache,callback);
                pendingTasks.add(runnable);
                executor.execute(runnable);
            }
        }
    }

    public synchronized boolean isDownloading(String bookId){
        Iterator<DownloadChapterRunnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()){
            DownloadChapterRunnable runnable = iterator.next();
            // Only the first entry for the book is examined; a new entry is added only after that
            // one is absent or removed, so a book has at most one entry.
            if(runnable.getBookId().equals(bookId)){
                if(runnable.isRunning())
                    return true;
                else{
                    // a finished task for this book is dropped from the queue
                    iterator.remove();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Drops every task that is no longer running, whatever its book.
     */
    public synchronized void removeFinished() {
        Iterator<DownloadChapterRunnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            if(!iterator.next().isRunning())
                iterator.remove();
        }
    }
}
