/*
 * Adds the same auto-start prompt twice, each pointing at a startup app list activity under a
 * different security package.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class OppoGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        // Same title and message as the first item. GuideDialogs drops any component that does not
        // resolve, so a device with only one of the packages shows one dialog; if both resolve,
        // the same text appears twice.
        item = new Item();
        item.intent.setComponent(new ComponentName("com.color.safecenter",
                "com.color.safecenter.permission.startup.StartupAppListActivity"));
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        return list;
    }
}
