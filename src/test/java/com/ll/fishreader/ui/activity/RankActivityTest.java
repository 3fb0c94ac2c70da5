/*
 * Tests the ranking screen, which pages between a male and a female book list and can switch
 * ranking category. open builds the activity with an optional gender extra and runs rule.idle() so
 * both lists are filled from the rule's server. list does not rely on the pager's child order: it
 * picks a list by the prefix of its first book id. ids reads every id the list's RankBookAdapter
 * holds.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    private RankActivity activity;
    private ViewPager pager;

    /**
     * A null gender opens on page 0, and "female" opens on page 1.
     */
    private void open(String gender) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putExtra("gender", gender);
        activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        rule.idle();
        pager = activity.findViewById(R.id.activity_rank_viewpager);
    }

    /** The list of the gender whose book ids start with the prefix ("1" male, "2" female). */
    private RecyclerView list(String prefix) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            // Only the first book is checked, so each list must already hold a book when this
            // runs.
            if (adapter(list).getItem(0).getBookId().startsWith(prefix)) {
                return list;
            }
        }
        throw new AssertionError("no list of " + prefix);
    }

    private static RankActivity.RankBookAdapter adapter(RecyclerView list) {
        return (RankActivity.RankBookAdapter) list.getAdapter();
    }

    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // getItemSize counts the books loaded so far, so a further page shows up here only after
        // it has been fetched.
        for (int i = 0; i < adapter(list).getItemSize(); i++) {
            ids.add(adapter(list).getItem(i).getBookId());
        }
        return ids;
    }

    @Test
    public void showsBothGendersPopularityListsAndPagesToTheEnd() {
        open(null);

        assertEquals(0, pager.getCurrentItem());
        RecyclerView male = list("1");
        // Each list's first page holds five books, in the order the server ranks them.
        assertEquals(Arrays.asList("1002", "1001", "1003", "1006", "1004"), ids(male));
        assertEquals(Arrays.asList("2001", "2002", "2004", "2005", "2003"), ids(list("2")));

        // Scrolling to the last loaded row (index 4) fetches the next page, which adds 1005 as the
        // sixth book.
        male.scrollToPosition(4);
        rule.idle();
        assertEquals(Arrays.asList("1002", "1001", "1003", "1006", "1004", "1005"), ids(male));
    }

    @Test
    public void opensOnTheFemaleListWhichAloneReportsExposures() {
        open("female");

        assertEquals(1, pager.getCurrentItem());
        // Only the list the screen opened on reports exposures, so with "female" only the female
        // adapter has reporting on.
        assertTrue(adapter(list("2")).isReportEnabled());
        assertFalse(adapter(list("1")).isReportEnabled());
    }

    @Test
    public void switchesCategoryAndGenderAndOpensABook() {
        open(null);
        RecyclerView categories = activity.findViewById(R.id.rank_category_rv);

        // The second category must change the top info text and reload the lists, which puts 1003
        // first among the male books.
        categories.getChildAt(1).performClick();
        rule.idle();
        assertEquals("按近7天搜索次数和阅读综合排序", ((TextView) activity.findViewById(R.id.rank_top_info_tv)).getText().toString());
        assertEquals("1003", ids(list("1")).get(0));
        assertEquals("2001", ids(list("2")).get(0));

        // The female title switches the pager to page 1. list("1") still finds the male list by
        // its ids, so the tap below goes to book 1003.
        activity.findViewById(R.id.activity_title_text_female).performClick();
        assertEquals(1, pager.getCurrentItem());

        list("1").getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Tapping a row opens the book detail, with that row's id under extra_key_book_id.
        assertEquals("1003", detail.getStringExtra("extra_key_book_id"));
    }
}
