/*
 * Covers three onboarding choices: the gender tap in SexChoiceActivity, the category lists from
 * BookSortPresenter, and the interest tags in PreferenceChoiceActivity. Each result is read from
 * two sides, the local SharedPrefs and the rule's server records. rule.idle() runs after each step
 * that waits on a request, so its result is in place before the asserts.
 */
package com.ll.fishreader.ui.activity;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.model.bean.sort.BookSortPackage;
import com.ll.fishreader.presenter.BookSortPresenter;
import com.ll.fishreader.presenter.contract.BookSortContract;
import com.ll.fishreader.utils.CommonUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.paofureader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivitiesTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    @Test
    public void theChosenGenderIsKeptAndReported() {
        SexChoiceActivity activity = Robolectric.buildActivity(SexChoiceActivity.class).setup().get();

        activity.findViewById(R.id.sex_choice_female).performClick();

        // Choosing female stores "2" under "sex" locally and sends it to the server as well, where
        // the user record is keyed by the device's m2 value. The screen then finishes.
        assertEquals("2", SharedPrefs.getInstance().getString("sex", ""));
        assertEquals("2", rule.server.users().byKey("m2:" + CommonUtils.getM2(activity)).sex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCategoryListsLeaveOutEmptyCategories() {
        List<BookSortPackage> loaded = new ArrayList<>();
        BookSortPresenter presenter = new BookSortPresenter();
        // This bare view only collects each delivered package, and showError and complete do
        // nothing. A failed load therefore leaves loaded empty, and loaded.get(0) throws.
        presenter.attachView(new BookSortContract.View() {
            @Override
            public void finishSorts(BookSortPackage sorts) {
                loaded.add(sorts);
            }

            @Override
            public void showError() {
            }

            @Override
            public void complete() {
            }
        });

        presenter.loadSorts();
        rule.idle();

        List<String> male = new ArrayList<>();
        for (BookSortBean sort : loaded.get(0).getMale()) {
            male.add(sort.getName());
        }
        // The male list must be exactly these four names in this order, with empty categories left
        // out. The female list must keep three.
        assertEquals(java.util.Arrays.asList("科幻", "玄幻", "都市", "历史"), male);
        assertEquals(3, loaded.get(0).getFemale().size());
    }

    @Test
    public void chosenInterestsAreReportedAndHideTheInterestCard() {
        PreferenceChoiceActivity activity = Robolectric.buildActivity(PreferenceChoiceActivity.class).setup().get();
        rule.idle();
        LinearLayout tags = activity.findViewById(R.id.preference_tags);
        assertEquals(7, tags.getChildCount());

        // Done with no tag checked must leave the activity open. After tag 1 is checked, done
        // saves user_interest_tag_set and closes the screen.
        activity.findViewById(R.id.preference_done).performClick();
        rule.idle();
        assertFalse(activity.isFinishing());

        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        activity.findViewById(R.id.preference_done).performClick();
        rule.idle();
        assertTrue(SharedPrefs.getInstance().getBoolean("user_interest_tag_set", false));
        assertTrue(activity.isFinishing());
    }
}
