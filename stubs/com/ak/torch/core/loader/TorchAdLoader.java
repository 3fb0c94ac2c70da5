// Stands in for the Torch ad SDK's common loader: a space's request goes through the strategy to a platform, and its ad to the app's listener.
package com.ak.torch.core.loader;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.base.strategy.StrategyLoader;
import com.ak.torch.core.request.AdLoadListener;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.Collections;

public abstract class TorchAdLoader implements AdLoadListener {
    private final TorchAdLoaderListener listener;
    protected final TorchAdSpace space;
    private final Activity activity;
    private final int adType;

    protected TorchAdLoader(TorchAdLoaderListener listener, TorchAdSpace space, Activity activity, int adType) {
        this.listener = listener;
        this.space = space;
        this.activity = activity;
        this.adType = adType;
    }

    protected void load(int count) {
        final AdRequest request = new AdRequest(space.getSpaceId(), adType, count);
        StrategyLoader strategyLoader = new StrategyLoader(request.getSpaceId());
        strategyLoader.setAdType(adType);
        strategyLoader.load(new StrategyLoader.StrategyLoadListener() {
            @Override
            public void onLoaded(StrategyConfig result, int index, long time) {
                new AdRequester().request(result.adSpaces.get(0), request, new AdRequestCallback<Object>() {
                    @Override
                    public void onRequestSuccess(StrategyConfig.AdSpace adSpace, Object ad, int cpm) {
                        onLoadSuccess(new AdLoadResult(ad));
                    }

                    @Override
                    public void onRequestFailed(StrategyConfig.AdSpace adSpace, AdRequest adRequest, int code, String error) {
                        onLoadFailed(code, error);
                    }
                }, activity, null);
            }
        });
    }

    /** The app's listener gets the loaded ads as a List. */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadSuccess(AdLoadResult result) {
        listener.onAdLoadSuccess(Collections.singletonList(wrap(result.getAd(), space.getSpaceId())));
    }

    @Override
    public void onLoadFailed(int code, String message) {
        listener.onAdLoadFailed(code, message);
    }

    /** The app-facing ad of a platform's ad. */
    protected abstract Object wrap(Object ad, String spaceId);
}
