// Stands in for the Torch ad SDK's semi-native ad loader: its ads are TorchSemiNativeAd, rendered in the Activity.
package com.ak.torch.core.loader.seminati;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchSemiNativeAdLoader extends TorchAdLoader {
    public TorchSemiNativeAdLoader(Activity activity, TorchAdLoaderListener listener, TorchAdSpace space) {
        super(listener, space, activity, AdRequest.TYPE_EXPRESS);
    }

    public void loadAds() {
        load(space.getAdNum());
    }

    @Override
    protected Object wrap(Object ad, String spaceId) {
        return new TorchSemiNativeAd((TorchExpressAd) ad);
    }
}
