/*
 * Holds playback while a floating player window is shown over an ordinary activity. Each callback
 * dismisses and nulls the wrapped popup before acting, so a later callback cannot dismiss the same
 * window twice. onEnter opens the operation activity and moves to ActivityBoundState. onExit swaps
 * in a fresh window built for the newly reported activity, or binds to the operation activity.
 * onStop returns the manager to IdleState.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;
import android.widget.PopupWindow;

import com.ll.fishreader.storytelling.activity.FloatingPlayerWindow;
import com.ll.fishreader.storytelling.activity.StorytellingOperationActivity;

public class PopupState implements StorytellingState {
    private PopupWindow popup;

    public PopupState(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onEnter(Activity activity) {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        StorytellingOperationActivity.start(activity);
        StorytellingStateManager.getInstance().setState(new ActivityBoundState());
    }

    @Override
    public void onExit(Activity activity) {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // 非全屏播放页时显示新的播放浮窗
        if (!(activity instanceof StorytellingOperationActivity)) {
            FloatingPlayerWindow floatingWindow = StorytellingStateManager.getInstance().createFloatingWindow(activity);
            StorytellingStateManager.getInstance().setState(new PopupState(floatingWindow));
        } else {// 全屏播放页不显示播放浮窗
            StorytellingStateManager.getInstance().setState(new ActivityBoundState());
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The state is left unchanged, so the next onExit from the manager builds a new window for
        // the activity that comes forward.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void onStop() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        StorytellingStateManager.getInstance().setState(new IdleState());
    }
}
