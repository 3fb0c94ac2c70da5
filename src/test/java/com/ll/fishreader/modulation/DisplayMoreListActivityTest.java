/*
 * Tests both ways of opening DisplayMoreListActivity: with a card id whose books come from the
 * server set up by StoreTestRule, and with a list of books handed in. Each test calls a static
 * start method on the application. open() then takes the recorded intent, builds the activity from
 * it, and idles the rule so that the loaded data reaches the adapter.
 */
package com.ll.fishreader.modulation;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.widget.common.book.BookRowAdapter;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayMoreListActivityTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    private DisplayMoreListActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DisplayMoreListActivity activity = Robolectric.buildActivity(DisplayMoreListActivity.class, intent).setup().get();
        // Without this idle, the rows loaded after setup would not be in the adapter yet when the
        // test asserts.
        rule.idle();
        return activity;
    }

    private static BookRowAdapter<BookDetailBean> adapter(DisplayMoreListActivity activity) {
        return (BookRowAdapter<BookDetailBean>) ((RecyclerView) activity.findViewById(R.id.display_more_rv)).getAdapter();
    }

    @Test
    public void listsTheServersBooksOfTheCardAndOpensOne() {
        DisplayMoreListActivity.startActivity(RuntimeEnvironment.getApplication(), "c2", "more");
        DisplayMoreListActivity activity = open();

        // For a server card, the title shown comes from the server's card "c2", not from the
        // "more" argument.
        assertEquals("女生热读", ((TextView) activity.findViewById(R.id.store_title)).getText().toString());
        BookRowAdapter<BookDetailBean> adapter = adapter(activity);
        assertEquals(4, adapter.getItemSize());
        // Rows follow the server's order: 2002 comes first, and the second row holds 2001.
        assertEquals("2002", adapter.getItem(0).getId());

        ((RecyclerView) activity.findViewById(R.id.display_more_rv)).getChildAt(1).performClick();
        // Clicking the second row is expected to start a screen with that row's book id in
        // extra_key_book_id.
        assertEquals("2001", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_book_id"));
    }

    @Test
    public void listsTheBooksHandedIn() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes used here.
        ArrayList<BookDetailBean> books = new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{book_id:'7', title:'A'}", BookDetailBean.class),
                new Gson().fromJson("{book_id:'8', title:'B'}", BookDetailBean.class)));
        DisplayMoreListActivity.startActivityWithLocalData(RuntimeEnvironment.getApplication(), books, "local");
        DisplayMoreListActivity activity = open();

        // When books are handed in, the title passed in is shown as it stands.
        assertEquals("local", ((TextView) activity.findViewById(R.id.store_title)).getText().toString());
        assertEquals("8", adapter(activity).getItem(1).getId());
    }
}
