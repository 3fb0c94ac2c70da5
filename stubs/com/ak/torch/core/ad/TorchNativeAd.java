// Stands in for the Torch ad SDK's native ad: the content of a platform's ad, shown and clicked through its adapter.
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.core.adapter.AdAdapter;

import org.json.JSONObject;

public class TorchNativeAd {
    /** Click source of a click the app reports (not one the platform saw). */
    private static final int CLICK_BY_APP = 1;

    private AdAdapter adapter;
    private final String adSpaceId;

    public TorchNativeAd(AdAdapter adapter, String adSpaceId) {
        this.adapter = adapter;
        this.adSpaceId = adSpaceId;
    }

    /** Keys title, desc, btntext, ext_text, contentimg, w and h. */
    public JSONObject getContent() {
        return adapter.getAdBean().getContent();
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public void onAdClick(Activity activity, View view, Point down, Point up) {
        adapter.onAdClick(activity, view, CLICK_BY_APP, null, down, up);
    }

    public void resetView(ViewGroup container, View clickView) {
        adapter.resetView(container, clickView);
    }

    public void onAdShowed(View view, boolean isNeedAppend) {
        adapter.onAdShowed(view, isNeedAppend, adapter.getShowMode());
    }

    /** The ad is used up: its adapter is dropped. */
    public void release() {
        adapter = null;
    }
}
