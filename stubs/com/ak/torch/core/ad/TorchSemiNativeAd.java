// Stands in for the Torch ad SDK's semi-native ad: a platform's rendered (express) ad for one space.
package com.ak.torch.core.ad;

public class TorchSemiNativeAd {
    private final TorchExpressAd expressAd;

    public TorchSemiNativeAd(TorchExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    /** The space id the ad's platform served it for. */
    public String getAdSourceSpaceId() {
        return expressAd.getTk().getSlotId();
    }

    public void release() {
        expressAd.destroy();
    }
}
