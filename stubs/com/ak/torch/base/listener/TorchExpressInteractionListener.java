// Stands in for the Torch ad SDK's listener of a rendered (express) ad.
package com.ak.torch.base.listener;

import android.view.View;

public interface TorchExpressInteractionListener<T> {
    void onAdClick(T ad);

    void onAdShow(T ad);

    void onAdRenderFailed(int code, String message);

    void onAdRenderSuccess(T ad, View view);
}
