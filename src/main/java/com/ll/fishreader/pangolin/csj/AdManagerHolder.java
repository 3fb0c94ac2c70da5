/*
 * Initializes the CSJ SDK at most once and returns its ad manager. A static flag, read and set
 * only inside the synchronized init, makes repeated calls return early. get only reads from the
 * SDK, so callers must have run init first.
 */
package com.ll.fishreader.pangolin.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ll.fishreader.utils.LogUtils;

/**
 * Sets up the CSJ (Pangolin) SDK once and hands out its manager.
 */
public class AdManagerHolder {
    private static final String APP_ID = "CSJ_APP_ID";
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // The package name serves as the app name, and SDK debug output follows LogUtils.DEBUG.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .useTextureView(true)
                .appName(context.getPackageName())
                .allowShowNotify(true)
                .debug(LogUtils.DEBUG)
                .supportMultiProcess(false)
                .build());
        initialized = true;
    }

    /**
     * Null before init.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
