/*
 * Builds one guide step: an Item whose intent opens the vendor security app's
 * background-management screen. Its title and message ask the user to allow the app to run in the
 * background by tapping OK and turning on the app's switch there.
 */
package com.ll.fishreader.push.reporting;

import android.content.ComponentName;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class LenovoGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setComponent(new ComponentName("com.lenovo.security",
                "com.lenovo.security.purebackground.PureBackgroundActivity"));
        item.setTitle("需要允许 " + getAppLabel() + " 在后台运行");
        item.setMessage("需要允许 " + getAppLabel() + " 在后台运行。\n\n请点击『确定』，在弹出的『后台管理』中，将 " + getAppLabel()
                + " 对应的开关打开。");
        list.add(item);

        return list;
    }
}
