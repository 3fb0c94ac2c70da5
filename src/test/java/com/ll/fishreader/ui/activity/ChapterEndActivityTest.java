/*
 * Checks the end-of-book screen. ChapterEndActivity.start builds the intent, and that intent is
 * taken back from the application's started-activity queue to build the activity, so the activity
 * gets the same extras the helper writes. After the main looper runs, the test checks the finished
 * status text and the related-books row, and that tapping the first book starts
 * BookDetailActivity.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterEndActivityTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    @Test
    public void theBookEndShowsItsStateAndRelatedBooksThatOpenTheirDetail() {
        ChapterEndActivity.start(RuntimeEnvironment.getApplication(), "1001", true);
        // The helper starts the activity on the application rather than returning an intent, so
        // the intent is fetched from the application's queue of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChapterEndActivity activity = Robolectric.buildActivity(ChapterEndActivity.class, intent).setup().get();
        // The related books arrive after setup, so the main looper runs before the row is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.chapter_end_finished),
                ((TextView) activity.findViewById(R.id.chapter_end_status)).getText().toString());
        ViewGroup books = activity.findViewById(R.id.chapter_end_books);
        assertTrue("related books from the server", books.getChildCount() > 0);
        books.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith("BookDetailActivity"));
    }
}
