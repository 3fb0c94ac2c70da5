/*
 * Boots the real App class under Robolectric against a StubServer and checks how it starts. The
 * server starts in @BeforeClass and its URL goes into a system property, so the app's onCreate
 * already talks to it. @AfterClass stops the server and clears the property. One test checks the
 * main-process init: the started service, the date-change receiver and the config loaded from the
 * server. The other checks that starts of TTDelegateActivity with type 2 are dropped.
 */
package com.ll.fishreader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.cache.ConfigCache;
import com.ll.fishreader.config.manager.ConfigManager;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ss.android.downloadlib.activity.TTDelegateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.NewInstall.class)
public class AppTest {
    private static final StubServer server = new StubServer();

    /** The app just installed (Robolectric's package has no install time of its own). */
    public static class NewInstall extends App {
        @Override
        public void onCreate() {
            // Set before super.onCreate so that the app's start reads a first-install time of now.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).firstInstallTime = System.currentTimeMillis();
            super.onCreate();
        }
    }

    /** Runs before the application is created, so its start already reaches the stand-in server. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Test
    public void startRunsTheMainProcessInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, AppUtils.getContext());

        // The first service the app started during onCreate is expected to be ActiveService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ActiveService.class.getName(), service.getComponent().getClassName());
        boolean dateChange = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            dateChange |= wrapper.getIntentFilter().hasAction(Intent.ACTION_DATE_CHANGED);
        }
        assertTrue(dateChange);

        // Polls at most 50 times, 100 ms apart (about 5 s), until both the config and the
        // "new_user_gift" activity are there. Each round idles the main looper so that callbacks
        // posted by background loads can run.
        for (int i = 0; i < 50 && (ConfigCache.getInstance().getConfig() == null
                || ConfigManager.getInstance().getActivity("new_user_gift") == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ConfigCache.getInstance().getConfig().getFlowConfig());
        assertNotNull(ConfigManager.getInstance().getDueActivity("new_user_gift"));
    }

    @Test
    public void dropsTheAdDelegateStartOfTypeTwo() {
        Application app = RuntimeEnvironment.getApplication();
        Intent delegate = new Intent(app, TTDelegateActivity.class).putExtra("type", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(delegate);
        // The type-2 start never reaches the started-activity queue, and the same Intent object
        // has its type extra rewritten to -1.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, delegate.getIntExtra("type", 0));

        app.startActivity(new Intent(app, TTDelegateActivity.class).putExtra("type", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // A type-1 start goes through, so only type 2 is dropped.
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
