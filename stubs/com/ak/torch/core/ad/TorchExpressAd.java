// Stands in for the Torch ad SDK's rendered (express) ad, which each platform adapter implements.
package com.ak.torch.core.ad;

import android.view.View;

import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.listener.TorchExpressInteractionListener;

public interface TorchExpressAd {
    void render();

    void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener);

    void destroy();

    View getAdView();

    AdBean getTk();

    int getZjs();
}
