// Stands in for the Qihoo Holmes (device security) SDK: it keeps and logs its set-up.
package com.qihoo.holmes;

import android.content.Context;
import android.util.Log;

public final class HolmesSdk {
    private static Config config;

    private HolmesSdk() {
    }

    public static synchronized void init(Context context, Config config) {
        HolmesSdk.config = config;
        Log.i("HolmesSdk", "init appkey=" + config.mAppkey + " channel=" + config.mChannel);
    }
}
