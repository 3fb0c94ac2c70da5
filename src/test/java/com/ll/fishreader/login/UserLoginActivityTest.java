/*
 * Drives the SMS login screen end to end against a local StubServer under Robolectric. setUp
 * starts the server and subscribes events to every LoginStateEvent on the EventBus, so each test
 * can check the order and contents of what the screen reports. The tests cover a wrong code
 * followed by the right one together with the follow-up request, skipping the screen when already
 * signed in, leaving with back, the WeChat path, and logout. restart() shows whether a state
 * survives a fresh LoginManager that reads from storage.
 */
package com.ll.fishreader.login;

import android.app.Activity;
import android.content.Intent;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.event.LogoutEvent;
import com.ll.fishreader.login.model.bean.WechatLoginUser;
import com.ll.fishreader.login.model.local.LoginRequest;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.paofureader.R;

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

import static com.ll.fishreader.login.AccountTestSupport.restart;
import static com.ll.fishreader.login.AccountTestSupport.type;
import static com.ll.fishreader.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private static final String MOBILE = "13800000001";
    private final StubServer server = new StubServer();
    /**
     * events is filled in the order the events are posted, so index 0 is the first outcome
     * reported in a test.
     */
    private final List<LoginStateEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start(server);
        EventBus.getInstance().ofType(LoginStateEvent.class).subscribe(events::add);
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop(server);
    }

    @Test
    public void signsInWithTheSmsCodeKeepsTheUserAndCarriesOutTheRequest() throws Exception {
        LoginRequest request = LoginRequest.builder().startActivityClass(FishReaderWebViewActivity.class.getName()).build();
        // The login screen is built from the intent that launchLogin actually started, so the
        // screen sees whatever the launch put into that intent.
        LoginManager.launchLogin(RuntimeEnvironment.getApplication(), request);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), started.getComponent().getClassName());
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, started).setup().get();

        // The first click, made with an empty phone field, expects the toast that asks for a
        // number.
        activity.findViewById(R.id.login_send_code).performClick();
        waitFor(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.login_phone, MOBILE);
        activity.findViewById(R.id.login_send_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code chosen always differs from the one sent: "1111" if the server sent "0000",
        // otherwise "0000".
        type(activity, R.id.login_code, "0000".equals(server.users().lastCode(MOBILE)) ? "1111" : "0000");
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // The wrong code produces the first event, carrying code 1002, and no sign-in.
        assertEquals(1002, events.get(0).getCode());

        type(activity, R.id.login_code, server.users().lastCode(MOBILE));
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn());

        // The second event is the success. The screen then finishes with RESULT_OK and starts the
        // activity named in the request.
        LoginStateEvent success = events.get(1);
        assertTrue(success.isSuccess() && success.isLoggedIn());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(FishReaderWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String uid = LoginManager.getInstance().getUserInfo().getUid();
        // The same uid after a restart shows that the login was stored.
        assertEquals(uid, restart().getUserInfo().getUid());
    }

    @Test
    public void signedInTheLoginScreenIsSkipped() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // While signed out, launchLoginForResult returns false and starts the login screen for
        // result on the caller with request code 7.
        assertFalse(LoginManager.launchLoginForResult(reader, 7));
        assertEquals(7, shadowOf(reader).getNextStartedActivityForResult().requestCode);

        AccountTestSupport.signIn(server, MOBILE);
        // Clears the activity starts recorded so far, so the assertion below reads the start made
        // by launchLogin.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Once signed in, launchLoginForResult returns true, and launchLogin skips the login
        // screen and starts the requested activity directly.
        assertTrue(LoginManager.launchLoginForResult(reader, 7));
        LoginManager.launchLogin(reader, LoginRequest.builder().startActivityClass(FishReaderWebViewActivity.class.getName()).build());
        assertEquals(FishReaderWebViewActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithoutSigningInIsACancel() throws Exception {
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        // Back is pressed without signing in. After the activity finishes, the lifecycle is run
        // through destroy, and an event with CODE_CANCELLED and no success is expected.
        controller.get().onBackPressed();
        waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();

        assertEquals(UserLoginActivity.CODE_CANCELLED, events.get(0).getCode());
        assertFalse(events.get(0).isSuccess());
    }

    @Test
    public void weChatSignInGoesThroughTheAppsOwnCallAndSurvivesARestart() throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // No code is typed on the WeChat path; the click alone is expected to end signed in.
        activity.findViewById(R.id.login_wechat).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn());

        WechatLoginUser user = (WechatLoginUser) restart().getUserInfo();
        assertEquals(1, user.getLocalLoginType());
        // After a restart, the user is expected to come back with login type 1 and an openid made
        // of "wx" followed by the uid.
        assertEquals("wx" + user.getUid(), user.getOpenId());
    }

    @Test
    public void logoutClearsTheUserAndEveryListenerHearsIt() throws Exception {
        AccountTestSupport.signIn(server, MOBILE);
        List<LogoutEvent> logouts = new ArrayList<>();
        EventBus.getInstance().ofType(LogoutEvent.class).subscribe(logouts::add);
        // The events from the sign-in are dropped, so index 0 below is the event from the logout.
        events.clear();

        LoginManager.getInstance().logout();

        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(events.get(0).isLoggedIn());
        assertTrue(logouts.get(0).isSuccess());
        // The restart shows that logout also cleared the stored user.
        assertFalse(restart().isLoggedIn());
    }
}
