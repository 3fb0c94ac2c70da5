/*
 * Drives the shelf tab inside a bare FragmentActivity under Robolectric and checks its screen
 * against the local book store and the server that StoreTestRule runs. A test seeds
 * CollBookManager through save and may sign in through the server's login endpoint. It then calls
 * open, which builds the activity, registers local-broadcast listeners, attaches the fragment and
 * settles the main looper. The helpers list, adapter, item and footers map shelf positions past
 * the header rows to laid-out views. setUp and tearDown reset the singletons around each test so
 * that store, preference and login state don't leak between tests.
 */
package com.ll.fishreader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookshelf.activity.BookShelfEditActivity;
import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.event.ResetEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.login.model.local.LoginRequest;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.ui.adapter.BookShelfAdapter;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.widget.common.book.BookShelfHeaderView;
import com.ll.fishreader.widget.common.book.FooterView;
import com.ll.fishreader.widget.refresh.ScrollRefreshRecyclerView;
import com.ll.paofureader.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Catalog;
import server.Users;
import server.area.BookArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf tab hosted in a plain activity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    /**
     * The same number is used for sendCode, for the login form and for the server's "mobile:" user
     * key, so all three must stay in step.
     */
    private static final String MOBILE = "13800000001";

    /**
     * Exposes rule.server, whose users() and stop() the tests use to seed accounts, edit remote
     * shelves and make requests fail.
     */
    @Rule
    public final StoreTestRule rule = new StoreTestRule();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private BookShelfFragment fragment;
    /**
     * Collects the actions of the local broadcasts the fragment sends, in arrival order. JUnit
     * makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The store is set up and emptied before any fragment exists, so every test starts from an
        // empty shelf.
        BookShelfStore.getInstance().init(RuntimeEnvironment.getApplication());
        CollBookManager.getInstance().clearAll();
        // Marks the shelf recommendation as already requested;
        // aFreshShelfGetsTheRecommendedBooksOnce sets it back to false to get the recommended
        // books.
        SharedPrefs.getInstance().putBoolean("request_shelf_recommend", true);
    }

    @After
    public void tearDown() {
        // Stays null when a test never opened the screen. Tests that reopen have already destroyed
        // the earlier activity, so only the latest controller is torn down here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // LoginManager is a singleton, so a user signed in by signIn would otherwise still be
        // signed in during the next test.
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout();
        }
    }

    /**
     * Builds an in-shelf book titled "书" plus the id, fills its defaults and stores it. Callers
     * that change the returned bean save it again, because only saveCollBook writes the change to
     * the store.
     */
    private static CollBookBean save(String id, String updated) {
        CollBookBean book = new CollBookBean();
        book.setBookId(id);
        book.setTitle("书" + id);
        book.setInShelf(true);
        book.setUpdated(updated);
        book.initDefaults();
        CollBookManager.getInstance().saveCollBook(book);
        return book;
    }

    /**
     * Asks the server for a code and posts account and code to account/login with the app's own
     * HTTP client. It then hands the parsed user to LoginManager and returns the server's record
     * of that user, so the test can edit that user's shelf and progress directly.
     */
    private Users.User signIn() throws Exception {
        String code = rule.server.users().sendCode(MOBILE);
        String body = NetworkManager.getHttpClient().newCall(new Request.Builder()
                .url(UrlConfig.getServerUrl() + "account/login")
                .post(new FormBody.Builder().add("account", MOBILE).add("code", code).build())
                .build()).execute().body().string();
        // The login response wraps the user fields in a "data" object, which maps onto
        // LoginUserBean.
        JsonObject data = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data");
        LoginManager.getInstance().setUserInfo(new Gson().fromJson(data, LoginUserBean.class));
        return rule.server.users().byKey("mobile:" + MOBILE);
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a resumed host.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // The receivers are registered before the fragment is attached, so broadcasts sent while
        // it starts up are recorded too.
        for (String action : new String[]{"gotoBookStore", "gotoWelfarePage"}) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent.getAction());
                }
            }, new IntentFilter(action));
        }
        fragment = new BookShelfFragment();
        // commitNow attaches the fragment synchronously; settle then runs the work and layout that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
    }

    /** Runs what the main thread has to do and lays the screen out. */
    private void settle() {
        // A single idle can post further tasks or change views that need another layout. The
        // measure, layout and idle passes are therefore repeated a fixed three times at 1080 by
        // 1920, so the RecyclerView binds its view holders.
        for (int i = 0; i < 3; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView list() {
        // The id names a ScrollRefreshRecyclerView wrapper; the adapter sits on the RecyclerView
        // inside it.
        return ((ScrollRefreshRecyclerView) activity.findViewById(R.id.book_shelf_rv_content)).getRecyclerView();
    }

    private BookShelfAdapter adapter() {
        return (BookShelfAdapter) list().getAdapter();
    }

    /**
     * getItemSize counts only book rows, so header and footer rows never appear in the returned id
     * list.
     */
    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter().getItemSize(); i++) {
            ids.add(adapter().getItem(i).collBook.getId());
        }
        return ids;
    }

    private View item(int position) {
        // Header rows are the total count minus books and footers. With 2 books, one footer and 6
        // rows in all, headers is 3, so item(0) is adapter position 3.
        int headers = adapter().getItemCount() - adapter().getItemSize() - footers();
        // The holder exists only for a laid-out position, which is why the tests call settle
        // before asking for item views.
        return list().findViewHolderForAdapterPosition(headers + position).itemView;
    }

    private int footers() {
        int count = adapter().getItemCount();
        // A trailing row counts as a footer only if its view type is negative and at least one
        // book is shown. An empty shelf with a single header row therefore gives 0.
        return count > 0 && adapter().getItemViewType(count - 1) < 0 && adapter().getItemSize() > 0 ? 1 : 0;
    }

    /**
     * Looks only at attached children, so a footer is found only after it has been laid out on
     * screen.
     */
    private boolean hasFooter() {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i) instanceof FooterView) {
                return true;
            }
        }
        return false;
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list().getParent();
        // The pull gesture isn't simulated. The layout's private listener is read by reflection
        // and called directly, and then settle runs the refresh work.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // started screen, or null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsTheStoredBooksOrTheEmptyViewWhoseButtonAsksForTheStore() {
        open();
        View empty = activity.findViewById(R.id.book_brief_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no books, the adapter holds only the header row that carries the empty view.
        assertEquals(1, adapter().getItemCount());
        activity.findViewById(R.id.book_shelf_tv_add).performClick();
        settle();
        assertEquals("gotoBookStore", broadcasts.get(0));

        // 1001 is saved first but gets a far-future last-read time, so the check on item(0)
        // expects it to come first.
        CollBookBean readLast = save("1001", null);
        save("1003", null);
        readLast.setLastRead("2099-01-01T00:00:00");
        CollBookManager.getInstance().saveCollBook(readLast);
        // ResetEvent makes the fragment reload the shelf from the store.
        EventBus.getInstance().post(new ResetEvent());
        settle();

        assertEquals(2, adapter().getItemSize());
        assertEquals(View.GONE, empty.getVisibility());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup();
        // In the three-span grid the header at position 0 and the last row take the whole width,
        // while each book takes one cell.
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(3, spans.getSpanSize(adapter().getItemCount() - 1));
        assertEquals("书1001", ((TextView) item(0).findViewById(R.id.book_shelf_item_title)).getText().toString());
    }

    @Test
    public void anEmptyShelfShownBeforeTheHeaderIsMadeShowsTheEmptyView() {
        open();
        BookShelfHeaderView header = new BookShelfHeaderView(activity);
        // showEmpty is called before createView, and the view it creates must still show the empty
        // state.
        header.showEmpty();
        View empty = header.createView(list()).findViewById(R.id.book_brief_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void pullToRefreshLoadsCoinInfoAndBookDetailsAndTakesOfflineBooksOff() throws Exception {
        save("1001", null);
        save("9999", null);
        open();
        assertEquals(1, adapter().getItemSize());
        // The first load takes 9999 off the shelf, which leaves only 1001 shown. It also fills
        // 1001's last chapter from the server's book details and loads the coin text.
        assertFalse(CollBookManager.getInstance().getCollBook("9999").isInShelf());
        assertEquals("第三章 边缘信号", CollBookManager.getInstance().getCollBook("1001").getLastChapter());
        assertTrue(((TextView) activity.findViewById(R.id.read_time_tips_tv)).getText().toString().contains("金币"));

        save("9998", null);
        pullToRefresh();
        assertEquals(2, adapter().getItemSize());
        // Unlike 9999 at the first load, 9998 stays on the list after a refresh. It is marked
        // off-shelf and its item shows the tag.
        assertTrue(CollBookManager.getInstance().getCollBook("9998").isOffShelf());
        assertEquals(View.VISIBLE, item(shownIds().indexOf("9998")).findViewById(R.id.book_shelf_item_tag).getVisibility());
        assertFalse(((SwipeRefreshLayout) list().getParent()).isRefreshing());

        // With the server stopped, the refresh fails: the list keeps its two books, the spinner
        // stops and a tip shows the network error.
        rule.server.stop();
        pullToRefresh();
        assertEquals(2, adapter().getItemSize());
        assertFalse(((SwipeRefreshLayout) list().getParent()).isRefreshing());
        assertEquals("网络连接失败", findTip());
    }

    private String findTip() {
        // Scans the refresh wrapper's direct children for the first visible TextView; returns null
        // when none is visible.
        ViewGroup refresh = activity.findViewById(R.id.book_shelf_rv_content);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View child = refresh.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void mergesTheRemoteShelfAndTakesNewerProgress() throws Exception {
        Users.User user = signIn();
        user.shelf.add("1002");
        user.shelf.add("1003");
        long now = System.currentTimeMillis();
        // The remote progress entries carry chapter, page position, start line and a time of now.
        user.progress.put("1002", new JsonParser().parse("{\"chapter\":2,\"page_pos\":3,\"start_line\":4,\"time\":" + now + "}"));
        user.progress.put("1003", new JsonParser().parse("{\"chapter\":1,\"page_pos\":1,\"start_line\":1,\"time\":" + now + "}"));
        save("1001", null);
        CollBookBean kept = save("1003", "2099-01-01T00:00:00");
        kept.setRecommended(true);
        CollBookManager.getInstance().saveCollBook(kept);
        for (String id : new String[]{"1002", "1003"}) {
            BookRecord record = new BookRecord();
            record.setBookId(id);
            record.setChapter(0);
            CollBookManager.getInstance().saveBookRecord(record);
        }
        // Locally 1002 is off the shelf. The remote shelf lists it, so the merge puts it back,
        // giving three books with 1001.
        save("1002", "2020-01-01T00:00:00").setInShelf(false);
        CollBookManager.getInstance().saveCollBook(CollBookManager.getInstance().getCollBook("1002"));

        open();

        assertEquals(3, adapter().getItemSize());
        assertTrue(CollBookManager.getInstance().getCollBook("1002").isInShelf());
        // The merge also sends the local-only 1001 to the remote shelf.
        assertTrue(user.shelf.contains("1001"));
        // 1002 takes the remote chapter 2 and page 3, while 1003 keeps its local chapter 0 and
        // loses its recommended flag.
        assertEquals(2, CollBookManager.getInstance().getBookRecord("1002").getChapter());
        assertEquals(3, CollBookManager.getInstance().getBookRecord("1002").getPagePos());
        assertEquals(0, CollBookManager.getInstance().getBookRecord("1003").getChapter());
        assertFalse(CollBookManager.getInstance().getCollBook("1003").isRecommended());
    }

    @Test
    public void aFreshShelfGetsTheRecommendedBooksOnce() {
        SharedPrefs.getInstance().putBoolean("request_shelf_recommend", false);
        open();
        // With the flag cleared and the shelf empty, open adds three recommended books.
        assertEquals(3, adapter().getItemSize());
        assertTrue(adapter().getItem(0).collBook.isRecommended());
        controller.pause().stop().destroy();

        CollBookManager.getInstance().clearAll();
        open();
        // The second open has an empty store again but gets no books, so the recommendation is
        // requested only once.
        assertEquals(0, adapter().getItemSize());
    }

    @Test
    public void showsTheStorePromotionUnlessItsBookIsOnTheShelf() {
        // The promoted book is the first of the catalog sorted by "popular"; other is whichever of
        // 1004 and 1005 differs from it.
        String promoted = BookArea.sorted(Catalog.BOOKS, "popular").get(0).id;
        String other = promoted.equals("1004") ? "1005" : "1004";
        save(other, null);
        open();
        // Three non-book rows are shown, and row 1, the promotion, spans the full width and shows
        // the promoted book's title.
        assertEquals(3, adapter().getItemCount() - adapter().getItemSize());
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup().getSpanSize(1));
        assertEquals(Catalog.book(promoted).title,
                ((TextView) activity.findViewById(R.id.promo_book_title)).getText().toString());
        controller.pause().stop().destroy();

        // After the promoted book is put on the shelf, the reopened list is checked for a footer.
        save(promoted, null);
        open();
        assertTrue(hasFooter());
    }

    @Test
    public void opensBooksTheEditScreenAndTheSearch() {
        CollBookBean online = save("1001", null);
        online.setOnline(true);
        // The cover URL contains a space, and it must still reach the web screen's intent inside
        // an encoded query.
        online.setCover("http://127.0.0.1/cover a.png");
        CollBookManager.getInstance().saveCollBook(online);
        CollBookBean operated = save("1002", "2020-01-01T00:00:00");
        operated.setOperated(true);
        CollBookManager.getInstance().saveCollBook(operated);
        BookRecord record = new BookRecord();
        record.setBookId("1002");
        record.setChapterTitle("第二章 剑灵");
        CollBookManager.getInstance().saveBookRecord(record);
        open();

        View recent = activity.findViewById(R.id.recent_book_record_view);
        // The recent-book card shows 1002, the only book with a reading record, and opens it in
        // ReadActivity.
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals("书1002", ((TextView) recent.findViewById(R.id.recent_book_title)).getText().toString());
        recent.performClick();
        assertEquals("com.ll.fishreader.ui.activity.ReadActivity", startedActivity());
        // another book read since: the card shows it and opens it
        BookRecord newer = new BookRecord();
        newer.setBookId("1001");
        newer.setChapterTitle("第三章 归途");
        CollBookManager.getInstance().saveBookRecord(newer);
        // The card updates through the adapter's change notification, with no ResetEvent, and then
        // shows the newer record's book.
        adapter().notifyDataSetChanged();
        settle();
        assertEquals("书1001", ((TextView) recent.findViewById(R.id.recent_book_title)).getText().toString());
        recent.performClick();
        assertEquals("1001", ((CollBookBean) shadowOf(activity).getNextStartedActivity().getParcelableExtra("extra_coll_book")).getId());

        item(shownIds().indexOf("1002")).performClick();
        assertEquals("com.ll.fishreader.ui.activity.ReadActivity", startedActivity());
        // Opening an operated book clears its operated flag in the store.
        assertFalse(CollBookManager.getInstance().getCollBook("1002").isOperated());

        item(shownIds().indexOf("1001")).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().endsWith("FishReaderWebViewActivity"));
        // For an online book the web screen is opened. "%3D" shows the cover is passed as an
        // encoded bookCover parameter.
        assertTrue(web.toUri(0).contains("bookCover%3Dhttp"));

        item(0).performLongClick();
        assertEquals(BookShelfEditActivity.class.getName(), startedActivity());
        activity.findViewById(R.id.search_image).performClick();
        assertTrue(startedActivity().endsWith("SearchActivity"));
    }

    @Test
    public void theEditScreenDeletesBooksFromTheShelfAndTheServer() throws Exception {
        Users.User user = signIn();
        user.shelf.add("1001");
        open();
        assertTrue(hasFooter());

        // The edit screen is built as its own activity. settle lays out only the shelf activity,
        // so its list is measured and laid out by hand before its first holder is clicked.
        FragmentActivity edit = Robolectric.buildActivity(BookShelfEditActivity.class).setup().get();
        RecyclerView books = edit.findViewById(R.id.book_shelf_edit_rv);
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 1920);
        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.findViewById(R.id.book_shelf_edit_delete).performClick();
        settle();

        // Deleting on the edit screen empties the shown shelf, removes the footer and takes 1001
        // off both the local and the remote shelf.
        assertEquals(0, adapter().getItemSize());
        assertFalse(hasFooter());
        assertFalse(CollBookManager.getInstance().getCollBook("1001").isInShelf());
        assertFalse(user.shelf.contains("1001"));
    }

    @Test
    public void theCoinAreaSignsInOrShowsTheCoinDialogAndWelfareSwitchesTab() throws Exception {
        open();
        activity.findViewById(R.id.coin_image).performClick();
        // While signed out, tapping the coin image starts the login screen instead of showing
        // coins.
        assertTrue(startedActivity().contains("Login"));
        activity.findViewById(R.id.welfare_image).performClick();
        settle();
        assertTrue(broadcasts.contains("gotoWelfarePage"));
        controller.pause().stop().destroy();

        // After signing in, the reopened screen shows the welfare tip, and tapping the
        // reading-time text opens the coin dialog.
        signIn();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welfare_tip_view).getVisibility());
        activity.findViewById(R.id.read_time_tips_tv).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("我的金币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fish_coin_dialog_title)).getText().toString());
    }

    @Test
    public void theAnnouncementBarFlipsTheNoticesAndAsksForSignInWhereNeeded() throws Exception {
        open();
        ViewFlipper flipper = activity.findViewById(R.id.book_shelf_viewflipper);
        // One flipper child is made for each notice of the catalog, and the flipper starts
        // flipping on open.
        assertEquals(Catalog.NOTICES.size(), flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_shelf_announcement_ll).getVisibility());
        View first = flipper.getChildAt(0);
        pullToRefresh();
        // A refresh keeps the same child views rather than rebuilding them.
        assertTrue(first == flipper.getChildAt(0));

        // Hiding the tab stops the flipping; showing it again restarts it once the looper has run.
        fragment.setUserVisibleHint(false);
        assertFalse(flipper.isFlipping());
        fragment.setUserVisibleHint(true);
        settle();
        assertTrue(flipper.isFlipping());

        flipper.getChildAt(1).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().contains("Login"));
        // While signed out, the second notice starts the login screen with a jump URL to the
        // welfare page.
        assertTrue(((LoginRequest) login.getParcelableExtra("login_request")).getRouterJumpUrl().contains("page/welfare"));
    }

    @Test
    public void thePushGuideShowsWhileNotificationsAreOffUntilClosed() {
        // Turning notifications off makes the shelf add the push guide to the extension area.
        shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        save("1001", null);
        open();
        ViewGroup extension = activity.findViewById(R.id.extension_view);
        assertEquals(1, extension.getChildCount());

        save("1002", null);
        EventBus.getInstance().post(new ResetEvent());
        settle();
        // A reload keeps a single guide rather than adding another one.
        assertEquals(1, extension.getChildCount());

        extension.findViewById(R.id.extension_close).performClick();
        assertEquals(0, extension.getChildCount());
        // Once closed, the guide doesn't come back on later reloads.
        EventBus.getInstance().post(new ResetEvent());
        settle();
        assertEquals(0, extension.getChildCount());
    }

    @Test
    public void signingInBringsTheRemoteShelfAndSigningOutHidesIt() throws Exception {
        open();
        Users.User user = signIn();
        user.shelf.add("1004");
        LoginStateEvent event = new LoginStateEvent();
        event.setSuccess(true);
        // A successful LoginStateEvent makes the fragment fetch the remote shelf, so only 1004 is
        // shown.
        EventBus.getInstance().post(event);
        settle();
        assertEquals("[1004]", shownIds().toString());

        // Logging out alone, with no event posted, empties the shown list.
        LoginManager.getInstance().logout();
        settle();
        assertEquals(0, adapter().getItemSize());
    }
}
