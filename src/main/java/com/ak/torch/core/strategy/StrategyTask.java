/*
 * Requests every ad space of one position through AdRequester and reduces their answers to one
 * result for a StrategyCallback. request() runs once, takes its finishSign from the first space,
 * and under sign 3 splits spaces into those priced from configuration (realTime not 0) and those
 * priced by their response, seeding ecpmResults with discounted configured prices. Each answer
 * arrives in onRequestSuccess/onRequestFailed, which count it and call handleResult().
 * handleResult() may pick a winner early, or finish() picks the best once every space has answered
 * or getResult() forces it on timeout. cancel() nulls the callback, after which answers and
 * getResult() have no effect.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 每个位置对应一个策略任务
 */
public final class StrategyTask<T> implements AdRequestCallback<T> {

    /**
     * Makes request() one-shot: a second call returns at once.
     */
    private boolean started;
    ArrayList<StrategyConfig.AdSpace> spaces;
    /**
     * A max-platform space with a positive maxThreshold under sign 3; when it is set and eligible,
     * request() asks only for it, through ProtectedSpaceCallback.
     */
    StrategyConfig.AdSpace protectedSpace;
    private StringBuilder errorBuilder;
    /**
     * Latest discounted ecpm per space; under sign 3 it is seeded from configuration with null
     * data and replaced by the ad once the space answers.
     */
    private HashMap<StrategyConfig.AdSpace, EcpmResult> ecpmResults = new HashMap<>();
    /**
     * Sign 3 spaces with realTime not 0; they leave this list only on failure, so its sorted head
     * stays the benchmark in handleResult().
     */
    private LinkedList<StrategyConfig.AdSpace> realTimeSpaces = new LinkedList<>();
    /**
     * Sign 3 spaces with realTime 0 that have not answered yet; each answer removes its space
     * here.
     */
    private LinkedList<StrategyConfig.AdSpace> pendingSpaces = new LinkedList<>();
    /**
     * 策略回调，为null时表示已取消
     */
    StrategyCallback callback;
    int position;
    /**
     * Best answered ad among the spaces priced by response, kept together with its space.
     */
    private EcpmResult maxEcpm;
    private StrategyConfig.AdSpace maxEcpmSpace;
    /**
     * Answers so far, successes and failures; once it equals spaces.size(), all spaces have
     * answered.
     */
    private int responseCount;
    /**
     * Sign 1 delivers the first success and sign 3 enables the pricing comparison; any other value
     * waits for all answers and picks the highest ecpm.
     */
    private int finishSign;

    public StrategyTask(@NonNull ArrayList<StrategyConfig.AdSpace> spaces, int position) {
        this.spaces = spaces;
        this.position = position;
    }

    public final void request(@NonNull AdRequest adRequest, @NonNull StrategyCallback callback, @Nullable Activity activity, @Nullable TorchVideoOption torchVideoOption) {
        synchronized (this) {
            if (this.started) {
                return;
            }
            this.started = true;
            AdRequester requester = new AdRequester();
            this.errorBuilder = new StringBuilder();
            this.callback = callback;
            // Only the first space's finishSign is read, and it governs the whole task.
            finishSign = spaces.get(0).finishSign;
            Logger.debug("StrategyTask requestAd position: " + position + " ,finish_sign: " + finishSign);
            if (finishSign == 3) {
                for (StrategyConfig.AdSpace space : spaces) {
                    Logger.debug("StrategyTask plId: " + space.platformType + " ,spaceId: " + space.spaceId + " ,ro: " + space.realTime + " ,zjs: " + space.cpm + " .zk: " + space.discount);
                    // Only a max-platform space with a positive threshold is protected; if several
                    // qualify, the last one in list order is kept.
                    if (space.maxThreshold > 0) {
                        if (space.platformType == PlatformConfig.PLATFORM_MAX) {
                            protectedSpace = space;
                            Logger.debug("StrategyTask protected spaceId: " + space.spaceId + " ,maxThreshold: " + space.maxThreshold);
                        }
                    }
                    if (space.realTime != 0) {
                        realTimeSpaces.offer(space);
                    } else {
                        pendingSpaces.add(space);
                    }
                    //处理折扣
                    ecpmResults.put(space, new EcpmResult((int) ((double) space.cpm * space.discount)));
                }
            }
            // Called for every sign; the list is empty unless sign 3 filled it.
            sortSpaces();
            boolean isProtectedRequest = false;
            // The protected space goes alone when it is not priced from configuration, or when its
            // configured cpm reaches its threshold. Otherwise every space, the protected one
            // included, is requested with this task as callback.
            if (protectedSpace != null && (protectedSpace.realTime == 0 || protectedSpace.cpm >= protectedSpace.maxThreshold)) {
                isProtectedRequest = true;
                Logger.debug("StrategyTask request protected");
                requester.request(protectedSpace, adRequest, new ProtectedSpaceCallback(this, requester, adRequest, activity, torchVideoOption), activity, torchVideoOption);
            }
            if (!isProtectedRequest) {
                Logger.debug("StrategyTask no protected request all spaces");
                for (StrategyConfig.AdSpace space : spaces) {
                    requester.request(space, adRequest, this, activity, torchVideoOption);
                }
            }
        }
    }

