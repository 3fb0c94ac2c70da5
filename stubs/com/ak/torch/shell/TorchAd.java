// Stands in for the Torch ad SDK's entry point: set-up and the native and semi-native loaders.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;

import com.ak.base.app.AppHelper;
import com.ak.base.log.Logger;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.core.loader.seminati.TorchSemiNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public final class TorchAd {
    private TorchAd() {
    }

    public static void initSdk(Context context, String appId, boolean debug, boolean allowShowNotify) {
        AppHelper.init(context);
        Logger.isDebug = debug;
        AdConfig.debug = debug;
        AdConfig.allowShowNotify = allowShowNotify;
        Logger.info("initSdk appId=" + appId);
    }

    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener listener, TorchAdSpace space) {
        return new TorchNativeAdLoader(listener, space);
    }

    public static TorchSemiNativeAdLoader getSemiNativeAdLoader(Activity activity, TorchAdLoaderListener listener, TorchAdSpace space) {
        return new TorchSemiNativeAdLoader(activity, listener, space);
    }
}
