/*
 * Callbacks each playback state implements; StorytellingStateManager forwards play, stop and
 * activity events to the current one.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;

/**
 * 状态管理接口
 *
 */
public interface StorytellingState {

    /**
     * 进入对应状态
     */
    void onEnter(Activity activity);

    /**
     * 退出到前个状态
     */
    void onExit(Activity activity);

    /**
     * 停止，进入IdleState
     */
    void onStop();

    /**
     * Called by the manager when an activity leaves.
     */
    void onPause(Activity activity);
}
