package com.ll.fishreader.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenBookActivityTest {
    @Rule
    public final StoreTestRule store = new StoreTestRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearBooks() {
        CollBookManager.getInstance().clearAll();
    }

    private OpenBookActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving before building makes the test fail if the manifest stops routing this link to
        // OpenBookActivity.
        assertEquals(OpenBookActivity.class.getName(), app.getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(OpenBookActivity.class, intent).setup().get();
    }

    private static CollBookBean readerBook(Intent read) {
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        return read.getParcelableExtra("extra_coll_book");
    }

    @Test
    public void theDeepLinkOpensTheKeptBookInTheReaderAndAddshelfPutsItOnTheShelf() {
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        book.setTitle("机甲纪元");
        CollBookManager.getInstance().saveCollBook(book);

        OpenBookActivity activity = open("fishreader://openbook?bookid=1005&addshelf=0");
        assertEquals("1005", readerBook(shadowOf(activity).getNextStartedActivity()).getId());
        // With addshelf=0, the kept book stays off the shelf and the activity closes once the
        // reader has started.
        assertFalse(CollBookManager.getInstance().getCollBook("1005").isInShelf());
        assertTrue(activity.isFinishing());

        activity = open("fishreader://openbook?bookid=1005&addshelf=1");
        store.idle();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals("1005", readerBook(read).getId());
        // With addshelf=1, the book is put on the shelf and the reader is told it is collected.
        assertTrue(read.getBooleanExtra("extra_is_collected", false));
        assertTrue(CollBookManager.getInstance().getCollBook("1005").isInShelf());
    }

    @Test
    public void aBookNotKeptIsFetchedAndPutOnTheShelf() {
        // Book 1002 was never saved, so its details come from the server before the reader starts.
        // This time the started intent is read from the application's queue.
        open("fishreader://openbook?bookid=1002&addshelf=1");
        store.idle();

        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals("1002", readerBook(read).getId());
        assertTrue(read.getBooleanExtra("extra_is_collected", false));
        assertTrue(CollBookManager.getInstance().getCollBook("1002").isInShelf());
    }
}
