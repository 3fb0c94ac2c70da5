/*
 * Picks the guide subclass for the device brand and keeps one instance per process. The lowercased
 * Build.BRAND is looked up in a fixed map of brand to class name, and the class is created by
 * reflection.
 */
package com.ll.fishreader.push.reporting;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class GuideFactory {

    private static final Map<String, String> brandGuideClasses = new ArrayMap<>();

    private static BaseGuide cachedGuide;

    static {
        brandGuideClasses.put("huawei", HuaweiGuide.class.getName());
        brandGuideClasses.put("xiaomi", XiaomiGuide.class.getName());
        brandGuideClasses.put("samsung", SamsungGuide.class.getName());
        brandGuideClasses.put("meizu", MeizuGuide.class.getName());
        brandGuideClasses.put("oppo", OppoGuide.class.getName());
        brandGuideClasses.put("vivo", VivoGuide.class.getName());
        brandGuideClasses.put("letv", LetvGuide.class.getName());
        brandGuideClasses.put("lenovo", LenovoGuide.class.getName());
    }

    public static BaseGuide getGuide() {

        // Only a successful creation is cached. An unmapped brand returns null at once, and a
        // failed creation leaves the cache null, so the next call tries again.
        if (cachedGuide == null) {
            String brand = android.os.Build.BRAND.toLowerCase();
            String className = brandGuideClasses.get(brand);

            if (className == null) {
                return null;
            }

            try {
                // newInstance needs an accessible no-argument constructor on a concrete class;
                // otherwise the catch blocks run and null is returned.
                cachedGuide = (BaseGuide)Class.forName(className).newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return cachedGuide;
    }
}
