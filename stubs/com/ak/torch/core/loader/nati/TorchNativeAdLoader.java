// Stands in for the Torch ad SDK's native ad loader: its ads are TorchNativeAd.
package com.ak.torch.core.loader.nati;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.adapter.AdAdapter;
import com.ak.torch.core.loader.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchNativeAdLoader extends TorchAdLoader {
    public TorchNativeAdLoader(TorchAdLoaderListener listener, TorchAdSpace space) {
        super(listener, space, null, AdRequest.TYPE_NATIVE);
    }

    public void loadAds(int count) {
        load(count);
    }

    @Override
    protected Object wrap(Object ad, String spaceId) {
        return new TorchNativeAd((AdAdapter) ad, spaceId);
    }
}
