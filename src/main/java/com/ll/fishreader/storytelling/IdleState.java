/*
 * Starting state with nothing playing: onEnter launches the operation activity and moves the
 * manager to ActivityBoundState, while onExit finishes the operation activity if it is the one
 * given and calls the manager's stop.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;

import com.ll.fishreader.storytelling.activity.StorytellingOperationActivity;

public class IdleState implements StorytellingState {
    @Override
    public void onEnter(Activity activity) {
        StorytellingOperationActivity.start(activity);
        StorytellingStateManager.getInstance().setState(new ActivityBoundState());
    }

    @Override
    public void onExit(Activity activity) {
        // 退出播放页面并停止播放
        if (activity instanceof StorytellingOperationActivity) {
            activity.finish();
        }
        // stop runs this state's onStop, which does nothing, so the manager stays in IdleState.
        StorytellingStateManager.getInstance().stop();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause(Activity activity) {

    }
}
