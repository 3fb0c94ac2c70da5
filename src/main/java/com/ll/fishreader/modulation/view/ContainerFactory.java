/*
 * Creates container objects by looking up a template id's class name in ContainerDefine and
 * calling that class's public no-argument constructor through reflection. Constructors are kept in
 * a small insertion-ordered cache that build, buildAndInflate and preLoad share, while buildView
 * reads it without adding to it. On failure the error is logged, and build returns a
 * ContainerCardEmpty while buildView returns null.
 */
package com.ll.fishreader.modulation.view;

import android.content.Context;
import android.support.annotation.MainThread;
import android.widget.FrameLayout;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ContainerViewBase;
import com.ll.fishreader.modulation.view.impl.ContainerCardEmpty;
import com.ll.fishreader.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * des: 集中创建cardView
 */

public class ContainerFactory {
    /**
     * 38 ids divided by 4 gives 9, so the cache keeps at most 9 constructors.
     */
    private static final int MAX_CACHE_SIZE = ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.size() / 4;

    private static Constructor getContainerConstructor(String containerId)
            throws ClassNotFoundException, NoSuchMethodException {

        Constructor constructor = sConstructorCache.get(containerId);
        if (constructor == null) {
            // An unknown id yields a null class name and Class.forName throws, which build turns
            // into the empty fallback.
            constructor = Class.forName(ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(containerId))
                    .getConstructor();
            sConstructorCache.put(containerId, constructor);
        }

        return constructor;
    }

    public static ContainerBase build(String containerId) {
        try {
            return (ContainerBase) getContainerConstructor(containerId).newInstance();
        } catch (Throwable e) {
            LogUtils.error(e.toString());
        }
        return new ContainerCardEmpty();
    }

    @MainThread
    public static ContainerBase buildAndInflate(Context context, String containerId) {
        ContainerBase containerBase = build(containerId);
        containerBase.createItemView(new FrameLayout(context));
        containerBase.initView();
        return containerBase;
    }

    private static Constructor getContainerViewConstructor(String containerId)
            throws ClassNotFoundException, NoSuchMethodException {

        Constructor constructor = sConstructorCache.get(containerId);
        if (constructor == null) {
            constructor = Class.forName(ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(containerId))
                    .getConstructor();
            // A constructor found here is returned without being stored, so buildView never grows
            // the cache.
            return constructor;
        }

        return constructor;
    }

    /**
     * 仅仅创建view，并不走懒加载
     */
    public static ContainerViewBase buildView(String containerId) {
        try {
            return (ContainerViewBase) getContainerViewConstructor(containerId).newInstance();
        } catch (Throwable e) {
            LogUtils.error(e.toString());
        }
        // Unlike build, a failure here gives null, so callers need a null check.
        return null;
    }

    public static void preLoad(List<TemplateBase> dataList) {
        if (dataList == null) {
            return;
        }
        // Only warms the cache; the first failing id ends the loop, leaving the later ids
        // unloaded.
        try {
            for (TemplateBase templateBase : dataList) {
                getContainerConstructor(templateBase.getContainerId());
            }
        } catch (Throwable t) {

        }
    }

    private static Map<String, Constructor> sConstructorCache = new LinkedHashMap<String, Constructor>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // With insertion order and no access reordering, the tenth put evicts the oldest
            // constructor, so preloading more than 9 distinct ids keeps only the last 9.
            return size() > MAX_CACHE_SIZE;
        }
    };
}
