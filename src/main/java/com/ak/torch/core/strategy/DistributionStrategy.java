/*
 * Runs one ad load across the spaces of a loaded strategy and reports a single success or failure
 * to the caller's AdLoadListener. request() starts a StrategyLoader, and its StrategyLoadCallback
 * fills strategyResult and then calls handleStrategy(). handleStrategy() groups the supported
 * spaces by position and posts one StrategyRunnable per position on the main-thread handler, each
 * starting after the summed timeouts of the positions before it. Each runnable runs a StrategyTask
 * that reports back through onRequestSuccess/onRequestFailed, a TimeoutTask forces the started
 * tasks to settle, and finishCount reaching taskCount triggers finish(). With no supported space,
 * one fallback request goes through MaxStrategyCallback instead.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.base.strategy.StrategyLoader;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.report.AdReporter;
import com.ak.torch.core.request.AdLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 策略管理类
 */

public final class DistributionStrategy<T> implements StrategyCallback {
    /**
     * Set by request() and cleared only by callSuccess/callFail, so a second request() returns
     * false until the current one has reported.
     */
    private boolean isRequesting = false;
    private AdRequest adRequest;
    private Activity activity;
    private TorchVideoOption videoOption;
    private AdLoadListener listener;

    private TimeoutTask timeoutTask;
    private StringBuilder errorBuilder;
    /**
     * 一个位置对应多个广告位
     */
    private TreeMap<Integer, ArrayList<StrategyConfig.AdSpace>> spaceMap = new TreeMap<>();
    /**
     * 如果一个位置对应的广告请求有多个返回，则将返回cpm最大的值保存起来
     */
    private HashMap<Integer, StrategyTask.EcpmResult> resultMap = new HashMap<>();
    /**
     * Per position, the largest timeout among its spaces; used as the gap before the next position
     * is posted.
     */
    private HashMap<Integer, Integer> timeoutMap = new HashMap<>();
    /**
     * Runnables posted but not yet run; run() moves each one to finishedTasks, and clearTasks()
     * removes those still here from the handler.
     */
    private LinkedList<StrategyRunnable> runningTasks = new LinkedList<>();
    /**
     * Runnables that have already started a StrategyTask; onTimeout() asks their tasks for a
     * result.
     */
    private LinkedList<StrategyRunnable> finishedTasks = new LinkedList<>();
    /**
     * Scheduled positions in ascending TreeMap key order; failed positions are removed, so peek()
     * gives the lowest position that may still succeed, which the sequential rule relies on.
     */
    private LinkedList<Integer> positions = new LinkedList<>();
    /**
     * -1 means no held result yet, for cpm priority (sign 3) and sequential order (sign 2)
     * respectively; finish() reads the matching one to pick the stored result.
     */
    private int maxCpmPosition = -1;
    private int maxPriorityPosition = -1;

    /**
     * 最大cpm，cpm优先的时候需要
     */
    private int maxCpm = 0;
    /**
     * Number of positions actually posted in handleStrategy(); can be fewer than the positions in
     * spaceMap when the strategy timeout cuts scheduling short.
     */
    private int taskCount;
    /**
     * Counts position results, plus runnables cancelled by clearTasks(true), so that it can still
     * reach taskCount. Each cancelled runnable is counted once.
     */
    private int finishCount;
    StrategyConfig strategyResult;
    /**
     * 策略下标
     */
    int strategyIndex;
    /**
     * 打点上报的策略请求耗时
     */
    long strategyTime;
    /**
     * Space of the held result that finish() delivers under sign 2 or 3.
     */
    private StrategyConfig.AdSpace maxAdSpace;
    /**
     * Runnables and the timeout run on the main thread, each taking the instance lock.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns false without doing anything while an earlier request is running. Inputs are stored
     * before the asynchronous strategy load because handleStrategy() and every callback read them.
     */
    public final synchronized boolean request(@NonNull AdRequest adRequest, Activity activity, TorchVideoOption videoOption, AdLoadListener listener) {
        Logger.debug("DistributionStrategy request mIsRequesting: " + isRequesting + " spaceId: " + adRequest.getSpaceId());
        if (isRequesting) {
            return false;
        }

        this.adRequest = adRequest;
        // The start time feeds the elapsed time that callSuccess and callFail report.
        this.adRequest.setStartTime(System.currentTimeMillis());
        this.activity = activity;
        this.videoOption = videoOption;
        this.listener = listener;
        reset();
        StrategyLoader strategyLoader = new StrategyLoader(adRequest.getSpaceId());
        strategyLoader.setAdType(adRequest.getAdType());
        isRequesting = true;
        // The loaded config arrives in StrategyLoadCallback.onLoaded, which sets strategyResult,
        // strategyIndex and strategyTime before calling handleStrategy().
        strategyLoader.load(new StrategyLoadCallback(this));
        return true;
    }

