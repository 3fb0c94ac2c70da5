/*
 * Builds one guide step whose intent uses an action rather than a component and carries this app's
 * package name as the packageName extra. The message asks the user to set background management to
 * allow background running.
 */
package com.ll.fishreader.push.reporting;

import android.support.annotation.NonNull;

import com.ll.fishreader.App;

import java.util.ArrayList;
import java.util.List;

public class MeizuGuide extends BaseGuide {
    @NonNull
    @Override
    protected List<Item> getVendorItems() {
        List<Item> list = new ArrayList<>();

        Item item = new Item();
        item.intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        item.intent.putExtra("packageName", App.getAppContext().getPackageName());
        item.setTitle("需要允许 " + getAppLabel() + " 保持后台运行");
        item.setMessage("需要允许 " + getAppLabel() + " 保持后台运行。\n\n请点击『确定』，在弹出的应用权限中，将『后台管理』设为『允许后台运行』。");
        list.add(item);

        return list;
    }
}
