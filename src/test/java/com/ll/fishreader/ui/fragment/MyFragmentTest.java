/*
 * Robolectric tests that host MyFragment in a bare FragmentActivity and check what it shows and
 * which activity each tap starts. setUp starts the local server through AccountTestSupport before
 * the fragment is created, and tearDown stops it after each test. Each test polls with waitFor
 * until the fragment's asynchronous loads have landed, and only then asserts on its views.
 */
package com.ll.fishreader.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.login.AccountTestSupport;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.paofureader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.ll.fishreader.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private final StubServer server = new StubServer();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start(server);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views already sit under
        // android.R.id.content when setUp returns and the tests' findViewById calls can reach
        // them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop(server);
    }

    /**
     * Expects the view with this id to be a TextView; a missing view or another type throws and
     * fails the test.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutItOffersSignInAndListsTheWelfareActivities() throws Exception {
        ViewGroup welfare = activity.findViewById(R.id.my_welfare_list);
        // The welfare list fills in asynchronously; without this wait getChildAt(0) below would
        // return null.
        waitFor(() -> welfare.getChildCount() > 0);
        assertEquals(activity.getString(R.string.my_login), text(R.id.my_user_name));

        // getNextStartedActivity removes each started intent from the shadow's queue, so each
        // check sees only the activity started by the click just before it.
        welfare.getChildAt(0).performClick();
        assertEquals(FishReaderWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_account).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_setting).performClick();
        assertEquals("com.ll.fishreader.ui.activity.MySettingActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignInShowsTheAccountFromTheServer() throws Exception {
        AccountTestSupport.signIn(server, "13800000004");
        // The assertions run only once LoginManager holds the user detail from the server.
        waitFor(() -> LoginManager.getInstance().getUserDetail() != null);

        assertEquals(LoginManager.getInstance().getUserInfo().getNickname(), text(R.id.my_user_name));
        assertEquals(activity.getString(R.string.my_normal_user), text(R.id.my_user_state));
    }
}
