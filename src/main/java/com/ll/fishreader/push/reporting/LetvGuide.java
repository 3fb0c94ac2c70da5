/*
 * Adds two prompts that open two activities of one security package. The first is the auto-boot
 * manager, which uses the shared auto-start text; the second is the background app manager.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class LetvGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"));
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        item = new Item();
        item.intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.BackgroundAppManageActivity"));
        // Unlike the shared auto-start text, this message asks the user to turn the app's switch
        // off rather than on.
        item.setTitle("需要禁止 " + getAppLabel() + " 被自动清理");
        item.setMessage("需要禁止 " + getAppLabel()  + " 被自动清理。\n\n请点击『确定』，在弹出的『应用保护』中，将 " + getAppLabel()  + " 对应的开关关闭。");
        list.add(item);

        return list;
    }
}
