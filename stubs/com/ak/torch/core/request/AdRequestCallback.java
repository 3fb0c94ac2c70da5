// Stands in for the Torch ad SDK's callback of one platform request.
package com.ak.torch.core.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.strategy.StrategyConfig;

public interface AdRequestCallback<T> {
    void onRequestSuccess(StrategyConfig.AdSpace adSpace, T ad, int cpm);

    void onRequestFailed(StrategyConfig.AdSpace adSpace, AdRequest adRequest, int code, String error);
}
