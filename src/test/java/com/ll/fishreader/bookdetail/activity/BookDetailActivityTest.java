/*
 * Exercises BookDetailActivity against one StubServer shared by the whole class. The tests cover
 * loading by a raw id, recovering from a failed load, sharing, surviving recreation, adding to the
 * shelf, opening the reader and caching chapters. setUp points UrlConfig at the stub and makes
 * RxJava's io scheduler run inline. Each test then opens the activity through open(), which drains
 * the main looper so the loaded detail is on screen. tearDown resets the scheduler hook and signs
 * out, because LoginManager is a singleton whose state would otherwise reach the next test.
 */
package com.ll.fishreader.bookdetail.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.model.local.BookIdMapper;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    private static StubServer server;
    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Started once per class. setUp still reassigns the property before every test, because
        // reloadsAfterAFailedLoad points it elsewhere and tearDown clears it.
        serverUrl = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        System.setProperty(UrlConfig.SERVER_PROPERTY, serverUrl);
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // The trampoline makes io-scheduled work run on the subscribing thread, so a load
        // completes during setup() and the following idle() rather than on a background thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // logging a user out is what clears the user detail
        LoginManager.getInstance().setUserInfo(new LoginUserBean());
        LoginManager.getInstance().logout();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private static ActivityController<BookDetailActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(BookDetailActivity.EXTRA_KEY_BOOK_ID, bookId);
        ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        // Idling the main looper runs the callbacks that the load posted, so the views are filled
        // when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBookOfARawIdFromTheServer() {
        // A raw id is passed in. The test expects the activity to resolve it to the real id 1001
        // and store that mapping in BookIdMapper.
        BookDetailActivity activity = open("星河尽头").get();

        assertEquals("1001", BookIdMapper.getInstance().getRealBookId("星河尽头"));
        assertEquals("星河尽头", text(activity, R.id.book_detail_title_tv));
        assertEquals("北川", text(activity, R.id.book_detail_author_tv));
        assertEquals("科幻", text(activity, R.id.book_detail_type));
        assertEquals("连载中", text(activity, R.id.book_detail_status_isover));
        assertEquals("86万字", text(activity, R.id.book_detail_word_count_tv));
        View header = activity.findViewById(R.id.book_detail_header_ll);
        View cover = activity.findViewById(R.id.book_detail_top_bg_iv);
        assertTrue("the blurred cover lies behind the whole header", header.getHeight() > 0
                && cover.getTop() == header.getTop() && cover.getBottom() == header.getBottom());
        assertTrue(text(activity, R.id.brief_intro_tv).startsWith("一艘迷航的科考船"));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.brief_tags_ll)).getChildCount());
        assertEquals("第一章 苏醒", text(activity, R.id.brief_chapter_title_tv));
        ViewGroup related = activity.findViewById(R.id.brief_related_ll);
        assertTrue(related.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_detail_fl).getVisibility());

        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reloadsAfterAFailedLoad() {
        // The id mapping is stored before the server is made unreachable, so the failure under
        // test is the detail load itself.
        BookIdMapper.getInstance().saveRealBookId("1002", "1002");
        // Port 1 on localhost normally refuses connections, so the request fails at once.
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:1/");
        BookDetailActivity activity = open("1002").get();
        ViewGroup refresh = activity.findViewById(R.id.refresh_layout);
        // The error view is taken to be whichever child of the refresh layout is visible; the loop
        // keeps the last visible one.
        View error = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getVisibility() == View.VISIBLE) {
                error = refresh.getChildAt(i);
            }
        }
        assertNotNull(error);
        assertEquals("", text(activity, R.id.book_detail_title_tv));

        // The stub URL is restored before the click, so the retry reaches the server and fills the
        // same activity with book 1002.
        System.setProperty(UrlConfig.SERVER_PROPERTY, serverUrl);
        error.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("剑起青云", text(activity, R.id.book_detail_title_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_detail_fl).getVisibility());
    }

    @Test
    public void sharesAFreeDistributorsBook() {
        BookDetailActivity activity = open("2001").get();

        activity.findViewById(R.id.book_detail_share_iv).performClick();

        // Sharing goes through a chooser, so the real send intent is unwrapped from EXTRA_INTENT
        // before its text is checked for the book id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("book_id=2001"));
    }

    @Test
    public void keepsTheBookAcrossRecreation() {
        ActivityController<BookDetailActivity> controller = open("1003");

        // recreate destroys and rebuilds the activity from saved state; the idle lets the rebuilt
        // activity finish its load before the title is read.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("江城夜行", text(controller.get(), R.id.book_detail_title_tv));
    }

    @Test
    public void addsTheBookToTheShelf() {
        BookDetailActivity activity = open("1004").get();

        activity.findViewById(R.id.book_detail_add_book_shelf_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shelf flag is read back from CollBookManager. Both the main button and the
        // legal-section label must switch to the added text, and the legal row must be disabled.
        assertTrue(CollBookManager.getInstance().getCollBook("1004").isInShelf());
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已加入书架", text(activity, R.id.book_detail_add_book_shelf_btn));
        assertEquals("已加入书架", text(activity, R.id.book_detail_legal_add_book_shelf_tv));
        assertFalse(activity.findViewById(R.id.book_detail_legal_add_book_shelf_li).isEnabled());
    }

    @Test
    public void aStoredBookOffTheShelfCanBeAddedBack() {
        // The book is saved without setInShelf, and the test expects such a stored book to count
        // as off the shelf.
        CollBookBean book = new CollBookBean();
        book.setBookId("1002");
        book.setTitle("剑起青云");
        CollBookManager.getInstance().saveCollBook(book);
        ActivityController<BookDetailActivity> controller = open("1002");
        // Pausing and resuming runs the activity's resume path against the stored book before the
        // button is checked.
        controller.pause().resume();
        BookDetailActivity activity = controller.get();

        assertEquals("加入书架", text(activity, R.id.book_detail_add_book_shelf_btn));
        assertTrue(activity.findViewById(R.id.book_detail_legal_add_book_shelf_li).isEnabled());
        activity.findViewById(R.id.book_detail_add_book_shelf_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CollBookManager.getInstance().getCollBook("1002").isInShelf());
        assertEquals("已加入书架", text(activity, R.id.book_detail_add_book_shelf_btn));
    }

    @Test
    public void showsABookAddedElsewhereOnReturn() {
        ActivityController<BookDetailActivity> controller = open("1005");
        assertTrue(controller.get().findViewById(R.id.book_detail_add_book_shelf_btn).isEnabled());

        CollBookBean book = CollBookManager.getInstance().getCollBook("1005");
        // The load may already have stored book 1005, so an existing record is reused rather than
        // replaced with a bare one.
        book = book != null ? book : new CollBookBean();
        book.setBookId("1005");
        book.setInShelf(true);
        CollBookManager.getInstance().saveCollBook(book);
        // The shelf state changes outside the activity with no click; only the resume should
        // update the button.
        controller.pause().resume();

        assertEquals("已加入书架", text(controller.get(), R.id.book_detail_add_book_shelf_btn));
        assertFalse(controller.get().findViewById(R.id.book_detail_add_book_shelf_btn).isEnabled());
    }

    @Test
    public void opensTheReaderWithTheBook() {
        BookDetailActivity activity = open("1006").get();

        activity.findViewById(R.id.book_detail_legal_read_btn).performClick();

        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the book as a parcelable extra and is told it is not collected. The
        // default of true makes a missing extra fail the check.
        assertEquals("1006", ((CollBookBean) read.getParcelableExtra("extra_coll_book")).getId());
        assertFalse(read.getBooleanExtra("extra_is_collected", true));
    }

    @Test
    public void cachingAsksForStorageThenOffersPaymentToANonVip() {
        BookDetailActivity activity = open("2002").get();

        activity.findViewById(R.id.book_detail_legal_cache_li).performClick();
        // Without the storage permission, the click only requests it with request code 100 and
        // must not open the payment dialog yet.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded on the application and the result is delivered by hand with the
        // same code 100, since nothing calls back on its own here.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        // A non-VIP user gets the payment dialog, and no chapter file for book 2002 is written.
        assertFalse(FileUtil.getChapterFile("2002", "fishreader", "1", false).exists());
    }

    @Test
    public void aVipCachesTheWholeBookAndSeesItDone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A user detail with vip_status 1 is injected straight from JSON; tearDown's logout clears
        // it again.
        LoginManager.getInstance().setUserDetail(new Gson().fromJson("{\"status\":1,\"vip_status\":1}", UserDetail.class));
        BookDetailActivity activity = open("2003").get();

        activity.findViewById(R.id.book_detail_legal_cache_li).performClick();
        // Caching finishes in the background, so the loop polls up to 300 times, 100 ms apart
        // (about 30 seconds). It drains the main looper each time until the cache label reads 已缓存.
        for (int i = 0; i < 300 && !"已缓存".equals(text(activity, R.id.book_detail_legal_cache_tv)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("已缓存", text(activity, R.id.book_detail_legal_cache_tv));
        assertFalse(activity.findViewById(R.id.book_detail_legal_cache_li).isEnabled());
        // The third chapter's file must exist on disk, and caching must also have put the book on
        // the shelf.
        assertTrue(FileUtil.getChapterFile("2003", "fishreader", "3", false).exists());
        assertTrue(CollBookManager.getInstance().getCollBook("2003").isInShelf());
    }
}
