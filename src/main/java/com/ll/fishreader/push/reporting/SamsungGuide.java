/*
 * Returns two guide steps, in this order: an auto-start screen that uses the shared
 * getAutoStartTitle and getAutoStartMessage text, then a battery screen asking the user to remove
 * the app from the sleeping apps. Each step targets an explicit component in a different package.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SamsungGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.ram.AutoRunActivity"));
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        // A new Item is made rather than reusing the first one, so the entry already in list keeps
        // its own intent and text.
        item = new Item();
        item.intent.setComponent(new ComponentName("com.samsung.android.sm",
                "com.samsung.android.sm.ui.battery.BatteryActivity"));
        item.setTitle("需要允许 " + getAppLabel() + " 在后台运行");
        item.setMessage("需要允许 " + getAppLabel() + " 在后台运行。\n\n请点击『确定』，在弹出的『电池』设置中，将 " + getAppLabel()
                + " 从休眠应用中移除。");
        list.add(item);

        return list;
    }
}