    /**
     * 对实时广告位排序
     */
    private void sortSpaces() {
        if (realTimeSpaces == null || realTimeSpaces.size() == 0) {
            Logger.debug("StrategyTask no need sortSpaces");
        } else {
            Logger.debug("StrategyTask sortSpaces");
            // After sorting by EcpmComparator, handleResult() compares against the head of this
            // list.
            Collections.sort(realTimeSpaces, new EcpmComparator());
            if (Logger.isDebug) {
                for (StrategyConfig.AdSpace realTimeSpace : realTimeSpaces) {
                    Logger.debug("StrategyTask spaceId " + realTimeSpace.spaceId + " ,cpm: " + (double) realTimeSpace.cpm * realTimeSpace.discount);
                }
            }
        }
    }

    /**
     * Clearing spaces also turns getResult() into a no-op; spaces is the same list the constructor
     * received.
     */
    final synchronized void cancel() {
        Logger.debug("StrategyTask cancel");
        this.callback = null;
        this.spaces.clear();
    }

    final boolean isCancelled() {
        synchronized (this) {
            return callback == null;
        }
    }

    @Override
    public final void onRequestSuccess(StrategyConfig.AdSpace adSpace, T ad, int cpm) {
        synchronized (this) {
            if (isCancelled()) {
                return;
            }

            // The response cpm is discounted like the configured one, so 200 with discount 0.5
            // gives 100.
            int ecpm = (int) ((double) cpm * adSpace.discount);
            responseCount++;
            Logger.debug("StrategyTask onRequestSuccess spaceId: " + adSpace.spaceId + " ,cpm: " + ecpm);
            // Time priority: the first success goes up at once and the task stops.
            if (finishSign == 1) { // 第一个返回就回调成功
                Logger.debug("StrategyTask onRequestSuccess finish_sign=time call success");
                this.callback.onRequestSuccess(adSpace, new EcpmResult(ecpm, ad), position);
                cancel();
                return;
            }

            // Overwrites the seeded estimate, so a real-time space's entry now carries data and
            // its response price.
            ecpmResults.put(adSpace, new EcpmResult(ecpm, ad));
            Logger.debug("StrategyTask saveAd spaceId: " + adSpace.spaceId + " ,cpm: " + ecpm);

            // Only spaces priced by response compete for maxEcpm, and on equal ecpm the earlier
            // answer stays.
            if (pendingSpaces.remove(adSpace)) {
                if (maxEcpm == null) {
                    maxEcpm = new EcpmResult(ecpm, ad);
                    maxEcpmSpace = adSpace;
                    Logger.debug("StrategyTask new max spaceId: " + adSpace.spaceId + " ,cpm: " + maxEcpm.cpm);
                } else if (ecpm > maxEcpm.cpm) {
                    maxEcpm = new EcpmResult(ecpm, ad);
                    maxEcpmSpace = adSpace;
                    Logger.debug("StrategyTask replace max spaceId: " + adSpace.spaceId + " ,cpm: " + maxEcpm.cpm);
                }
                Logger.debug("StrategyTask current real ecpm max cpm: " + maxEcpm.cpm);
            }
            handleResult(adSpace);
        }
    }

    @Override
    public final synchronized void onRequestFailed(StrategyConfig.AdSpace adSpace, AdRequest adRequest, int code, String error) {
        if (isCancelled()) {
            return;
        }
        // Errors are joined with trailing commas; finish() removes the last one.
        errorBuilder.append("plId:").append(adRequest.getPlatformId()).append(",errorCode:").append(code).append(",errorMsg:").append(error).append(",");
        responseCount++;
        //去除请求失败的
        realTimeSpaces.remove(adSpace);
        pendingSpaces.remove(adSpace);
        Logger.debug("StrategyTask onRequestFailed placeId: " + adSpace.spaceId + " ,code: " + code + " ,msg: " + error);
        handleResult(adSpace);
    }

