/*
 * Forwards the single fallback StrategyTask's outcome straight to DistributionStrategy.callSuccess
 * or callFail, so no position counting or priority rule applies.
 */
package com.ak.torch.core.strategy;

import com.ak.base.log.Logger;
import com.ak.torch.base.strategy.StrategyConfig;

/**
 * max策略请求回调
 */
final class MaxStrategyCallback implements StrategyCallback {
    private DistributionStrategy strategy;

    MaxStrategyCallback(DistributionStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public final void onRequestSuccess(StrategyConfig.AdSpace adSpace, StrategyTask.EcpmResult result, int position) {
        Logger.debug("DistributionStrategy maxStrategy onRequestSuccess ");
        // The position argument is not used; the ad goes to the listener as it came back.
        strategy.callSuccess(adSpace, result.data);
    }

    @Override
    public final void onRequestFailed(StrategyConfig.AdSpace adSpace, String error, int position) {
        Logger.debug("DistributionStrategy maxStrategy onRequestFailed ");
        strategy.callFail(adSpace, error);
    }
}
