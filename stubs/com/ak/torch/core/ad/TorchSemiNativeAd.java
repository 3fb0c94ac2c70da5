// Stands in for the Torch ad SDK's semi-native ad: a platform's rendered (express) ad for one space.
package com.ak.torch.core.ad;

import com.ak.torch.base.listener.TorchExpressInteractionListener;

public class TorchSemiNativeAd {
    private final TorchExpressAd expressAd;

    public TorchSemiNativeAd(TorchExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    /** The space id the ad's platform served it for. */
    public String getAdSourceSpaceId() {
        return expressAd.getTk().getSlotId();
    }

    /** Renders the ad; the listener gets its view, its show and its clicks. */
    public void render(TorchExpressInteractionListener<TorchExpressAd> listener) {
        expressAd.setAdInteractionListener(listener);
        expressAd.render();
    }

    public void release() {
        expressAd.destroy();
    }
}
