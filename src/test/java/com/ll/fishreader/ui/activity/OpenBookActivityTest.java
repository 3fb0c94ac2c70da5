package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenBookActivityTest {

    @Test
    public void theDeepLinkOpensTheKeptBookInTheReader() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        CollBookManager.getInstance().clearAll();
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        book.setTitle("机甲纪元");
        CollBookManager.getInstance().saveCollBook(book);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fishreader://openbook?bookid=1005&addshelf=1"));
        assertEquals(OpenBookActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        OpenBookActivity activity = Robolectric.buildActivity(OpenBookActivity.class, link).setup().get();

        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        CollBookBean opened = read.getParcelableExtra("extra_coll_book");
        assertEquals("1005", opened.getId());
        assertTrue(CollBookManager.getInstance().getCollBook("1005").isInShelf());
        assertTrue(activity.isFinishing());
    }
}