    private synchronized void handleResult(StrategyConfig.AdSpace adSpace) {
        // This check runs before the early decision, so once every requested space has answered,
        // finish() chooses.
        if (responseCount == spaces.size()) { // 最后一个请求结束了
            Logger.debug("StrategyTask handleResult all finish");
            finish(adSpace);
            return;
        }
        // Early decision, sign 3 only: every response-priced space has answered and a real-time
        // space remains. If the best answered ecpm is at least the head's stored ecpm, it wins, so
        // 90 against a head of 80 delivers the 90 ad. Otherwise the head wins only if it has
        // already answered with an ad; if not, or if maxEcpm is null, nothing happens until more
        // answers or the timeout.
        if (pendingSpaces.size() == 0 && realTimeSpaces.size() > 0) {
            Logger.debug("StrategyTask all real time ecpm space over");
            if (maxEcpm != null) {
                Logger.debug("StrategyTask real time max ecpm: " + maxEcpm.cpm + " ,no real time max ecpm: " + ecpmResults.get(realTimeSpaces.peek()).cpm);
                if (maxEcpm.cpm >= ecpmResults.get(realTimeSpaces.peek()).cpm) {
                    Logger.debug("StrategyTask call success ");
                    callback.onRequestSuccess(maxEcpmSpace, maxEcpm, position);
                    cancel();
                    return;
                }
                Logger.debug("StrategyTask no real time ecpm ad: " + ecpmResults.get(realTimeSpaces.peek()).data);
                if (ecpmResults.get(realTimeSpaces.peek()).data != null) {
                    Logger.debug("StrategyTask call success ");
                    callback.onRequestSuccess(realTimeSpaces.peek(), ecpmResults.get(realTimeSpaces.peek()), position);
                    cancel();
                }
            }
        }
    }

    /**
     * Reached when all spaces have answered, or from getResult() on timeout; a cancelled task
     * returns without calling back.
     */
    private void finish(StrategyConfig.AdSpace adSpace) {
        synchronized (this) {
            Logger.debug("StrategyTask finish " + this.callback);
            if (isCancelled()) {
                return;
            }
            if (errorBuilder.length() > 0) {
                errorBuilder.deleteCharAt(errorBuilder.length() - 1);
            }
            Logger.debug("StrategyTask finish sign: " + finishSign + " ,error: " + errorBuilder.toString());
            // Under time priority no success was seen, so the joined errors are reported with a
            // timeout note.
            if (finishSign == 1) {
                errorBuilder.append("all platform time out");
                if (callback != null) {
                    Logger.debug("StrategyTask call fail");
                    callback.onRequestFailed(adSpace, errorBuilder.toString(), position);
                }
            } else {
                // Picks the highest ecpm among entries that hold an ad, skipping seeded entries
                // with null data; ties go to whichever space HashMap iteration meets first.
                EcpmResult maxAd = null;
                StrategyConfig.AdSpace maxSpace = null;
                for (StrategyConfig.AdSpace space : ecpmResults.keySet()) {
                    EcpmResult ad = ecpmResults.get(space);
                    if (ad.data == null) {
                        continue;
                    }
                    if (maxAd == null || ad.cpm > maxAd.cpm) {
                        maxAd = ad;
                        maxSpace = space;
                    }
                }
                Logger.debug("StrategyTask finish maxAd: " + maxAd);
                if (maxAd != null) {
                    Logger.debug("StrategyTask call success");
                    callback.onRequestSuccess(maxSpace, maxAd, position);
                } else {
                    errorBuilder.append(" others platforms time out");
                    Logger.debug("StrategyTask call fail");
                    callback.onRequestFailed(adSpace, errorBuilder.toString(), position);
                }
            }

            // Stops further callbacks after either outcome.
            cancel();
        }
    }


    /**
     * 用于超时处理
     */
    public final synchronized void getResult() {
        // After cancel(), spaces is empty and nothing happens; otherwise finish() decides with the
        // answers received so far.
        Logger.debug("StrategyTask getResult has cancel " + (callback == null));
        if (spaces.size() > 0) {
            finish(spaces.get(0));
        }
    }

    /**
     * Discounted price together with the ad; data is null for the seeded configuration estimates.
     */
    public final class EcpmResult {
        public T data;
        public int cpm;

        public EcpmResult(int cpm) {
            this.cpm = cpm;
        }

        public EcpmResult(int cpm, T data) {
            this.cpm = cpm;
            this.data = data;
        }
    }
}
