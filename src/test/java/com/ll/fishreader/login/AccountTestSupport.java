package com.ll.fishreader.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in tests' common ground: the stand-in server the setting points at, a process start
 * (LoginManager read anew from storage), waiting for Rx work, and a sign-in by SMS code.
 */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    public static void start(StubServer server) throws Exception {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        BookShelfStore.getInstance().init(RuntimeEnvironment.getApplication());
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        restart();
    }

    public static void stop(StubServer server) throws Exception {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
        restart();
    }

    /** As after a restart of the app: the next LoginManager reads what was stored. */
    public static LoginManager restart() throws Exception {
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return LoginManager.getInstance();
    }

    /** Runs the main looper until the condition holds (Rx work on io threads ends there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in on the login screen with the code the server sends to the number. */
    public static UserLoginActivity signIn(StubServer server, String mobile) throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(activity, R.id.login_phone, mobile);
        activity.findViewById(R.id.login_send_code).performClick();
        waitFor(() -> server.users().lastCode(mobile) != null);
        type(activity, R.id.login_code, server.users().lastCode(mobile));
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        return activity;
    }
}
