/*
 * Shows one blocking dialog for each guide item whose Intent resolves to an installed activity,
 * and starts that Intent when the user confirms. The guide comes from GuideFactory, so on a brand
 * without a guide nothing is shown.
 */
package com.ll.fishreader.push.reporting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;

import com.ll.fishreader.App;

import java.util.List;

public class GuideDialogs {

    /**
     * Holds the list from the latest showDialogs call and is replaced on each call.
     */
    private static List<BaseGuide.Item> cachedItems;

    public static void showDialogs(Activity activity, String prefix) {
        // Built on each call, so a setting granted since the last call is not asked for again.
        BaseGuide guide = GuideFactory.getGuide();
        if (guide == null) {
            return;
        }
        cachedItems = guide.buildItems();

        // 为每个能被系统处理的选项显示一个对话框。
        for(BaseGuide.Item item : cachedItems) {
            // Items whose target is absent on this device are dropped silently. Each show() opens
            // its own window, so several dialogs stack, with the last one built on top.
            if (canHandle(item.intent)) {
                // Not cancelable, so the back key cannot dismiss it and the confirm button is the
                // only way out.
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(item.getTitle())
                        .setMessage(prefix + item.getMessage())
                        .setPositiveButton("确定", (dialog, which) -> GuideDialogs.onItemConfirmed(activity, item, dialog, which))
                        .show();
            }
        }
    }

    private static void onItemConfirmed(Activity activity, BaseGuide.Item item, DialogInterface dialog, int which) {
        startIntent(activity, item.intent);
    }

    public static boolean canHandle(Intent intent) {
        // MATCH_DEFAULT_ONLY limits implicit matches to activities declaring CATEGORY_DEFAULT,
        // which are the ones startActivity can launch; an explicit component resolves only if that
        // activity exists.
        List<ResolveInfo> list = App.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static void startIntent(Activity activity, Intent intent) {
        // Any launch failure, such as a SecurityException from an unexported activity, is only
        // logged, so the caller keeps running.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
