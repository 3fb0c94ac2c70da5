/*
 * Adapts a TTFeedAd to the AdAdapter base class. The constructor attaches a CSJDownloadListener.
 * onAdShowed saves any click listener the host app put on the container and lets the base class
 * handle the exposure. It then re-attaches the download listener and registers either the click
 * view given to resetView or the whole container with the SDK. The SDK click callbacks run the
 * saved host listener before reporting through onAdClickOther. resetView(viewGroup, clickView)
 * must run before onAdShowed for the custom click view to be used.
 */
package com.ak.torch.plcsjsdk.adapter.act;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.adapter.AdAdapter;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 穿山甲原生广告
 */
public class CSJNativeAdapterImpl extends AdAdapter implements TTNativeAd.AdInteractionListener {

    private CSJDownloadListener downloadListener;
    private TTFeedAd mTTFeedAd;
    private View adContainer;
    private View customView;
    private Set<String> urlSet;
    private ApkListener apkListener;

    public CSJNativeAdapterImpl(StrategyConfig.AdSpace adSpace, AdBean adBean, int renderTimeOut, TTFeedAd mTTFeedAd) {
        super(adSpace, adBean, renderTimeOut);

        this.mTTFeedAd = mTTFeedAd;

        urlSet = new HashSet<>();
        urlSet.add(adBean.getUrl());
        downloadListener = new CSJDownloadListener(adBean);
        this.mTTFeedAd.setDownloadListener(downloadListener);

        //初始化 apkListener
        if (apkListener == null) {
            Logger.info("apklistener null, init.");
            apkListener = (ApkListener) Core.getInstance().getModule(101);
        }
    }

    /**
     * 上报展现 同时注册点击交互
     *
     * @param view 广告控件的root view
     */
    @Override
    public void onAdShowed(final View view, final boolean isNeedAppend, int type) {
        // A listener whose class name contains the SDK package is not saved, so a handler the SDK
        // installed during an earlier registration is not mistaken for the host's.
        if (view instanceof ViewGroup) {
            //处理之前存在setOnClickListener
            View.OnClickListener onClickListener = getListenerFromView(view);
            if (onClickListener == null) {
                Logger.info("DefNativeAdAdapterImpl dev listener is not exist");
            }
            if (onClickListener != null) {
                if (!onClickListener.getClass().getName().contains("com.bytedance.sdk.openadsdk")) {
                    //如果是存在onClick （开发者在上一级控件设置的点击事件），就存储 - 由于单个控件不能同时被设置setOnclick 和 设置 TTFEEDAd点击事件
                    saveDevViewListener((ViewGroup) view, onClickListener);
                    Logger.info("DefNativeAdAdapterImpl save dev listener");
                }
            }
        }
        // The base class records the exposure even for a null or non-ViewGroup view, before the
        // early return below.
        super.onAdShowed(view, isNeedAppend, type);

        //每次曝光时重新设置下载监听
        mTTFeedAd.setDownloadListener(downloadListener);

        if (view == null || !(view instanceof ViewGroup)) {
            Logger.error("穿山甲 传入广告视图必须是ViewGroup");
            return;
        }

        adContainer = view;

        ViewGroup realContainer = (ViewGroup) view;

        List<View> clickViews = new ArrayList<>();
        // The custom click view takes precedence over the container. The chosen view is passed as
        // both the click views and the creative views.
        if (customView != null) {
            clickViews.add(customView);
        } else {
            clickViews.add(realContainer);
        }

        //注册交互事件
        if (clickViews.size() > 0) {
            mTTFeedAd.registerViewForInteraction(realContainer, clickViews, clickViews, this);
        } else {
            Logger.info("注册穿山甲交互View 不能为空");
        }
    }

    @Override
    public void resetView(ViewGroup viewGroup) {
        super.resetView(viewGroup);
    }

    @Override
    public void resetView(ViewGroup viewGroup, View clickView) {
        super.resetView(viewGroup, clickView);
        // Kept for later showings until another two-argument resetView replaces it; the
        // one-argument overload leaves it unchanged.
        customView = clickView;
    }

    /**
     * 开发者自定义的广告点击
     */
    @Override
    public void onAdClick(Activity activity, View clickView
            , int clickSource, ActionCallBack actionCallBack, Point point, Point point1) {
        super.onAdClick(activity, clickView, clickSource, actionCallBack, point, point1);
    }


    @Override
    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
        //回调开发者
        if (adContainer != null) {
            // Looks up the listener saved in onAdShowed and invokes it before onAdClickOther
            // reports the click.
            View.OnClickListener devListener = getDevListener((ViewGroup) adContainer);
            if (devListener != null) {
                devListener.onClick(view);
                Logger.info("   原生广告点击  穿山甲 回调开发者");
            }
        } else {
            Logger.info("  原生广告点击  穿山甲 未回调开发者");
        }
        onAdClickOther(view);
    }

    @Override
    public void onAdCreativeClick(final View view, TTNativeAd ttNativeAd) {
        //回调开发者
        if (adContainer != null) {
            View.OnClickListener devListener = getDevListener((ViewGroup) adContainer);
            if (devListener != null) {
                devListener.onClick(view);
                Logger.info("  原生广告点击  穿山甲 回调开发者");
            }
        } else {
            Logger.info("  原生广告点击  穿山甲 未回调开发者");
        }
        onAdClickOther(view);
    }

    @Override
    public void onAdShow(TTNativeAd ttNativeAd) {
        // The SDK passes no view here, so the base class receives null.
        onAdShowedOther(null, false, 0);
        Logger.info("原生广告展示  穿山甲");
    }

    //穿山甲图片模式映射为展示类型
    @Override
    public int getShowMode() {
        // Large image maps to 10, mode 4 to 12 and mode 5 to 13, and any other mode falls to 11;
        // for example, image mode 5 returns 13.
        switch (mTTFeedAd.getImageMode()) {
            case TTFeedAd.IMAGE_MODE_LARGE_IMG:
                return 10;
            case 4:
                return 12;
            case 5:
                return 13;
            default:
                return 11;
        }
    }

    @Override
    public View getVideoView(Activity activity, boolean isOpenDirectly, boolean showAppDialog) {
        // Returns the SDK's own view; the activity and both flags are ignored.
        return mTTFeedAd.getAdView();
    }
}