    private synchronized void reset() {
        errorBuilder = new StringBuilder();
        timeoutTask = new TimeoutTask();
        spaceMap.clear();
        resultMap.clear();
        timeoutMap.clear();
        runningTasks.clear();
        finishedTasks.clear();
        positions.clear();
        maxCpmPosition = -1;
        maxPriorityPosition = -1;
        maxCpm = 0;
        taskCount = 0;
        finishCount = 0;
    }

    final void handleStrategy() {
        synchronized (this) {
            Logger.debug("DistributionStrategy  handleStrategy");

            //本地配置的sdk支持的平台
            ArrayList<StrategyConfig.AdSpace> supportSpaces = null;
            // A missing or empty strategy is treated the same as one with no supported platform.
            if (strategyResult == null || strategyResult.adSpaces == null || strategyResult.adSpaces.size() == 0) {
                supportSpaces = null;
            } else {
                supportSpaces = new ArrayList<>();
                for (int i = 0; i < strategyResult.adSpaces.size(); i++) {
                    Logger.debug("DistributionStrategy  supportPl " + strategyResult.adSpaces.get(i).platformType);
                    // Only spaces whose platform is supported for this ad type are kept.
                    if (PlatformConfig.getSupportedPlatforms(adRequest.getAdType()).contains(strategyResult.adSpaces.get(i).platformType)) {
                        Logger.debug("DistributionStrategy  supportPl contains");
                        supportSpaces.add(strategyResult.adSpaces.get(i));
                    }
                }
            }
            // Fallback path: one space built from the max request's space id, with time priority,
            // runs as a single StrategyTask. Its results go straight to callSuccess/callFail
            // through MaxStrategyCallback, bypassing the position counting below.
            if (supportSpaces == null || supportSpaces.size() == 0) {
                Logger.debug("DistributionStrategy  没有找到策略，执行max请求");
                Logger.debug("DistributionStrategy maxStrategy");
                AdRequest maxRequest = adRequest.getMaxRequest();
                String maxSpaceId = maxRequest.getSpaceId();
                //去掉广告位id开头的ag
                if (!TextUtils.isEmpty(maxSpaceId)) {
                    // Drops only a leading "ag", so "ag123" becomes "123"; ids without that prefix
                    // are kept as they are.
                    Matcher matcher = Pattern.compile("^ag{1}").matcher(maxSpaceId);
                    if (matcher.find()) {
                        maxSpaceId = maxSpaceId.substring(matcher.end(), maxSpaceId.length());
                    }
                }
                StrategyConfig.AdSpace maxSpace = new StrategyConfig.AdSpace(maxSpaceId);
                maxSpace.finishSign = 1;
                ArrayList<StrategyConfig.AdSpace> maxSpaces = new ArrayList<>();
                maxSpaces.add(maxSpace);
                new StrategyTask<>(maxSpaces, 1).request(
                        maxRequest,
                        new MaxStrategyCallback(this),
                        activity,
                        videoOption);
            } else if (strategyResult.timeout <= 0) {
                // No position may start within no time: the request fails at once.
                callFail(supportSpaces.get(0), "strategy timeout " + strategyResult.timeout);
            } else {
                adRequest.setStrategyData(strategyResult.strategyData);
                for (StrategyConfig.AdSpace adSpace : supportSpaces) {
                    // Spaces sharing a position are grouped so that one StrategyTask requests them
                    // together.
                    if (spaceMap.get(adSpace.position) == null) {
                        spaceMap.put(adSpace.position, new ArrayList<StrategyConfig.AdSpace>());
                    }
                    spaceMap.get(adSpace.position).add(adSpace);
                    Logger.debug("DistributionStrategy  addSpace position: " + adSpace.position + " ,spaceId: " + adSpace.spaceId);
                    // Keeps the largest space timeout for each position.
                    if (timeoutMap.get(adSpace.position) == null || timeoutMap.get(adSpace.position) < adSpace.timeout) {
                        timeoutMap.put(adSpace.position, adSpace.timeout);
                    }
                }

                if (Logger.isDebug) {
                    for (int position : spaceMap.keySet()) {
                        ArrayList<StrategyConfig.AdSpace> spaces = spaceMap.get(position);
                        Logger.debug("DistributionStrategy position: " + position + " ,timeout: " + timeoutMap.get(position));
                        for (StrategyConfig.AdSpace adSpace : spaces) {
                            Logger.debug("DistributionStrategy              " + adSpace.spaceId);
                        }
                    }
                }


                // Positions are staggered: each starts after the summed timeouts of those before
                // it, and none is posted once that sum reaches the strategy timeout. For example,
                // positions 1, 2 and 3 with timeouts 500, 800 and 1000 and a strategy timeout of
                // 1200 start position 1 at 0 ms and position 2 at 500 ms, and never post position
                // 3 (500 + 800 = 1300), so taskCount is 2.
                int totalTime = 0;
                for (int position : spaceMap.keySet()) {
                    if (totalTime >= strategyResult.timeout) {
                        break;
                    }
                    positions.add(position);
                    ArrayList<StrategyConfig.AdSpace> spaces = spaceMap.get(position);
                    StrategyRunnable runnable = new StrategyRunnable(spaces, position);
                    runningTasks.add(runnable);
                    handler.postDelayed(runnable, totalTime);
                    taskCount++;
                    Logger.debug("DistributionStrategy execute task position, " + position + " ,delayTime: " + totalTime);
                    totalTime += timeoutMap.get(position);
                }
                //超时
                handler.postDelayed(timeoutTask, strategyResult.timeout);
            }
        }
    }

