/*
 * Receives a strategy task's outcome for one ad position: the winning space with its discounted
 * result, or the failing space with an error.
 */
package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.StrategyConfig;

/**
 * Result of one position's strategy task.
 */
public interface StrategyCallback {
    void onRequestSuccess(StrategyConfig.AdSpace adSpace, StrategyTask.EcpmResult result, int position);

    void onRequestFailed(StrategyConfig.AdSpace adSpace, String error, int position);
}
