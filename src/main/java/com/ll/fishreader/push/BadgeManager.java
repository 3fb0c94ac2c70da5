/*
 * Clears the app's launcher badge by broadcasting a badge count of 0, naming the package and its
 * launcher activity. The broadcast uses an action that launchers may listen for. The class is an
 * eagerly created singleton.
 */
package com.ll.fishreader.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * The unread count on the launcher icon, set through the launchers' badge broadcast.
 */
public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public void clearBadge(Context context) {
        // The launch intent is resolved to name the launcher activity; without one, the class name
        // extra is null.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = launch == null ? null : context.getPackageManager().resolveActivity(launch, 0);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", 0)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", info == null ? null : info.activityInfo.name);
        context.sendBroadcast(intent);
    }
}