    /**
     * Only runnables that have started are in finishedTasks; for a task already cancelled,
     * getResult() finds its spaces cleared and does nothing.
     */
    private void onTimeout() {
        synchronized (this) {
            Logger.debug("DistributionStrategy timeout get result ");
            for (int i = 0; i < finishedTasks.size(); i++) {
                if (finishedTasks.get(i).task != null) {
                    finishedTasks.get(i).task.getResult();
                }
            }
        }
    }

    /**
     * Reports the success with result code 0 and the time since request(), notifies the listener,
     * then allows a new request(). MaxStrategyCallback also calls this directly.
     */
    void callSuccess(StrategyConfig.AdSpace adSpace, T ad) {
        Logger.debug("DistributionStrategy callSuccess ");
        (new AdReporter(this.adRequest.getSpaceId(), adSpace.spaceId, adSpace.unitId, adSpace.platformType, this.adRequest.getRequestId(), 2, this.adRequest.getAdType(), strategyResult == null ? null : strategyResult.strategyData)).setResult(strategyIndex, strategyTime, 0, "", TimeUtils.currentTime() - adRequest.getStartTime()).report();
        if (listener != null) {
            listener.onLoadSuccess(new AdLoadListener.AdLoadResult(ad));
        }

        isRequesting = false;
    }

    /**
     * Same report as callSuccess but with code 1 and the error text, followed by onLoadFailed.
     */
    void callFail(StrategyConfig.AdSpace adSpace, String error) {
        Logger.debug("DistributionStrategy callFail ");
        (new AdReporter(this.adRequest.getSpaceId(), adSpace.spaceId, adSpace.unitId, adSpace.platformType, this.adRequest.getRequestId(), 2, this.adRequest.getAdType(), strategyResult == null ? null : strategyResult.strategyData)).setResult(strategyIndex, strategyTime, 1, error, TimeUtils.currentTime() - adRequest.getStartTime()).report();
        if (listener != null) {
            listener.onLoadFailed(11040001, error);
        }

        isRequesting = false;
    }

    @Override
    public final synchronized void onRequestSuccess(StrategyConfig.AdSpace adSpace, StrategyTask.EcpmResult result, int position) {
        // A null listener means cancel() has already run, so late task results are dropped.
        if (listener == null) {
            return;
        }
        Logger.debug("DistributionStrategy onRequestSuccess spaceId: " + adSpace.spaceId + " ,finish_sign: " + strategyResult.finishSign + " ,position: " + position + " ,cpm: " + result.cpm);

        // Counted before the priority rules, so each position result adds one toward taskCount.
        finishCount++;

        // Time priority, also for a sign other than 2 and 3: the first success wins outright.
        if (strategyResult.finishSign != 2 && strategyResult.finishSign != 3) {//时间优先
            callSuccess(adSpace, (T) result.data);
            cancel();
            return;
        } else if (strategyResult.finishSign == 3) {//cpm优先
            // Strict comparison: on equal cpm the earlier result keeps the lead.
            if (maxCpmPosition == -1 || maxCpm < result.cpm) {
                maxCpm = result.cpm;
                maxCpmPosition = position;
                maxAdSpace = adSpace;
            }
            Logger.debug("DistributionStrategy cpm maxCpm: " + maxCpm + " ,maxCpmPosition: " + maxCpmPosition);
        } else if (strategyResult.finishSign == 2) {//顺序
            Logger.debug("DistributionStrategy priority maxPriority: " + positions.peek());
            // peek() is the lowest position that has not failed, and a success there cannot be
            // beaten, so it is delivered at once. For example, with positions 1 and 2 scheduled
            // and 1 already failed, a success at 2 wins immediately.
            if (positions.peek() == position) {
                callSuccess(adSpace, (T) result.data);
                cancel();
                return;
            } else {
                // A success behind a higher-priority position is held, and the lowest such
                // position wins in finish() if every position ahead of it fails. Runnables not yet
                // run belong to later positions, so they are removed and counted as finished.
                if (maxPriorityPosition == -1 || position < maxPriorityPosition) {
                    maxPriorityPosition = position;
                    maxAdSpace = adSpace;
                }
                //取消低优先级的加载
                clearTasks(true);
                Logger.debug("DistributionStrategy maxPriorityPosition: " + maxPriorityPosition);
            }
        }

        // Stored so that finish() can fetch the chosen position's result; immediate wins return
        // before reaching this.
        resultMap.put(position, result);

        handleResult(adSpace);
    }

