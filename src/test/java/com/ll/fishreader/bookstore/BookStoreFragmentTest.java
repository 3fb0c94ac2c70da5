/*
 * Hosts BookStoreFragment in a bare FragmentActivity against the stub store and inspects its
 * ViewPager of channel pages; each page is a RecyclerView backed by a TemplateAdapter of cards.
 * startStore commits the fragment synchronously and idles the rule, so the tab menu and the first
 * page are loaded before any check. The tests cover the tabs and float widget, loading more cards
 * on scroll, and the books on channel and template pages. They also cover recovery from a failed
 * menu load, the initial channel taken from the stored gender, book and more clicks, and a popup
 * raised through the EventBus.
 */
package com.ll.fishreader.bookstore;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7121;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard8000;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard8001;
import com.ll.fishreader.modulation.protocol.impl.TemplateItem710800;
import com.ll.fishreader.modulation.view.TemplateAdapter;
import com.ll.fishreader.ui.activity.RankActivity;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.widget.common.book.CommonBookItemHorizontal;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    private FragmentActivity activity;
    private BookStoreFragment fragment;
    private ViewPager pager;

    private void startStore() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new BookStoreFragment();
        // commitNow attaches the fragment before returning, so its view exists for the lookups
        // that follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        rule.idle();
        pager = fragment.getView().findViewById(R.id.book_store_vp);
    }

    /** The cards of the built pages, each page's books' ids. */
    private List<List<String>> pagesBookIds() {
        // Walks only the pager's built children, not every tab. It gathers ids from
        // TemplateItem710800 items nested inside each card and skips other item types.
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> ids = new ArrayList<>();
            for (TemplateBase card : adapter(i).getItems()) {
                for (TemplateBase item : card.getItems()) {
                    if (item instanceof TemplateItem710800) {
                        ids.add(((TemplateItem710800) item).getBookDetailBean().getId());
                    }
                }
            }
            pages.add(ids);
        }
        return pages;
    }

    private TemplateAdapter adapter(int child) {
        // Assumes each pager child is a RecyclerView with a TemplateAdapter. The child index
        // follows the pager's child order, which need not match the tab position.
        return (TemplateAdapter) ((RecyclerView) pager.getChildAt(child)).getAdapter();
    }

    @Test
    public void loadsTheTabsAndTheActivityPageWithItsFloatWidget() {
        startStore();

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        List<TemplateBase> cards = adapter(0).getItems();
        // The first page's initial load yields five cards, the first a TemplateCard8001 and the
        // last a TemplateCard8000.
        assertEquals(5, cards.size());
        assertTrue(cards.get(0) instanceof TemplateCard8001);
        assertTrue(cards.get(4) instanceof TemplateCard8000);
        TextView floatWidget = fragment.getView().findViewById(R.id.book_store_float);
        assertEquals(View.VISIBLE, floatWidget.getVisibility());
        assertEquals("排行榜", floatWidget.getText().toString());

        floatWidget.performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPart() {
        startStore();
        RecyclerView list = (RecyclerView) pager.getChildAt(0);

        // Scrolling to the fifth card, the last one loaded, is expected to fetch the next part.
        // After idling, the list holds ten cards and the last is a TemplateCard7121.
        list.scrollToPosition(4);
        rule.idle();

        List<TemplateBase> cards = adapter(0).getItems();
        assertEquals(10, cards.size());
        assertTrue(cards.get(9) instanceof TemplateCard7121);
    }

    @Test
    public void channelAndTemplatePagesShowTheirBooks() {
        startStore();

        pager.setCurrentItem(1);
        rule.idle();
        // contains is used because the pager keeps neighbouring pages built, so which child holds
        // tab 1 is not fixed.
        assertTrue(pagesBookIds().contains(Arrays.asList("1002", "1001", "1003", "1006")));

        pager.setCurrentItem(3);
        rule.idle();
        // only finished books: 1001 and 1003 of the first card are left out
        assertTrue(pagesBookIds().stream().anyMatch(ids -> ids.size() > 2
                && ids.subList(0, 3).equals(Arrays.asList("1002", "1006", "2002"))));
    }

    @Test
    public void aFailedMenuShowsTheEmptyViewAndATapLoadsItAgain() throws Exception {
        // The server is stopped before the fragment starts, so the menu request fails. Restarting
        // on the same rule.port lets the URL the fragment already uses reach it again.
        rule.server.stop();
        startStore();
        TextView empty = fragment.getView().findViewById(R.id.book_store_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        rule.server.start(rule.port);
        empty.performClick();
        rule.idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void opensOnTheChosenGendersChannel() {
        // A stored sex value of 2 is expected to open the store on pager item 2.
        SharedPrefs.getInstance().putString("sex", "2");
        startStore();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aBookOpensItsDetailAndMoreOpensTheCardsList() {
        startStore();
        // getChildAt(0) is the first card view on screen; findRow searches it for the first
        // horizontal book row.
        View card = ((RecyclerView) pager.getChildAt(0)).getChildAt(0);

        findRow(card).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ll.fishreader.bookdetail.activity.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("extra_key_book_id"));

        card.findViewById(R.id.card_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The more button passes the card's source, c1, to the list it opens.
        assertEquals("c1", more.getStringExtra("extra_source"));
    }

    /**
     * Depth-first search that returns the first CommonBookItemHorizontal in the subtree, or null
     * when there is none.
     */
    private static CommonBookItemHorizontal findRow(View view) {
        if (view instanceof CommonBookItemHorizontal) {
            return (CommonBookItemHorizontal) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CommonBookItemHorizontal row = findRow(((android.view.ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void theNewUserGiftEventShowsItsPopup() {
        startStore();
        // Gson's fromJson parses leniently, so the unquoted keys and single-quoted strings are
        // accepted.
        NewUserReadGiftActivity gift = new Gson().fromJson("{book_id:'2001', title:'新人福利', desc:'读10分钟'}",
                NewUserReadGiftActivity.class);

        // The popup is raised only through the show_new_user_read_gift event on the EventBus;
        // idling lets the handler run before the latest dialog is read.
        EventBus.getInstance().post(new CommonCloudActivityEvent("show_new_user_read_gift", gift));
        rule.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
