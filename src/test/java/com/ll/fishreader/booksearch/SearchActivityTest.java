/*
 * Opens SearchActivity against the stub store and checks the hot words, an empty search, a keyword
 * search and opening a result, calling rule.idle() after each step that reaches the server. The
 * stub's user records are read to see which keywords the activity reported.
 */
package com.ll.fishreader.booksearch;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.booksearch.activity.SearchActivity;
import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    @Test
    public void showsHotWordsSearchesAKeywordAndOpensAMatch() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        rule.idle();
        LinearLayout hotWords = activity.findViewById(R.id.search_hot_words);
        assertEquals(8, hotWords.getChildCount());
        assertEquals("晚风与你", ((TextView) hotWords.getChildAt(0)).getText().toString());
        RecyclerView results = activity.findViewById(R.id.search_result_rv);

        // Searching with an empty input shows no results and must not record any keyword on the
        // server.
        activity.findViewById(R.id.search_go).performClick();
        rule.idle();
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(rule.server.users().topKeywords().isEmpty());

        ((EditText) activity.findViewById(R.id.search_input)).setText("北川");
        activity.findViewById(R.id.search_go).performClick();
        rule.idle();
        // The keyword is an author name. The test expects two matching books and expects the
        // keyword to be at the top of the server's keyword list.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("北川", rule.server.users().topKeywords().get(0));

        // Tapping the second result row opens the book detail, with 1005 passed as
        // extra_key_book_id.
        results.getChildAt(1).performClick();
        assertEquals("1005", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_book_id"));
    }
}
