/*
 * Exercises ReadActivity end to end against one StubServer shared by the whole class, whose
 * address reaches the app through UrlConfig.SERVER_PROPERTY. Each test opens a book through open,
 * which passes a CollBookBean extra, records the controller for teardown and runs the main looper.
 * RxJava's io scheduler is swapped for trampoline so that fetches finish within that run. Page
 * state is read by reflection from the PageView's private pageLoader. The input helpers fire real
 * touches, swipes and clicks and then idle. tearDown destroys every activity still alive and
 * resets RxJava.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookdetail.data.UserLostRec;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.pay.event.PayResultEvent;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.CommonUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.widget.animation.NonePageAnimation;
import com.ll.fishreader.widget.animation.PageAnimation;
import com.ll.fishreader.widget.page.PageLoader;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.templates.recommend.RecommendOneLoader;
import com.ll.fishreader.widget.page.templates.recommend.RecommendThreeLoader;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.paofureader.R;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import server.Catalog;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's jobs, from opening a book (chapters and text from the stand-in server) to leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * The book nearly every test opens; its title and chapter list come from Catalog.
     */
    private static final String BOOK = "1001";
    /**
     * The source chapters are saved and looked up under, as passed to saveChapter, getChapterFile
     * and onChaptersLoaded.
     */
    private static final String SOURCE = "fishreader";
    /**
     * Static so that tests needing a failing server can stop it and start it again.
     */
    private static StubServer server;
    /**
     * Kept so that server.start(port) brings the server back on the address the app already uses.
     */
    private static int port;
    private ActivityController<ReadActivity> controller;
    /**
     * Every activity a test opens, including a second book, so that tearDown can destroy the ones
     * still alive.
     */
    private final List<ActivityController<ReadActivity>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        port = server.start(0);
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Before
    public void setUp() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        BookShelfStore.getInstance().init(RuntimeEnvironment.getApplication());
        // With a trampoline io scheduler, work subscribed on io runs straight away on the calling
        // thread, so a looper idle is enough to wait for a fetch.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        CollBookManager.getInstance().clearAll();
        // Every test starts in the NONE page mode; the settings test later switches it to SLIDE.
        ReadSettings.getInstance().setPageMode(PageMode.NONE);
    }

    @After
    public void tearDown() {
        for (ActivityController<ReadActivity> opened : controllers) {
            // Activities already destroyed within a test, such as one closed through the
            // controller, are skipped.
            if (!opened.get().isDestroyed()) {
                opened.pause().stop().destroy();
            }
        }
        idle();
        // RxJava is reset only after the last idle, so work queued by destroy still runs on the
        // trampoline scheduler.
        RxJavaPlugins.reset();
    }

    /**
     * Opens a book with only its id and title set, so its chapter list and text must come from the
     * store or the server.
     */
    private ReadActivity open(String bookId) {
        CollBookBean book = new CollBookBean();
        book.setBookId(bookId);
        book.setTitle(Catalog.book(bookId).title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.EXTRA_COLL_BOOK, book);
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PageLoader loader(ReadActivity activity) {
        // pageLoader is private in PageView, so it is read by reflection. Every check that reads
        // the current page goes through here.
        return ReflectionHelpers.getField(activity.mPvPage, "pageLoader");
    }

    private static TxtPage page(ReadActivity activity) {
        return loader(activity).getCurrentPage();
    }

    /** A chapter text long enough for several pages, stored where the reader looks first. */
    private static String storeLongChapter(String chapterId) {
        StringBuilder text = new StringBuilder();
        // Eighty numbered paragraphs make a chapter longer than two pages at the default font,
        // which the page tests assert before relying on it.
        for (int i = 1; i <= 80; i++) {
            text.append("第").append(i).append("段，船员们沿着星图一路向前，寻找回家的航线。\n");
        }
        // The chapter id has to be one of BOOK's chapters; the tests use "1", the chapter the
        // reader opens first.
        CollBookManager.getInstance().saveChapter(BOOK, SOURCE, chapterId, text.toString());
        return text.toString();
    }

    /** A click, then the main looper runs (ButterKnife takes the next click only after that). */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart with no move, make the page view see a tap at
        // (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle with one move at the halfway point, so the view
        // sees a drag rather than a tap.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void opensABookAtItsFirstChapterFromTheServer() {
        ReadActivity activity = open(BOOK);
        PageView view = activity.mPvPage;
        List<String> chapters = Catalog.book(BOOK).chapters;
        // The chapter count must agree in three places: the page view's total, its first title,
        // and the catalogue list.
        assertEquals(chapters.size(), view.getCurChapterTotal());
        assertEquals(chapters.get(0), view.getCurChapterTitle());
        assertEquals(chapters.size(), ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.read_rv_category))
                .getAdapter().getItemCount());

        TxtPage page = page(activity);
        assertEquals("the page is laid out", 2, page.getLoadState());
        assertTrue(String.join("", page.getLines()).contains("故事从这里继续"));
        // The text fetched for chapter "1" must also be written to its chapter file.
        assertTrue("the fetched text is kept for the next time",
                com.ll.fishreader.utils.FileUtil.getChapterFile(BOOK, SOURCE, "1", false).exists());
    }

    @Test
    public void aChapterThatFailsShowsTheFailedPageAndReloadsOnATap() throws Exception {
        ReadActivity activity = open(BOOK);
        // With the server stopped, the jump to chapter 2 fails. The finally block restarts the
        // server on the same port even if an assert fails, so later tests can still reach it.
        server.stop();
        try {
            activity.mPvPage.skipToChapter(2);
            idle();
            assertEquals(2, activity.mPvPage.getCurChapterIndex());
            assertEquals("failed", 3, page(activity).getLoadState());
        } finally {
            server.start(port);
        }
        View view = activity.mPvPage;
        // Once the server is back, a tap near the bottom-right corner of the failed page must load
        // the chapter.
        tap(view, view.getWidth() - 5, view.getHeight() - 5);
        assertEquals(2, page(activity).getLoadState());
        assertEquals(Catalog.book(BOOK).chapters.get(2), activity.mPvPage.getCurChapterTitle());
    }

    @Test
    public void pagesTurnByTapSwipeAndVolumeKeyAcrossChapterEnds() {
        storeLongChapter("1");
        // Volume keys turn pages only while read_volume_turn_page is on, and each handled press
        // must return true.
        SharedPrefs.getInstance().putBoolean("read_volume_turn_page", true);
        ReadActivity activity = open(BOOK);
        View view = activity.mPvPage;
        int pages = page(activity).getPageCount();
        assertTrue("the long chapter has several pages", pages > 2);

        // A tap at the right edge goes forward and one at the left edge goes back. A right-to-left
        // swipe goes forward and a left-to-right swipe goes back. Trace: 0 → 1 (tap) → 2 (swipe) →
        // 1 (swipe) → 0 (tap).
        tap(view, view.getWidth() - 5, view.getHeight() / 2f);
        assertEquals(1, page(activity).getIndex());
        swipe(view, view.getWidth() - 10, 10);
        assertEquals(2, page(activity).getIndex());
        swipe(view, 10, view.getWidth() - 10);
        assertEquals(1, page(activity).getIndex());
        tap(view, 5, view.getHeight() / 2f);
        assertEquals(0, page(activity).getIndex());

        // From page 0, pages - 1 presses reach the last page. One more press moves to chapter 1,
        // page 0, and volume up from there returns to chapter 0's last page.
        for (int i = 1; i < pages; i++) {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        }
        assertEquals(pages - 1, page(activity).getIndex());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals("past the chapter end comes the next chapter", 1, activity.mPvPage.getCurChapterIndex());
        assertEquals(0, page(activity).getIndex());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(0, activity.mPvPage.getCurChapterIndex());
        assertEquals("back lands on the chapter's last page", pages - 1, page(activity).getIndex());
    }

    @Test
    public void aLostUserChapterEndsWithTheServersRecommendation() throws Exception {
        // The book is opened with the server stopped. The chapter list is then fetched straight
        // from BookRepository and given to onChaptersLoaded together with the lost-user record.
        server.stop();
        ReadActivity activity;
        try {
            activity = open(BOOK);
        } finally {
            server.start(port);
        }
        UserLostRec lost = new UserLostRec();
        // The record points at chapter 0 with rec type 1. The current page must then be a
        // chapter-end recommendation holding one view.
        lost.setUserLostChapterId(0);
        lost.setUserLostRecType(1);
        List<BookChapterBean> chapters = com.ll.fishreader.bookdetail.model.remote.BookRepository.getInstance()
                .getBookChapters(BOOK, null, null, null).blockingGet().getChapters();
        activity.onChaptersLoaded(chapters, SOURCE, null, Collections.singletonList(lost), true);
        idle();

        assertEquals(TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND, ReflectionHelpers.getField(page(activity), "type"));
        ViewGroup container = activity.findViewById(R.id.read_template_view_container);
        assertEquals(1, container.getChildCount());
        View recommendation = container.getChildAt(0);
        assertEquals(View.VISIBLE, recommendation.getVisibility());
        String name = ((TextView) recommendation.findViewById(R.id.recommend_name_tv)).getText().toString();
        // The recommended title must be a different book from the catalogue, not the one being
        // read.
        assertNotEquals(Catalog.book(BOOK).title, name);
        assertNotNull("a book of the catalogue", findBook(name));
    }

    @Test
    public void twoViewsOfOneRecommendationLoaderEachKeepTheirOwnResult() {
        ReadActivity activity = open(BOOK);
        TemplateViewContainer container = activity.findViewById(R.id.read_template_view_container);
        // Two views come from one loader. Recycling the older view must not drop the newer view's
        // result, and each view of the three-book loader must get its own three books.
        RecommendOneLoader one = new RecommendOneLoader(BOOK, 1, 1);
        View old = one.createView(activity, container, null);
        View shown = one.createView(activity, container, null);
        one.onViewRecycled(old);
        idle();
        assertNotNull("recycling the old view leaves the newer one's request",
                findBook(((TextView) shown.findViewById(R.id.recommend_name_tv)).getText().toString()));
        RecommendThreeLoader three = new RecommendThreeLoader(BOOK, 2, 2);
        View first = three.createView(activity, container, null);
        View second = three.createView(activity, container, null);
        idle();
        for (View grid : new View[] {first, second}) {
            assertEquals(3, ((android.support.v7.widget.RecyclerView) grid.findViewById(R.id.recommend_rl)).getAdapter().getItemCount());
        }
    }

    @Test
    public void aTipFromARemadeTipsViewClosesThePayDialogOnSuccess() {
        ReadActivity activity = open(BOOK);
        TemplateViewContainer container = activity.findViewById(R.id.read_template_view_container);
        TipsTemplateViewLoader tips = new TipsTemplateViewLoader();
        View first = tips.createView(activity, container, null);
        click(first.findViewById(R.id.tips_tip_tv));
        // The first tips view is recycled before the second is made, so the pay dialog comes from
        // the remade view. The PayResultEvent posted below must close that dialog.
        tips.onViewRecycled(first);
        click(tips.createView(activity, container, null).findViewById(R.id.tips_tip_tv));
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        EventBus.getInstance().post(new PayResultEvent(2, ""));
        idle();
        assertFalse(pay.isShowing());
    }

    @Test
    public void aTouchAfterTheReadersScreenTimeRanOutKeepsTheScreenOnAgain() {
        ReadActivity activity = open(BOOK);
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Six minutes of looper time run past the reader's keep-on time, so the keep-screen-on
        // flag is cleared. Any click must then set it again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6));
        assertEquals("the five minutes ran out", 0, activity.getWindow().getAttributes().flags & keepOn);
        click(activity.findViewById(R.id.read_tv_night_mode));
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
    }

    /**
     * Looks a title up in Catalog.BOOKS and returns null when no book has it, which the asserts
     * use to tell a catalogue title from any other text.
     */
    private static Catalog.Book findBook(String title) {
        for (Catalog.Book book : Catalog.BOOKS) {
            if (book.title.equals(title)) {
                return book;
            }
        }
        return null;
    }

    @Test
    public void theCentreTapTogglesTheMenu() {
        ReadActivity activity = open(BOOK);
        View view = activity.mPvPage;
        // A tap in the centre opens both the top and bottom menus, and a second centre tap hides
        // them.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.mAblTopMenu.getVisibility());
        assertEquals(View.VISIBLE, activity.mLlBottomMenu.getVisibility());
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(View.GONE, activity.mAblTopMenu.getVisibility());
    }

    @Test
    public void theBatteryReachesThePageHeaderAndTheScreenStaysOn() {
        ReadActivity activity = open(BOOK);
        // A level extra of 42 must reach batteryLevel in the loader's pageDrawer, which is read by
        // reflection.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        idle();
        Object drawer = ReflectionHelpers.getField(loader(activity), "pageDrawer");
        assertEquals(42, (int) ReflectionHelpers.getField(drawer, "batteryLevel"));
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void chapterButtonsSeekBarAndCatalogueJumpToChapters() {
        ReadActivity activity = open(BOOK);
        click(activity.findViewById(R.id.read_tv_next_chapter));
        assertEquals(1, activity.mPvPage.getCurChapterIndex());
        click(activity.findViewById(R.id.read_tv_pre_chapter));
        assertEquals(0, activity.mPvPage.getCurChapterIndex());

        activity.mSbChapterProgress.setProgress(2);
        // setProgress does not call onStopTrackingTouch, so the listener is called by reflection
        // to make the jump happen as it would after a drag.
        ReflectionHelpers.callInstanceMethod(shadowOf(activity.mSbChapterProgress).getOnSeekBarChangeListener(),
                "onStopTrackingTouch", ReflectionHelpers.ClassParameter.from(android.widget.SeekBar.class, activity.mSbChapterProgress));
        idle();
        assertEquals(2, activity.mPvPage.getCurChapterIndex());

        click(activity.findViewById(R.id.read_tv_category));
        android.support.v7.widget.RecyclerView catalogue = activity.findViewById(R.id.read_rv_category);
        // The catalogue has no real layout in the test, so it is measured and laid out by hand
        // (600 x 2000) before a row's view holder can be found.
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 600, 2000);
        click(catalogue.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, activity.mPvPage.getCurChapterIndex());

        // The order text turns on descending order and reverses the catalogue's layout, and the
        // order icon turns it back off.
        click(activity.findViewById(R.id.read_tv_chapters_order));
        assertTrue(ReadSettings.getInstance().isChapterDesc());
        assertTrue(((android.support.v7.widget.LinearLayoutManager) catalogue.getLayoutManager()).getReverseLayout());
        click(activity.findViewById(R.id.read_iv_chapters_order));
        assertFalse(ReadSettings.getInstance().isChapterDesc());
    }

    @Test
    public void nightModeSwitchesThePageStyleAndBack() {
        ReadActivity activity = open(BOOK);
        click(activity.findViewById(R.id.read_tv_night_mode));
        assertTrue(ReadSettings.getInstance().isNightMode());
        int night = RuntimeEnvironment.getApplication().getColor(R.color.nb_read_bg_night);
        // The slide panel's background colour follows the night mode, and the night button's text
        // changes to nb_mode_morning.
        assertEquals(night, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.read_tv_slide).getBackground()).getColor());
        assertEquals(activity.getString(R.string.nb_mode_morning), activity.mTvNightMode.getText().toString());

        click(activity.findViewById(R.id.read_tv_night_mode));
        assertFalse(ReadSettings.getInstance().isNightMode());
        assertNotEquals(night, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.read_tv_slide).getBackground()).getColor());
    }

    @Test
    public void settingsChangeFontStyleAndModeAndTheFontChangeKeepsThePlace() {
        storeLongChapter("1");
        ReadActivity activity = open(BOOK);
        PageView view = activity.mPvPage;
        // Three page turns move to page 3, so the font change is checked from the middle of the
        // chapter.
        view.skipToNextPage();
        view.skipToNextPage();
        view.skipToNextPage();
        idle();
        String firstLine = page(activity).getLines().get(0);
        int pages = page(activity).getPageCount();

        click(activity.findViewById(R.id.read_tv_setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_iv_font_plus));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_iv_font_plus));
        assertTrue("a larger font needs more pages", page(activity).getPageCount() > pages);
        String newFirst = page(activity).getLines().get(0);
        // After two font steps the first line wraps differently, so only its first three
        // characters must still start the page.
        assertTrue(firstLine + " / " + newFirst, newFirst.startsWith(firstLine.substring(0, 3)));

        android.view.ViewGroup styles = ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_ll_style);
        // The style and the mode are chosen by their position in the dialog's rows, which matches
        // PageStyle.values() and the PageMode ordinal.
        click(styles.getChildAt(2));
        assertEquals(PageStyle.values()[2], ReadSettings.getInstance().getPageStyle());
        android.view.ViewGroup modes = ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_ll_mode);
        click(modes.getChildAt(PageMode.SLIDE.ordinal()));
        assertEquals(PageMode.SLIDE, ReadSettings.getInstance().getPageMode());
        PageAnimation animation = ReflectionHelpers.getField(view, "pageAnimation");
        assertEquals("SlidePageAnimation", animation.getClass().getSimpleName());
        assertEquals(2, page(activity).getLoadState());
    }

    @Test
    public void briefAndReportErrorOpenTheirPages() {
        ReadActivity activity = open(BOOK);
        click(activity.findViewById(R.id.read_tv_brief));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The brief may start the detail from the application or from the activity, so both queues
        // are tried.
        if (detail == null) {
            detail = shadowOf(activity).getNextStartedActivity();
        }
        // Only the simple class name is compared; the regex removes everything up to the last dot.
        assertEquals("BookDetailActivity", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));

        click(activity.findViewById(R.id.read_tv_reoprterror));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("FishReaderWebViewActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The error-report page must get the report URL with book_id set to the book being read.
        assertTrue(web.getStringExtra("url").startsWith(UrlConfig.getErrorReportUrl() + "?book_id=" + BOOK));
    }

    @Test
    public void theLastPageOfTheBookOpensTheChapterEnd() {
        ReadActivity activity = open(BOOK);
        // Jumping to the last chapter and turning past its final page must start
        // ChapterEndActivity with the book id and finish the reader.
        int last = Catalog.book(BOOK).chapters.size() - 1;
        activity.mPvPage.skipToChapter(last);
        idle();
        // past the chapter's pages (an end ad page may follow its text)
        for (int i = page(activity).getPageCount() - page(activity).getIndex(); i > 0; i--) {
            activity.mPvPage.skipToNextPage();
            idle();
        }
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(BOOK, end.getStringExtra("extra_book_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingABookOffTheShelfAsksToAddIt() {
        ReadActivity activity = open(BOOK);
        // Back on a book not on the shelf opens the add-to-shelf dialog. Confirming saves the book
        // and hides the add button.
        activity.onBackPressed();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.read_add_bookshelf_confirm));
        CollBookBean saved = CollBookManager.getInstance().getCollBook(BOOK);
        assertNotNull("the book went to the shelf", saved);
        assertEquals(View.GONE, activity.findViewById(R.id.read_add_bookshelf_tv).getVisibility());

        // A second activity is opened for 1002. The first one stays in controllers and is torn
        // down after the test.
        ReadActivity other = open("1002");
        other.onBackPressed();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.read_add_bookshelf_cancel));
        assertTrue("declining leaves the book", other.isFinishing());
        assertEquals(null, CollBookManager.getInstance().getCollBook("1002"));
    }

    @Test
    public void leavingSavesTheProgressAndReopeningRestoresThePage() {
        storeLongChapter("1");
        ReadActivity activity = open(BOOK);
        activity.mPvPage.skipToNextPage();
        activity.mPvPage.skipToNextPage();
        idle();
        // Leaving through pause, stop and destroy saves the record: chapter 0 and page 2, after
        // two turns from page 0.
        controller.pause().stop().destroy();
        idle();
        BookRecord record = CollBookManager.getInstance().getBookRecord(BOOK);
        assertEquals(0, record.getChapter());
        assertEquals(2, record.getPagePos());

        ReadActivity again = open(BOOK);
        assertEquals(2, page(again).getIndex());
        // The server must also list 1001 among the recent books of this device's user.
        assertTrue("the server keeps the recent book",
                server.users().byKey("m2:" + CommonUtils.getM2(RuntimeEnvironment.getApplication())).recent.contains(BOOK));
    }

    @Test
    public void adFreeTimeFromTheServerHidesAdsAndRemovingAdsOffersThePayment() {
        ReadActivity activity = open(BOOK);
        // The presenter hands on the signed-in user's ad-free time from Book/remainingTime.
        activity.updateAdVisibility(60_000L);
        // An ad-free time of 60 000 ms makes isVisible() true, and 0 makes it false.
        assertTrue("ads are suppressed", com.ll.fishreader.pangolin.AdvertisementManager.getInstance().isVisible());
        activity.updateAdVisibility(0);
        assertFalse(com.ll.fishreader.pangolin.AdvertisementManager.getInstance().isVisible());

        // The remove-ads button must add a PayVipOrNoAdDialog; any fragment of that type among the
        // activity's fragments counts.
        click(activity.findViewById(R.id.read_tv_top_adfree));
        boolean offered = false;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            offered |= fragment instanceof com.ll.fishreader.pay.dialog.PayVipOrNoAdDialog;
        }
        assertTrue("remove-ads offers VIP or a video", offered);
    }

    /**
     * Signs in on the server as the given mobile, so later requests from the app are tied to that
     * user.
     */
    private static void signIn(String mobile) throws Exception {
        // The code the server issues for the mobile is posted to account/login through the app's
        // own HTTP client. That way the app's later requests go out as this user.
        String code = server.users().sendCode(mobile);
        NetworkManager.getHttpClient().newCall(new Request.Builder().url(UrlConfig.getServerUrl() + "account/login")
                .post(new FormBody.Builder().add("account", mobile).add("code", code).build()).build()).execute().close();
    }

    @Test
    public void aWatchedRewardVideoShowsTheCoinsTheServerGranted() throws Exception {
        String mobile = "13800000003";
        signIn(mobile);
        try {
            ReadActivity activity = open(BOOK);
            // The ad load must add 20 coins to this user's server record, and the dialog's content
            // text must match that amount.
            AdvertisementManager.getInstance().loadAd(activity, 1, false);
            idle();
            assertEquals(20, server.users().byKey("mobile:" + mobile).coins);
            android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("adVideoAdFreeTimeOrCoinDialog");
            assertEquals("成功获得20金币", ((TextView) dialog.getView().findViewById(R.id.core_dialog_content)).getText().toString());
        } finally {
            // All cookies are removed, so the sign-in does not carry over into later tests.
            CookieManager.getInstance().removeAllCookies(null);
        }
    }

    @Test
    public void closingASearchAdPageGrantsAdFreeTimeOnTheServer() throws Exception {
        String mobile = "13800000002";
        signIn(mobile);
        try {
            open(BOOK);
            AdFreeRewardEvent closed = new AdFreeRewardEvent();
            // An AdFreeRewardEvent with reward type 3 and source 3 must move the user's
            // adFreeUntil past now on the server.
            closed.setRewardType(3);
            closed.setSource(3);
            EventBus.getInstance().post(closed);
            idle();
            assertTrue(server.users().byKey("mobile:" + mobile).adFreeUntil > System.currentTimeMillis());
            assertTrue("ads are suppressed", AdvertisementManager.getInstance().isVisible());
        } finally {
            CookieManager.getInstance().removeAllCookies(null);
            // The ad visibility is set back to false, so the suppression turned on by this test
            // does not carry into later tests.
            AdvertisementManager.getInstance().setAdVisible(false, null);
        }
    }

    @Test
    public void halfAnHourOfReadingCollectsTheTaskAndShowsTheCoinAnimation() throws Exception {
        ReadActivity activity = open(BOOK);
        com.airbnb.lottie.LottieAnimationView coin = activity.mLottieAnimationView;
        // Twenty-nine minutes run in one go. The rest of the time runs task by task below, capped
        // at 100 000 tasks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(29));
        // task by task, so the coin is seen before its hiding runs
        for (int i = 0; i < 100_000 && coin.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertTrue("the animation has a coin to draw", coin.getComposition() != null
                && !coin.getComposition().getBounds().isEmpty());
    }

    @Test
    public void theNewUserGiftFillsWithChaptersReadAndAsksToSignInToReceiveIt() {
        ReadActivity activity = open(BOOK);
        android.widget.ProgressBar progress = activity.findViewById(R.id.progress_new_user_mission);
        assertNotNull("the gift banner shows", progress);
        // The gift progress starts at 1 for the opened chapter, reaches 2 at chapter 1, and is
        // full at chapter 2.
        assertEquals(1, progress.getProgress());
        activity.mPvPage.skipToChapter(1);
        idle();
        assertEquals(2, progress.getProgress());
        activity.mPvPage.skipToChapter(2);
        idle();
        assertEquals(progress.getMax(), progress.getProgress());
        View gift = activity.findViewById(R.id.layout_new_user_gift);
        ViewGroup screen = (ViewGroup) gift.getParent();
        // The bottom menu must come after the gift bar among their parent's children, so the menu
        // is drawn on top.
        assertTrue("the opened menu is drawn above the gift bar",
                screen.indexOfChild(activity.mLlBottomMenu) > screen.indexOfChild(gift));

        // With no user signed in, tapping the gift must start a screen whose class name contains
        // "Login".
        click(gift);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull("receiving the gift needs a signed-in user", login);
        assertTrue(login.getComponent().getClassName().contains("Login"));
    }
}
