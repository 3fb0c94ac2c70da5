/*
 * Adds two prompts for this brand. The first, an auto-start prompt, is opened by an implicit
 * system action. The second, a lock-screen cleanup whitelist prompt, is opened by an explicit
 * activity in the system manager package.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HuaweiGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        // Implicit action, so GuideDialogs shows this item only if some activity on the device
        // resolves it.
        item.intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        item.setTitle(getAutoStartTitle());
        item.setMessage(getAutoStartMessage());
        list.add(item);

        item = new Item();
        item.intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        item.setTitle(getAppLabel() + " 需要加入锁屏清理白名单");
        item.setMessage("需要 " + getAppLabel()  + " 加入到锁屏清理白名单。\n\n请点击『确定』，在弹出的『锁屏清理』列表中，将 "
                + getAppLabel()  + " 对应的开关打开。");
        list.add(item);

        return list;
    }
}
