/*
 * Adds a single prompt that opens an explicit activity in the behavior engine package and asks the
 * user to let the app run when background power use is high.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class VivoGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        // Explicit component, so the item is shown only when that activity exists on the device.
        item.intent.setComponent(new ComponentName("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        item.setTitle("需要允许 " + getAppLabel() + " 的后台运行");
        item.setMessage("需要允许 " + getAppLabel() + " 在后台高耗电时运行。\n\n请点击『确定』，在弹出的『后台高耗电』中，将 "
                + getAppLabel()  + " 对应的开关打开。");
        list.add(item);

        return list;
    }
}