    @Override
    public final synchronized void onRequestFailed(StrategyConfig.AdSpace adSpace, String error, int position) {
        if (listener == null) {
            return;
        }
        finishCount++;
        errorBuilder.append(error).append(",");
        // Removing the failed position moves the sequential head to the next scheduled position.
        positions.remove(Integer.valueOf(position));
        Logger.debug("DistributionStrategy onRequestFailed ");
        handleResult(adSpace);
    }


    private synchronized void handleResult(StrategyConfig.AdSpace adSpace) {
        Logger.debug("DistributionStrategy handleResult finishCount: " + finishCount + " ,mTaskCount: " + taskCount);
        // Every posted position has answered or been cancelled.
        if (finishCount == taskCount) {
            finish(adSpace);
        }
    }

    private synchronized void finish(StrategyConfig.AdSpace adSpace) {
        // Drops the trailing comma left by the appends in onRequestFailed.
        if (errorBuilder.length() > 0) {
            errorBuilder.deleteCharAt(errorBuilder.length() - 1);
        }
        Logger.debug("DistributionStrategy finish sign: " + strategyResult.finishSign + " ,error: " + errorBuilder.toString());
        // Under time priority any success has already ended the request, so reaching here means
        // every position failed.
        if (strategyResult.finishSign == 1) {
            callFail(adSpace, errorBuilder.toString());
        } else {
            //判断有没有保存的结果适合显示
            Logger.debug("DistributionStrategy finish mAds size: " + resultMap.size());
            // No stored result leads to failure for every sign, including signs other than 1, 2
            // and 3, whose successes end the request at once.
            if (resultMap.size() == 0) {
                callFail(adSpace, errorBuilder.toString());
            } else if (strategyResult.finishSign == 2) {
                callSuccess(maxAdSpace, (T) resultMap.get(maxPriorityPosition).data);
            } else if (strategyResult.finishSign == 3) {
                callSuccess(maxAdSpace, (T) resultMap.get(maxCpmPosition).data);
            }
        }
        // Ends the request whichever branch ran.
        cancel();
    }

    /**
     * Pending runnables and the timeout are removed, and nulling the listener makes late results
     * from tasks already started be ignored; those tasks are not cancelled here.
     */
    private void cancel() {
        Logger.debug("DistributionStrategy cancel ");
        clearTasks(false);
        handler.removeCallbacks(timeoutTask);
        this.listener = null;
    }

    /**
     * isInterrupt true is used mid-request by the sequential rule; false is used by cancel(),
     * where counting no longer matters and the list stays until reset().
     */
    private void clearTasks(boolean isInterrupt) {
        synchronized (this) {
            Logger.debug("DistributionStrategy clearTask ");
            for (int i = 0; i < runningTasks.size(); i++) {
                handler.removeCallbacks(runningTasks.get(i));
                if (isInterrupt) {
                    finishCount++;
                }
            }
            if (isInterrupt) {
                runningTasks.clear();
            }
        }
    }

    /**
     * Posted per position by handleStrategy(); when run, it starts a StrategyTask for that
     * position's spaces with this strategy as callback.
     */
    private final class StrategyRunnable implements Runnable {
        private ArrayList<StrategyConfig.AdSpace> spaces;
        private int position;
        private StrategyTask<T> task;

        private StrategyRunnable(ArrayList<StrategyConfig.AdSpace> spaces, int position) {
            this.spaces = spaces;
            this.position = position;
        }

        @Override
        public final void run() {
            synchronized (DistributionStrategy.this) {
                // Moving to finishedTasks keeps clearTasks() from touching this runnable and lets
                // onTimeout() reach its task.
                runningTasks.remove(this);
                finishedTasks.add(this);
                Logger.debug("DistributionStrategy execute strategyTask position: " + position);
                task = new StrategyTask<>(spaces, position);
                task.request(adRequest, DistributionStrategy.this, activity, videoOption);
            }
        }
    }


    /**
     * Runs onTimeout() once strategyResult.timeout milliseconds have passed.
     */
    private final class TimeoutTask implements Runnable {
        @Override
        public final void run() {
            onTimeout();
        }
    }

}
