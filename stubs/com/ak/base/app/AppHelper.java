// Stands in for the Torch ad SDK's app helper (com.ak.base): context, permissions, main-thread posts.
package com.ak.base.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.ak.base.log.Logger;

public final class AppHelper {
    private static Context context;
    private static Handler handler;

    private AppHelper() {
    }

    public static void init(Context context) {
        AppHelper.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** True only when every permission is granted; the missing ones are logged under the tag. */
    public static boolean checkPermissions(String tag, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                Logger.info(tag + " lacks " + permission);
                granted = false;
            }
        }
        return granted;
    }

    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
