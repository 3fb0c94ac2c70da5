/*
 * Wraps one TTNativeExpressAd as a TorchExpressAd. The constructor builds an AdBean from the
 * request, registers this object as the express ad's interaction listener and creates an AdAdapter
 * as tracker. render() starts the SDK render, whose results arrive at onRenderSuccess or
 * onRenderFail. Those and the onAdShow and onAdClicked callbacks are forwarded first to the Torch
 * listener and then to the tracker. setAdInteractionListener should be called before render,
 * because the callbacks call the listener directly.
 */
package com.ak.torch.plcsjsdk.adapter.act;

import android.app.Activity;
import android.view.View;

import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdExtra;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.adapter.AdAdapter;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.util.AdUtil;
import com.ak.torch.core.view.TorchNativeRootView;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;

import java.lang.ref.WeakReference;

/**
 * 穿山甲 模板(express)广告的适配器
 */
public class CSJExpressActAdapter implements TorchExpressAd, TTNativeExpressAd.ExpressAdInteractionListener {

    private TTNativeExpressAd expressAd;

    private TorchExpressInteractionListener<TorchExpressAd> adInteractionListener;

    private AdBean adBean;

    private WeakReference<Activity> activityRef;

    private AdAdapter tracker;

    public CSJExpressActAdapter(AdRequest adRequest, TTNativeExpressAd expressAd, WeakReference<Activity> activityRef) {
        //原始数据
        AdBean bean = AdBean.fromRequest(adRequest);
        // The unique id combines the slot id and the current time with index -1, matching the -1
        // set as the bean index and returned by getZjs.
        bean.setUniqueId(AdUtil.buildUniqueId(adRequest.getSlotId(), String.valueOf(TimeUtils.now()), -1));
        AdExtra extra = new AdExtra();
        bean.setIndex(-1);
        bean.setExtra(extra);
        bean.setRequestData(adRequest.getRequestData());
        this.adBean = bean;
        this.activityRef = activityRef;
        this.expressAd = expressAd;
        // From here on, every SDK event for this ad is routed to this adapter, even before a Torch
        // listener has been set.
        this.expressAd.setExpressInteractionListener(this);
        tracker = new AdAdapter(adRequest.getAdSpace(), adBean, 0);
    }

    @Override
    public void render() {
        expressAd.render();
    }


    @Override
    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> adListener) {
        adInteractionListener = adListener;
    }

    @Override
    public void destroy() {
        expressAd.destroy();
    }

    /**
     * Assigned only in onRenderSuccess when a listener exists, so getAdView returns null before
     * that.
     */
    private TorchNativeRootView adView;

    @Override
    public View getAdView() {
        return adView;
    }


    @Override
    public AdBean getTk() {
        return adBean;
    }

    @Override
    public void onAdClicked(View view, int type) {
        adInteractionListener.onAdClick(this);
        tracker.onAdClickOther(view);
    }

    @Override
    public void onAdShow(View view, int type) {
        adInteractionListener.onAdShow(this);
        tracker.onAdShowedOther(view, false, 0);
    }

    public void onRenderFail(NativeExpressView nativeExpressView, String message, int code) {
        adInteractionListener.onAdRenderFailed(code, message);
        // The tracker is given the SDK's own view and fixed event values, not the root view.
        tracker.onAdRenderFailed(nativeExpressView, 144, 0);
    }

    public void onRenderSuccess(NativeExpressView nativeExpressView, float width, float height) {
        // Without a listener no root view is built, and tracker receives a null view.
        if (adInteractionListener != null) {
            // activityRef.get() returns null once the Activity has been collected, and that value
            // is passed as the root view's context.
            adView = new TorchNativeRootView(activityRef.get());
            adView.addView(nativeExpressView);

            adInteractionListener.onAdRenderSuccess(this, adView);
        }
        tracker.onAdRenderSuccess(adView, 143, 0);
    }

    @Override
    public int getZjs() {
        return -1;
    }
}
