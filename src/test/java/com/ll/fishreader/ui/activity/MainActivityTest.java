/*
 * Drives MainActivity through launch, back press and tab switching. launch builds and sets up a
 * new activity and runs the main looper. The static helpers read the pager's current item, whether
 * a tab label shows the pressed colour, and a pager page found by its fragment tag. Books saved
 * through CollBookManager stay saved across launches within a test, which is how the start tab and
 * the first-run dialog are checked, so clearBooks empties the store after each test.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.ui.dialog.BottomPopupDialog;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.FishReaderWebViewFragment;
import com.ll.paofureader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    @After
    public void clearBooks() {
        // Without this, a shelf book saved by one test would make the next test's activity open on
        // the shelf tab.
        CollBookManager.getInstance().clearAll();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int currentTab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.tab_vp)).getCurrentItem();
    }

    /** The pager's page of a tab (the fragment manager lists pages in the order they were made). */
    static android.support.v4.app.Fragment page(MainActivity activity, int tab) {
        // The tag follows the android:switcher:<pager id>:<position> form the pager adapter gives
        // its pages, so a page is found without touching the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_vp + ":" + tab);
    }

    private static boolean tabLit(MainActivity activity, int id) {
        // A tab counts as selected only when its label's current text colour equals
        // tab_text_pressed.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor()
                == activity.getResources().getColor(R.color.tab_text_pressed);
    }

    @Test
    public void opensOnTheStoreAndOnTheShelfOnceABookIsOnIt() {
        MainActivity first = launch();
        assertEquals(MainActivity.TAB_BOOKSTORE, currentTab(first));
        assertTrue(tabLit(first, R.id.main_tab_book_store));
        assertTrue(page(first, MainActivity.TAB_BOOKSTORE) instanceof BookStoreFragment);

        // Saving a book marked in-shelf must make the next launch open on the shelf tab instead of
        // the store.
        CollBookBean book = new CollBookBean();
        book.setBookId("1001");
        book.setTitle("星河尽头");
        book.setInShelf(true);
        CollBookManager.getInstance().saveCollBook(book);

        MainActivity next = launch();
        assertEquals(MainActivity.TAB_BOOKSHELF, currentTab(next));
        assertTrue(tabLit(next, R.id.main_tab_book_shelf));
    }

    @Test
    public void theFirstRunFindsTheCarriedBooksAndBackOffersThemForTheShelf() {
        MainActivity activity = launch();
        // On the first run, back shows adBookShelfDialog. Confirming it must mark books 1001 and
        // 1003 for auto update.
        activity.onBackPressed();
        idle();
        BottomPopupDialog dialog = (BottomPopupDialog) activity.getSupportFragmentManager().findFragmentByTag("adBookShelfDialog");
        dialog.getView().findViewById(R.id.core_dialog_positive).performClick();
        idle();
        assertTrue(CollBookManager.getInstance().getCollBook("1001").isAutoUpdate());
        assertTrue(CollBookManager.getInstance().getCollBook("1003").isAutoUpdate());

        // A second launch within the same test is no longer the first run, so back must not show
        // the dialog again.
        MainActivity again = launch();
        again.onBackPressed();
        idle();
        assertNull("asked on the first run only", again.getSupportFragmentManager().findFragmentByTag("adBookShelfDialog"));
    }

    @Test
    public void switchesTabsByTapAndByLocalBroadcast() {
        MainActivity activity = launch();

        activity.findViewById(R.id.main_tab_my).performClick();
        idle();
        assertEquals(MainActivity.TAB_MY, currentTab(activity));
        assertTrue(tabLit(activity, R.id.main_tab_my));

        activity.findViewById(R.id.main_tab_book_find).performClick();
        idle();
        assertEquals(MainActivity.TAB_FIND, currentTab(activity));
        FishReaderWebViewFragment find = (FishReaderWebViewFragment) page(activity, MainActivity.TAB_FIND);
        // The find tab's page must load UrlConfig.getFindUrl() into its WebView.
        assertEquals(UrlConfig.getFindUrl(), shadowOf(find.getWebView()).getLastLoadedUrl());

        // Local broadcasts with the actions gotoBookShelf and gotoWelfarePage switch the pager
        // without any tap.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("gotoBookShelf"));
        idle();
        assertEquals(MainActivity.TAB_BOOKSHELF, currentTab(activity));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("gotoWelfarePage"));
        idle();
        assertEquals(MainActivity.TAB_WELFARE, currentTab(activity));
    }
}
