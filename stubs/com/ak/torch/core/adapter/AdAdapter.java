// Stands in for the Torch ad SDK's ad adapter: reports an ad's show, click and render, and keeps the app's click listeners.
package com.ak.torch.core.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.report.AdReporter;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

public class AdAdapter {
    public static final int EVENT_SHOW = 40;
    public static final int EVENT_CLICK = 41;
    /** Show mode of a single large image. */
    private static final int SHOW_MODE_IMAGE = 11;

    protected final StrategyConfig.AdSpace adSpace;
    protected final AdBean adBean;
    protected final int renderTimeOut;
    private final Map<ViewGroup, View.OnClickListener> devListeners = new WeakHashMap<>();
    private boolean shown;

    public AdAdapter(StrategyConfig.AdSpace adSpace, AdBean adBean, int renderTimeOut) {
        this.adSpace = adSpace;
        this.adBean = adBean;
        this.renderTimeOut = renderTimeOut;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    /** The app shows the ad in view; the show is reported once until the view is reset. */
    public void onAdShowed(View view, boolean isNeedAppend, int type) {
        onAdShowedOther(view, isNeedAppend, type);
    }

    public void resetView(ViewGroup viewGroup) {
        shown = false;
    }

    public void resetView(ViewGroup viewGroup, View clickView) {
        resetView(viewGroup);
    }

    public void onAdClick(Activity activity, View clickView, int clickSource, ActionCallBack actionCallBack, Point down, Point up) {
        onAdClickOther(clickView);
    }

    public int getShowMode() {
        return SHOW_MODE_IMAGE;
    }

    /** The platform's video view; an image ad has none. */
    public View getVideoView(Activity activity, boolean isOpenDirectly, boolean showAppDialog) {
        return null;
    }

    /** The click listener the app has set on the view, read from the view's listener info. */
    protected View.OnClickListener getListenerFromView(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    protected void saveDevViewListener(ViewGroup viewGroup, View.OnClickListener listener) {
        devListeners.put(viewGroup, listener);
    }

    protected View.OnClickListener getDevListener(ViewGroup viewGroup) {
        return devListeners.get(viewGroup);
    }

    public void onAdClickOther(View view) {
        new AdReporter(adBean, EVENT_CLICK, 0, 0).report();
    }

    public void onAdShowedOther(View view, boolean isNeedAppend, int type) {
        if (shown) {
            return;
        }
        shown = true;
        new AdReporter(adBean, EVENT_SHOW, type, 0).report();
    }

    public void onAdRenderFailed(View view, int event, int code) {
        new AdReporter(adBean, event, code, 0).report();
    }

    public void onAdRenderSuccess(View view, int event, int code) {
        new AdReporter(adBean, event, code, 0).report();
    }
}
