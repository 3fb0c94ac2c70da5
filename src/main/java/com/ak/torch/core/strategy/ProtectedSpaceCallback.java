/*
 * Handles the answer for a task's protected space, which is requested before the others. A success
 * hands the ad to the task's callback with its cpm scaled by the space's discount, then cancels
 * the task so every later answer is dropped. A failure is first counted through the task's own
 * onRequestFailed, then each other space is requested with the same request, activity and video
 * option, with the task itself as their callback. Both paths lock on the task and return at once
 * if it is already cancelled.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequester;

import java.util.ArrayList;

/**
 * Answer of a task's protected space, which is requested alone: its ad wins the position at once;
 * when it fails, the task's other spaces are requested.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class ProtectedSpaceCallback implements AdRequestCallback {
    // The task that owns the position; it is also the lock for both answers.
    private final StrategyTask task;
    private final AdRequester requester;
    private final AdRequest adRequest;
    private final Activity activity;
    private final TorchVideoOption videoOption;

    ProtectedSpaceCallback(StrategyTask task, AdRequester requester, AdRequest adRequest, Activity activity, TorchVideoOption videoOption) {
        this.task = task;
        this.requester = requester;
        this.adRequest = adRequest;
        this.activity = activity;
        this.videoOption = videoOption;
    }

    @Override
    public void onRequestSuccess(StrategyConfig.AdSpace adSpace, Object ad, int cpm) {
        synchronized (task) {
            if (task.isCancelled()) {
                return;
            }
            Logger.debug("StrategyTask protected success spaceId: " + adSpace.spaceId);
            // The cast truncates the discounted cpm, e.g. cpm 199 with discount 0.5 gives 99.5,
            // reported as 99; cpm 200 with discount 0.8 gives 160.
            task.callback.onRequestSuccess(adSpace, task.new EcpmResult((int) ((double) cpm * adSpace.discount), ad), task.position);
            // Cancelled only after the callback, so no other space's answer can report this
            // position again.
            task.cancel();
        }
    }

    @Override
    public void onRequestFailed(StrategyConfig.AdSpace adSpace, AdRequest request, int code, String error) {
        synchronized (task) {
            if (task.isCancelled()) {
                return;
            }
            Logger.debug("StrategyTask protected failed, request the other spaces");
            // Counted by the task first, so a task with no other space ends here.
            task.onRequestFailed(adSpace, request, code, error);
            // Loops over a copy, so changes to task.spaces made while requesting do not disturb
            // the iteration.
            for (StrategyConfig.AdSpace space : new ArrayList<StrategyConfig.AdSpace>(task.spaces)) {
                // The protected space already failed and is skipped; cancellation is checked on
                // each pass because a request answered on this thread can cancel the task, since
                // the lock is reentrant.
                if (space != task.protectedSpace && !task.isCancelled()) {
                    requester.request(space, adRequest, task, activity, videoOption);
                }
            }
        }
    }
}
