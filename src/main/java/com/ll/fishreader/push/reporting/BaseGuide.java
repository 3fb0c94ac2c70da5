/*
 * Builds the list of settings prompts that ask the user to let the app keep running in the
 * background. buildItems puts a battery-optimization prompt first, but only when the device
 * supports it and the app is not yet exempt. It then appends whatever the concrete subclass
 * returns from getVendorItems. Each Item pairs an Intent that opens a settings screen with a title
 * and a message that name the app through the cached getAppLabel.
 */
package com.ll.fishreader.push.reporting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.ll.fishreader.App;
import com.ll.fishreader.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGuide {

    /**
     * Shared by every guide for the life of the process and filled on the first getAppLabel call.
     */
    private static String cachedAppLabel;

    /**
     * Final, so every subclass keeps the same order, with the battery prompt (if any) ahead of the
     * vendor items. A fresh list is built on each call, so the exemption check reflects the
     * current state.
     */
    public final List<Item> buildItems() {
        List<Item> list = new ArrayList<>();

        if (DeviceUtils.supportsBatteryOptimization()) {
            // 引导用户将应用加入电池优化的忽略名单
            Item item = new Item();
            PowerManager powerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);

            // Skipped once the app is exempt; for example, after the user has answered yes, the
            // next build returns only the vendor items.
            if (!powerManager.isIgnoringBatteryOptimizations(App.getAppContext().getPackageName())) {
                item.intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names this app, so the system request screen targets it alone.
                item.intent.setData(android.net.Uri.parse("package:" + App.getAppContext().getPackageName()));
                item.setTitle("需要忽略 " + getAppLabel() + " 的电池优化");
                item.setMessage("需要 " + getAppLabel()  + " 加入到电池优化的忽略名单。\n\n请点击『确定』，在弹出的『忽略电池优化』对话框中，选择『是』。");
                list.add(item);
            }
        }

        list.addAll(getVendorItems());
        return list;
    }

    /**
     * Resolves the label once and reuses it. On NameNotFoundException the package name becomes the
     * cached label, so later calls do not retry the lookup.
     */
    public static String getAppLabel() {
        if (cachedAppLabel == null) {
            try {
                PackageManager pm = App.getAppContext().getPackageManager();
                cachedAppLabel = pm.getApplicationLabel(pm.getApplicationInfo(App.getAppContext().getPackageName(), 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cachedAppLabel = App.getAppContext().getPackageName();
            }
        }
        return cachedAppLabel;
    }

    protected String getAutoStartTitle() {
        return "需要允许 " + getAppLabel() + " 自动启动";
    }

    protected String getAutoStartMessage() {
        return "需要允许 " + getAppLabel() + " 的自动启动。\n\n请点击『确定』，在弹出的『自启管理』中，将 " + getAppLabel() +" 对应的开关打开。";
    }

    /**
     * Must return a list, possibly empty; addAll in buildItems throws on null.
     */
    @NonNull
    protected abstract List<Item> getVendorItems();

    public static class Item {
        /**
         * Starts as an empty Intent; each guide sets either an action or an explicit component on
         * it before returning the item.
         */
        public Intent intent = new Intent();

        private String title;
        private String message;

        /**
         * Package-private, so only classes in this package create items.
         */
        Item() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
