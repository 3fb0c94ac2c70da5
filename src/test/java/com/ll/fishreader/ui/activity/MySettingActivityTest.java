/*
 * Tests the settings screen against a StubServer started for each test on a free port. Its address
 * reaches the app through the UrlConfig.SERVER_PROPERTY system property. Results that arrive after
 * background work are checked with LocalClock.await, which setUp enables through
 * LocalClock.config. The tests cover the cache size and its clearing, the update check against
 * three server states, the desktop notice switch, and logout after a confirm dialog.
 */
package com.ll.fishreader.ui.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ll.fishreader.broadcast.LocalClock;
import com.ll.fishreader.broadcast.notice.NoticePolicy;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.ui.dialog.ActionDialog;
import com.ll.fishreader.update.UpdateDialogFragment;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;
import server.area.UpdateArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    private final StubServer server = new StubServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // start(0) returns the port it bound, and that port goes into the server URL. This has to
        // happen before any activity reads UrlConfig.
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        LocalClock.config("{\"enabled\":true}");
    }

    @After
    public void tearDown() {
        server.stop();
        // The server's release is put back to 10907 / 1.9.7, the release the first update check
        // expects, so the next test starts from the same state.
        UpdateArea.release(10907, "1.9.7", false);
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private MySettingActivity open() {
        return Robolectric.buildActivity(MySettingActivity.class).setup().get();
    }

    private static String tip(MySettingActivity activity, int item) {
        return ((TextView) activity.findViewById(item).findViewById(R.id.common_setting_item_tips)).getText().toString();
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        // A 2048-byte chapter file makes the cache tip read 2.00KB (2048 / 1024 = 2, shown with
        // two decimals). Clearing the cache must bring the tip to 0B.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getCacheDir("chapters"), "1.txt"))) {
            out.write(new byte[2048]);
        }
        MySettingActivity activity = open();
        assertEquals("2.00KB", tip(activity, R.id.my_setting_clear_cache));
        assertEquals(View.GONE, activity.findViewById(R.id.my_setting_storytelling_sdk).getVisibility());
        // With no user signed in, the logout row is INVISIBLE rather than GONE, and the
        // storytelling SDK row is GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.my_setting_logout).getVisibility());

        activity.findViewById(R.id.my_setting_clear_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LocalClock.await(() -> "0B".equals(tip(activity, R.id.my_setting_clear_cache))));
    }

    @Test
    public void checksForAnUpdateAgainstTheServer() throws Exception {
        MySettingActivity activity = open();
        activity.findViewById(R.id.my_setting_check_update).performClick();
        // The first check finds release 1.9.7. It shows up as an UpdateDialogFragment whose
        // new_version argument carries that version.
        assertTrue(LocalClock.await(() -> activity.getSupportFragmentManager().getFragments().size() > 0));
        Fragment dialog = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof UpdateDialogFragment);
        assertEquals("1.9.7", dialog.getArguments().getString("new_version"));

        // After the server's release is lowered to 10906 / 1.9.6, the check must end in the
        // already-latest toast. With the server stopped, it must end in the connect-error toast.
        UpdateArea.release(10906, "1.9.6", false);
        activity.findViewById(R.id.my_setting_check_update).performClick();
        assertTrue(LocalClock.await(() -> app.getString(R.string.update_toast_alreadylastversion).equals(ShadowToast.getTextOfLatestToast())));

        server.stop();
        activity.findViewById(R.id.my_setting_check_update).performClick();
        assertTrue(LocalClock.await(() -> app.getString(R.string.update_toast_connect_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theDesktopSwitchIsSavedWhereNoticePolicyReadsIt() {
        MySettingActivity activity = open();
        CompoundButton toggle = activity.findViewById(R.id.my_setting_desktop_info_read).findViewById(R.id.common_setting_item_toggle);
        assertTrue(toggle.isChecked());
        // The toggle is pressed before the click, as under a finger. The off value must land in
        // NoticePolicy's own preference file, where a missing value reads as true.
        toggle.setPressed(true);
        toggle.performClick();
        assertFalse(SharedPrefs.getInstance().getBoolean(NoticePolicy.PREF_NAME, NoticePolicy.KEY_DESKTOP_INFO_READ, true));
    }

    @Test
    public void logsOutAfterTheConfirmDialog() {
        // A LoginUserBean is set before opening so the screen starts signed in. Confirming the
        // ActionDialog must sign out and finish the screen.
        LoginManager.getInstance().setUserInfo(new LoginUserBean());
        MySettingActivity activity = open();
        activity.findViewById(R.id.my_setting_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActionDialog dialog = (ActionDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.core_dialog_positive).performClick();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
