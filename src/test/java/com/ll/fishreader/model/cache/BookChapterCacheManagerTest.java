/*
 * Tests chapter caching for a book against a StubServer that is started once for the whole class.
 * BookChapterCacheManager downloads the chapters, writes each one to the file FileUtil names, and
 * keeps a BookChapterCache record of the current list index and the total. getCacheProgress
 * derives a percentage from that record. The download helper blocks on a latch until onFinish or
 * onError, then waits until the dispatcher's executor reports one more completed task, because
 * progress can still arrive after onFinish. The tests share the DAO and the files, so each test
 * uses its own book id.
 */
package com.ll.fishreader.model.cache;

import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookChapterCache;
import com.ll.fishreader.model.local.DaoManager;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Beans;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookChapterCacheManagerTest {
    private static StubServer server;
    private BookChapterCacheManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Before
    public void setUp() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        manager = BookChapterCacheManager.getInstance();
    }

    /**
     * Inserts a record directly, as though an earlier download had stopped at currentIndex with
     * the given totalCount.
     */
    private static void saveRecord(String bookId, int currentIndex, int total) {
        BookChapterCache cache = new BookChapterCache();
        cache.setBookId(bookId);
        cache.setBookSource(Beans.SOURCE);
        cache.setCurrentIndex(currentIndex);
        cache.setTotalCount(total);
        DaoManager.getInstance().getDaoSession().getBookChapterCacheBeanDao().insert(cache);
    }

    private static boolean cached(String bookId, int chapterId) {
        return FileUtil.getChapterFile(bookId, Beans.SOURCE, String.valueOf(chapterId), false).exists();
    }

    /** Runs a download and returns "finish" or "error" once it ends. */
    private String download(String bookId, List<int[]> progress) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The one-element array lets the anonymous callback store the outcome, and the latch makes
        // it visible to the test thread.
        String[] end = new String[1];
        // The completed count is taken before the start, so awaitTasks waits for exactly this
        // download's task.
        long tasks = executor().getCompletedTaskCount();
        manager.startDownload(bookId, Beans.SOURCE, new DownloadCallback() {
            @Override
            public void onProgress(String id, int currentIndex, int total) {
                progress.add(new int[]{currentIndex, total});
            }

            @Override
            public void onFinish(String id) {
                end[0] = "finish";
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                end[0] = "error";
                done.countDown();
            }
        });
        assertTrue(done.await(120, TimeUnit.SECONDS));
        awaitTasks(tasks + 1);
        return end[0];
    }

    private static ThreadPoolExecutor executor() {
        return (ThreadPoolExecutor) ChapterDownloadDispatcher.getInstance().getExecutor();
    }

    /** Waits until that many download tasks have returned (the last progress comes after onFinish). */
    private static void awaitTasks(long count) throws InterruptedException {
        // The wait is capped at 2400 × 50 ms = 120 s, after which the assertEquals fails if the
        // count was not reached.
        for (int i = 0; i < 2400 && executor().getCompletedTaskCount() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, executor().getCompletedTaskCount());
    }

    @Test
    public void cachesEveryChapterThroughTheParserAndFinishesAgainWhenComplete() throws Exception {
        List<int[]> progress = new ArrayList<>();
        assertEquals("finish", download("1001", progress));

        assertTrue(cached("1001", 1) && cached("1001", 2) && cached("1001", 3));
        assertEquals(100, manager.getCacheProgress("1001"));
        assertEquals(Beans.SOURCE, manager.getCacheSource("1001"));
        // The first progress report is expected to be index 2 of 2, since the three chapters sit
        // at list indexes 0 to 2.
        assertEquals(2, progress.get(0)[0]);
        assertEquals(2, progress.get(0)[1]);

        // Downloading a book that is already complete is still expected to end in onFinish and not
        // in onError.
        assertEquals("finish", download("1001", new ArrayList<>()));
    }

    @Test
    public void resumesAtTheSavedListPosition() throws Exception {
        // The saved position is index 1 of 2, so the download resumes there: chapter 1 at index 0
        // is skipped, and chapters 2 and 3 are cached.
        saveRecord("1002", 1, 2);

        assertEquals("finish", download("1002", new ArrayList<>()));

        assertFalse(cached("1002", 1));
        assertTrue(cached("1002", 2) && cached("1002", 3));
        assertEquals(100, manager.getCacheProgress("1002"));
    }

    @Test
    public void progressIsTheCurrentIndexInPercentOfTheLastIndex() {
        saveRecord("1004", 1, 3);
        saveRecord("1005", 0, 0);

        // Progress uses integer division: 1 × 100 / 3 = 33. A total of 0, or no record at all,
        // gives -1.
        assertEquals(33, manager.getCacheProgress("1004"));
        assertEquals(-1, manager.getCacheProgress("1005"));
        assertEquals(-1, manager.getCacheProgress("none"));
    }

    @Test
    public void growsOnlyWhenTheChapterListGrows() throws Exception {
        // cached while the book had two chapters; the server now lists three
        saveRecord("1003", 1, 1);
        List<BookChapterBean> chapters = BookRepository.getInstance()
                .getBookChapters("1003", null, null, null).blockingGet().getChapters();
        // getTaskCount counts submitted tasks, so an unchanged count shows that no download was
        // queued.
        long tasks = executor().getTaskCount();

        // The record already covers two chapters, so a list of two is not growth.
        manager.updateChapterCount("1003", chapters.subList(0, 2));
        assertEquals(tasks, executor().getTaskCount());

        // The third chapter queues one task, which caches only chapter 3 and brings the progress
        // to 100.
        manager.updateChapterCount("1003", chapters);
        awaitTasks(tasks + 1);
        assertEquals(100, manager.getCacheProgress("1003"));
        assertTrue(cached("1003", 3));
        assertFalse(cached("1003", 1));
    }
}
