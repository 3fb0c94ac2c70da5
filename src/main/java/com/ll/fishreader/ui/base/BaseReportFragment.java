/*
 * Reports a fragment page through ReportUtils from a single check, updateShown, run on every
 * resume, pause and visibility change. The page counts as shown only while it is both resumed and
 * visible to the user, and a report goes out only when that state flips: a "_show" when it turns
 * on and a "_time" with the elapsed seconds when it turns off.
 */
package com.ll.fishreader.ui.base;

import android.support.v4.app.Fragment;

import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * Reports the page like BaseReportActivity, counting the time it is both resumed and the visible
 * page of its pager.
 */
public abstract class BaseReportFragment extends Fragment {
    private long shownAt;
    private boolean shown;

    protected abstract int getLayoutId();

    protected String getCurPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown();
    }

    private void updateShown() {
        boolean nowShown = isResumed() && getUserVisibleHint();
        // Without a context the check returns before shown is updated, so the pending change is
        // reported at the next call that has one.
        if (nowShown == shown || getContext() == null) {
            return;
        }
        shown = nowShown;
        if (shown) {
            shownAt = System.currentTimeMillis();
            ReportUtils.count(getContext(), getCurPageName() + "_show");
        } else {
            HashMap<String, String> attrs = new HashMap<>();
            // Whole seconds, truncated: a page shown for 2999 ms reports a duration of 2.
            attrs.put("duration", String.valueOf((System.currentTimeMillis() - shownAt) / 1000));
            ReportUtils.count(getContext(), getCurPageName() + "_time", attrs);
        }
    }
}
