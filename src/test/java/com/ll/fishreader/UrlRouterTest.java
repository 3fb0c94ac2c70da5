/*
 * Checks UrlRouter.route against a running MainActivity, reading Robolectric's record of started
 * activities, and checks UrlRouter.parseQuery on its own. The first test sends a "function@" route
 * to the store tab and a "webview@" route to the web page activity. It also sends three unknown or
 * malformed routes that must start nothing. The second test checks which query pairs survive and
 * how their values are decoded.
 */
package com.ll.fishreader;

import android.app.Application;
import android.content.Intent;

import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void routesToTheStoreTabAndToWebPagesAndIgnoresWhatItDoesNotKnow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // Selects the main_tab_my tab first, so the bookstore tab seen later comes from the
        // delivered intent and not from the activity's starting state.
        activity.findViewById(com.ll.paofureader.R.id.main_tab_my).performClick();

        // Routed with the application context rather than an activity, so the started intent is
        // read from the application's shadow and must carry FLAG_ACTIVITY_NEW_TASK.
        UrlRouter.route(app, "function@gotoBookStore", null);
        Intent toStore = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toStore.getComponent().getClassName());
        assertTrue((toStore.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The captured intent is not delivered by itself; it is handed back to the same activity
        // through newIntent so that the tab switch can be observed on its pager.
        controller.newIntent(toStore);
        assertEquals(MainActivity.TAB_BOOKSTORE,
                ((android.support.v4.view.ViewPager) activity.findViewById(com.ll.paofureader.R.id.tab_vp)).getCurrentItem());

        UrlRouter.route(activity, "webview@http://127.0.0.1:1/page/welfare", null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(FishReaderWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/page/welfare", web.getStringExtra("url"));

        // Each of these three routes lacks something: the first has an unknown function name, the
        // second has no "function@" prefix, and the third has an empty name after the prefix. None
        // may start an activity on either context.
        UrlRouter.route(activity, "function@gotoNowhere", null);
        UrlRouter.route(activity, "gotoBookStore", null);
        UrlRouter.route(activity, "function@", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void queryKeepsItsGoodPartsAndDecodesValues() {
        // The part before '?' is not a pair, the bare flag has no '=' and is dropped, and %3D
        // decodes to '=' inside the title value, so exactly two entries remain.
        Map<String, String> query = UrlRouter.parseQuery("gotoBookDetail?book_id=1001&flag&title=%E6%98%9F%3D1");
        assertEquals("1001", query.get("book_id"));
        assertEquals("星=1", query.get("title"));
        assertEquals(2, query.size());
    }
}
