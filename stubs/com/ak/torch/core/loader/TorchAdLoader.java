// Stands in for the Torch ad SDK's common loader: a space's request goes through the distribution strategy to the platforms, and the ad to the app's listener.
package com.ak.torch.core.loader;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.request.AdLoadListener;
import com.ak.torch.core.strategy.DistributionStrategy;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.Collections;

public abstract class TorchAdLoader implements AdLoadListener {
    private final TorchAdLoaderListener listener;
    protected final TorchAdSpace space;
    private final Activity activity;
    private final int adType;
    private final DistributionStrategy<Object> strategy = new DistributionStrategy<>();

    public static final int ERROR_BUSY = 11040002;

    protected TorchAdLoader(TorchAdLoaderListener listener, TorchAdSpace space, Activity activity, int adType) {
        this.listener = listener;
        this.space = space;
        this.activity = activity;
        this.adType = adType;
    }

    protected void load(int count) {
        if (!strategy.request(new AdRequest(space.getSpaceId(), adType, count), activity, null, this)) {
            onLoadFailed(ERROR_BUSY, "a load of this space is running");
        }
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
