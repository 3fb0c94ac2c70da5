/*
 * Drives each JavaScript bridge method of FishReaderWebViewActivity end to end. open loads the
 * server's bridge page with the method name and argument in its query, WebPage runs the page's
 * scripts in Rhino, and a tap runs the page's onclick script. The page shows each result as its
 * title, and result reads that title: either ok: or fail: followed by JSON, or a plain value. The
 * tests also check side effects such as started activities, EventBus events, the local and server
 * shelves, the clipboard and recorded report events. tearDown resets PayGateway's paid flag so a
 * payment in one test cannot carry into the next.
 */
package com.ll.fishreader.webview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.login.AccountTestSupport;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.network.main.interceptor.SignatureInterceptor;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.reader.module.event.CouponExchangeEvent;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import standin.PayGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each bridge call as the stand-in server's page makes it from an in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {
    /**
     * Book id that the tests expect the server to serve; tryRead and addBookToShelf use it.
     */
    private static final String BOOK = "1002";
    private final StubServer server = new StubServer();
    private ActivityController<FishReaderWebViewActivity> controller;
    private FishReaderWebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start(server);
    }

    @After
    public void tearDown() throws Exception {
        PayGateway.setPaid(false);
        AccountTestSupport.stop(server);
    }

    /** Opens the bridge page that makes the call. */
    private WebPage open(String name, String arg) throws Exception {
        // Uri.encode keeps reserved and non-ASCII characters of arg intact in the query, such as
        // the @ and slashes of a webview@ route.
        String url = UrlConfig.getServerUrl() + "page/bridge?call=" + name + "&arg=" + Uri.encode(arg);
        controller = Robolectric.buildActivity(FishReaderWebViewActivity.class, new Intent().putExtra("url", url)).setup();
        activity = controller.get();
        WebPage page = new WebPage(((WebViewSimpleFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.web_container)).getWebView());
        // All bridge pages carry this same title, so the check proves the page loaded and its
        // scripts ran before any tap.
        assertEquals("接口测试", page.title);
        return page;
    }

    /** Opens the page and taps its button. */
    private WebPage call(String name, String arg) throws Exception {
        WebPage page = open(name, arg);
        page.click();
        return page;
    }

    /**
     * try-with-resources closes the page after its result is read, exiting its Rhino context.
     */
    private String result(String name, String arg) throws Exception {
        try (WebPage page = open(name, arg)) {
            return page.clickForResult();
        }
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signInStateAndTryLogin() throws Exception {
        // Signed out: hasLogin is false, user info is an empty object, and client info carries an
        // empty sex field.
        assertEquals("false", result("hasLogin", ""));
        assertEquals("{}", result("getCurrentUserInfo", ""));
        assertEquals("ok:{\"sex\":\"\"}", result("getClientInfo", ""));

        try (WebPage page = call("tryLogin", "")) {
            // tryLogin first opens the login screen; the page's title changes only after the
            // sign-in below completes.
            page.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            String own = page.title;
            AccountTestSupport.signIn(server, "13800000005");
            page.waitFor(() -> !own.equals(page.title));
            String uid = LoginManager.getInstance().getUserInfo().getUid();
            // substring(3) drops the ok: prefix, leaving the user JSON whose uid must match the
            // signed-in account.
            assertEquals(uid, new JSONObject(page.title.substring(3)).getString("uid"));
        }
        assertEquals("true", result("hasLogin", ""));
        assertEquals(LoginManager.getInstance().getUserInfo().getUid(), new JSONObject(result("getCurrentUserInfo", "")).getString("uid"));
    }

    @Test
    public void tryReadOpensTheReaderAtTheChapter() throws Exception {
        assertEquals("ok:", result("tryRead", BOOK));

        Intent reader = nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(BOOK, ((CollBookBean) reader.getParcelableExtra("extra_coll_book")).getId());
        // The tryRead call must leave the book's record at chapter 2.
        assertEquals(2, CollBookManager.getInstance().getBookRecord(BOOK).getChapter());
        // An unknown book id answers fail with code 100.
        assertTrue(result("tryRead", "no-such-book").startsWith("fail:{\"code\":\"100\""));
    }

    @Test
    public void addBookToShelfPutsItOnTheLocalAndTheAccountShelf() throws Exception {
        // The account is signed in first, so the added book also goes to the account's shelf on
        // the server.
        AccountTestSupport.signIn(server, "13800000006");
        try (WebPage page = open("addBookToShelf", BOOK)) {
            assertEquals("ok:", page.clickForResult());
            // Waiting for isSynced keeps the server-side shelf check below from running before the
            // sync has finished.
            page.waitFor(() -> CollBookManager.getInstance().getCollBook(BOOK) != null
                    && CollBookManager.getInstance().getCollBook(BOOK).isSynced());
        }

        CollBookBean book = CollBookManager.getInstance().getCollBook(BOOK);
        assertTrue(book.isInShelf());
        assertEquals("cp1", book.getCopyrightCpId());
        assertEquals("op1", book.getOperationCpId());
        String uid = LoginManager.getInstance().getUserInfo().getUid();
        assertTrue(server.users().byKey(uid).shelf.contains(BOOK));
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestSetsThePaymentPaid() throws Exception {
        // Unpaid by default; once setPaid(true) is called, the same pay call answers ok and shows
        // a toast.
        assertEquals("fail:{\"code\":1,\"msg\":\"支付未完成\"}", result("pay", "18"));

        PayGateway.setPaid(true);
        assertEquals("ok:", result("pay", "18"));
        assertEquals("开通会员成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialAuthShareAndClipboard() throws Exception {
        // substring(3) drops ok: and substring(5) drops fail:; platform 1 returns a grant code
        // built from the package name, while platform 9 fails with code -1.
        JSONObject grant = new JSONObject(result("beginSocialAuth", "1").substring(3));
        assertEquals("wx-" + RuntimeEnvironment.getApplication().getPackageName(), grant.getString("result_code"));
        assertEquals(-1, new JSONObject(result("beginSocialAuth", "9").substring(5)).getInt("code"));

        assertEquals("ok:", result("share", "星河"));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        try (WebPage page = call("copyToClipboard", "复制的字")) {
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            // The copy lands asynchronously, so the test waits until the clipboard has a clip.
            page.waitFor(clipboard::hasPrimaryClip);
            assertEquals("复制的字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void rewardsReachThePage() throws Exception {
        try (WebPage page = call("registRewardPlayedCallback", "")) {
            AdFreeRewardEvent played = new AdFreeRewardEvent();
            // An event with reward type 1 and status 2 must reach the page as played_result 1.
            played.setRewardType(1);
            played.setStatus(2);
            EventBus.getInstance().post(played);
            page.waitFor(() -> "ok:{\"played_result\":1}".equals(page.title));
            // The title is cleared and the activity destroyed; the same event posted afterwards
            // must leave the title null, showing the callback ends with the activity.
            page.title = null;
            controller.pause().stop().destroy();
            EventBus.getInstance().post(played);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(null, page.title);
        }

        List<CommonCloudActivityEvent> gifts = new ArrayList<>();
        EventBus.getInstance().ofType(CommonCloudActivityEvent.class).subscribe(gifts::add);
        // Signed out, the permission reward fails with code 401; after sign-in it succeeds and
        // posts a CommonCloudActivityEvent for the new-user gift.
        assertTrue(result("rewardOpenPermission", "").startsWith("fail:{\"code\":401"));
        AccountTestSupport.signIn(server, "13800000007");
        assertTrue(result("rewardOpenPermission", "").startsWith("ok:{\"code\":0,\"msg\":\"领取成功"));
        assertEquals("got_new_user_gift", gifts.get(0).getEventId());
    }

    @Test
    public void pageCallsOnTheApp() throws Exception {
        assertEquals("网页的值", result("sharePref", "网页的值"));
        assertEquals(String.valueOf(NotificationManager.areNotificationsEnabled(activity)), result("notification", ""));
        // The notification call either starts an activity or requests a permission, so the test
        // accepts either one.
        assertTrue(nextStarted() != null || shadowOf(activity).getLastRequestedPermission() != null);

        String page = UrlConfig.getDiscoverUrl();
        // A webview@ route must start, from the application context, an activity whose url extra
        // is the given page.
        try (WebPage router = call("routerJumpTo", "webview@" + page)) {
            router.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(page, nextStarted().getStringExtra("url"));
        }
        try (WebPage opener = call("openWebPage", page)) {
            opener.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(page, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }

        // Only the key names are compared, since the values may differ between the two calls.
        assertEquals(new JSONObject(SignatureInterceptor.getSignatureInfo("a=1")).names().toString(),
                new JSONObject(result("getSignatureInfo", "a=1")).names().toString());
        List<CouponExchangeEvent> coupons = new ArrayList<>();
        EventBus.getInstance().ofType(CouponExchangeEvent.class).subscribe(coupons::add);
        assertEquals("sent", result("coupon", ""));
        assertEquals(1, coupons.size());
        // onEvent gives no result to wait for, so the page is closed right after the tap; its name
        // must then appear among ReportUtils' recent events.
        call("onEvent", "page_event").close();
        assertTrue(ReportUtils.getRecentEvents().toString().contains("page_event"));

        // Once interceptBack has run, back goes to the page and the activity stays open; goBack
        // afterwards must finish it.
        assertEquals("intercepted", result("interceptBack", ""));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        try (WebPage back = call("goBack", "")) {
            back.waitFor(activity::isFinishing);
        }
    }
}
