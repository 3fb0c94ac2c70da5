/*
 * Hands a loaded strategy to DistributionStrategy: the config, its index and the load time are
 * stored first, because handleStrategy() reads strategyResult and the reports read the index and
 * time.
 */
package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.base.strategy.StrategyLoader;

/**
 * 策略加载回调
 */
final class StrategyLoadCallback implements StrategyLoader.StrategyLoadListener {
    private DistributionStrategy strategy;

    StrategyLoadCallback(DistributionStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public final void onLoaded(StrategyConfig result, int index, long time) {
        strategy.strategyResult = result;
        strategy.strategyIndex = index;
        strategy.strategyTime = time;
        strategy.handleStrategy();
    }
}
