/*
 * Adds two prompts. The first, for auto-start, is opened by an implicit system action. The second
 * is a per-app background restriction setting, opened by an explicit activity that receives this
 * app's identity through extras.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ll.fishreader.App;

import java.util.ArrayList;
import java.util.List;

public class XiaomiGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setAction("miui.intent.action.OP_AUTO_START");
        // CATEGORY_DEFAULT is what the MATCH_DEFAULT_ONLY query in GuideDialogs.canHandle requires
        // of the target activity.
        item.intent.addCategory(Intent.CATEGORY_DEFAULT);
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        item = new Item();
        item.intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        // The extras carry this app's package name and cached label for the target activity to
        // read.
        item.intent.putExtra("package_name", App.getAppContext().getPackageName());
        item.intent.putExtra("package_label", getAppLabel());
        item.setTitle("需要关闭 " + getAppLabel() + " 的神隐模式");
        item.setMessage("需要关闭 " + getAppLabel()  + " 的神隐模式。\n\n请点击『确定』，在弹出的 " + getAppLabel() + " 神隐模式设置中，选择『无限制』，" +
                "然后选择『允许定位』。");
        list.add(item);

        return list;
    }
}
