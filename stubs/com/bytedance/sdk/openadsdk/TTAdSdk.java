// Stands in for the CSJ (Pangle) ad SDK's entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
        Log.i(TTAdNative.TAG, "init appId=" + config.appId + " appName=" + config.appName);
    }

    /** The manager of the last init, or null before the first. */
    public static synchronized TTAdManager getAdManager() {
        return adManager;
    }
}
