/*
 * Runs BookRepository and ConfigCache against a StubServer that is started for each test, with its
 * address passed through the UrlConfig system property. stopServer also resets RxJavaPlugins, so
 * the trampoline io scheduler set in one test does not carry over into later tests.
 */
package com.ll.fishreader.model.repository;

import android.os.Looper;

import com.ll.fishreader.cache.ConfigCache;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookRepositoryTest {
    private final StubServer server = new StubServer();

    @Before
    public void startServer() throws Exception {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @After
    public void stopServer() {
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Test
    public void readsARankListPageOfTheServer() {
        // With these arguments the server is expected to return three rows, sorted by popularity
        // from highest down. The test checks this on the first two rows.
        List<BookListItem> rows = BookRepository.getInstance()
                .getBookList(null, BookSortListType.POPULAR.getNetName(), null, null, -1, -1, 0, 3)
                .blockingGet();

        assertEquals(3, rows.size());
        assertTrue(rows.get(0).getPopularity() >= rows.get(1).getPopularity());
        assertTrue(rows.get(0).getTitle().length() > 0);
    }

    @Test
    public void configCacheKeepsTheAppConfigOfTheServer() {
        // The io scheduler is replaced with trampoline so that loadConfig's network work runs on
        // the test thread. Idling the main looper then delivers anything posted back to it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        ConfigCache.getInstance().loadConfig();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConfigCache.getInstance().getConfig().getFlowConfig().isEnabled());
    }
}
