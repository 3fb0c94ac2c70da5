/*
 * Pay listener that, after a successful payment, starts storytelling playback for the activity's
 * book from the page view's current chapter. It uses the page view's chapter list and the source
 * last recorded by onChaptersLoaded. A failed payment, or a page view with no chapter list yet,
 * does nothing.
 */
package com.ll.fishreader.ui.activity;

import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.storytelling.StorytellingStateManager;
import com.ll.fishreader.widget.page.TxtChapter;

import java.util.List;

class ReadPayCallback implements PayDialog.PayListener {
    final ReadActivity activity;

    ReadPayCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayResult(boolean success) {
        if (success) {
            List<TxtChapter> chapters = activity.mPvPage.getTxtChapters();
            if (chapters != null) {
                StorytellingStateManager.getInstance().play(activity, activity.mCollBook,
                        activity.mPvPage.getCurChapterIndex(), chapters, activity.mCurrentSource,
                        true);
            }
        }
    }
}
