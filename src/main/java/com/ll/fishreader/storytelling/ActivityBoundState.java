/*
 * Holds playback while the full-screen operation activity is in use; its onEnter does nothing.
 * When the manager reports another activity (onActivityEnter calls onExit here), a floating player
 * window is created and the manager moves to PopupState. When the operation activity itself is
 * reported, it is remembered so onStop can finish it after moving to IdleState.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;

import com.ll.fishreader.storytelling.activity.FloatingPlayerWindow;
import com.ll.fishreader.storytelling.activity.StorytellingOperationActivity;

public class ActivityBoundState implements StorytellingState {

    /**
     * Set by onExit only for the operation activity; onStop finishes it and clears it.
     */
    private Activity activity;

    @Override
    public void onEnter(Activity activity) {
    }

    @Override
    public void onExit(Activity activity) {
        if (!(activity instanceof StorytellingOperationActivity)) {
            FloatingPlayerWindow floatingWindow = StorytellingStateManager.getInstance().createFloatingWindow(activity);
            StorytellingStateManager.getInstance().setState(new PopupState(floatingWindow));
        } else {
            this.activity = activity;
        }
    }

    @Override
    public void onStop() {
        StorytellingStateManager.getInstance().setState(new IdleState());
        if (activity == null) {
            return;
        }
        activity.finish();
        activity = null;
    }

    @Override
    public void onPause(Activity activity) {

    }
}
