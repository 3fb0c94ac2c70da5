/*
 * Supplies semi-native ad views to the page template system from an inner pool, loaderAdapter, of
 * SemiNativeAdModel objects. loadSpaces stores the space ids in spaceQueue and asks the pool to
 * fill its free slots. tryLoad then picks the next id round-robin and creates a new SDK loader
 * bound to the Activity in activityRef, so no request is made until an Activity has been bound
 * with bindActivity or seen in getView. Each request's listener turns the returned SDK ads into
 * models and adds them to the pool, or wakes waiters on an empty result or a failure, and reports
 * the outcome through AdReporter. getView and createContainerView take one model and wrap it in a
 * SemiNativeAdView inside an AdContainerView.
 */
package com.ll.fishreader.pangolin.juhe;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ll.fishreader.pangolin.AdReporter;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.mutable.AdContainerView;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.pangolin.juhe.model.SemiNativeAdModel;
import com.ll.fishreader.pangolin.juhe.view.SemiNativeAdView;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聚合广告的模板View
 */
public class TorchAdTemplateViewLoader extends TemplateViewLoader
        implements Waitable, PageAd {
    /**
     * The pool capacity returned by getCapacity.
     */
    private static final int CAPACITY = 2;

    /**
     * Passed to every AdContainerView. playCount stays -1 until setPlayCount is called.
     */
    private double playInterval = 5;
    private int playCount = -1;
    /**
     * Screen width minus 36dp as an exact spec, e.g. 1080px at density 3 gives 1080 - 108 = 972px;
     * only its size part is used, in buildAdView.
     */
    private int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(36), View.MeasureSpec.EXACTLY);
    /**
     * Shared with the inner adapter's tryLoad; reset to the queue's start on every non-empty
     * loadSpaces.
     */
    private Iterator<String> spaceIterator;
    private TorchSemiNativeAdapter loaderAdapter = new TorchSemiNativeAdapter();
    private LinkedBlockingQueue<String> spaceQueue = new LinkedBlockingQueue<>();
    /**
     * A weak reference, so holding the Activity here does not keep it from being garbage
     * collected; tryLoad needs a live one to request ads.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    @Override
    public Object createAdView(Context context) {
        return createContainerView(context);
    }

    @Nullable
    @Override
    public View getView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData templateViewData) {
        // The ad is taken before the Activity check; if no view can be built, buildAdView releases
        // it.
        SemiNativeAdModel adModel = (SemiNativeAdModel) loaderAdapter.takeAd();
        // An Activity context is remembered only when no live one is held, so a different Activity
        // here does not replace the bound one; bindActivity does.
        if (context instanceof Activity) {
            if (activityRef == null || activityRef.get() == null) {
                activityRef = new WeakReference<>((Activity) context);
            }
        }
        if (adModel == null) {
            ActionStat.create("ggtcsn").put("ad_type", "source_juhe").put("error_type", "nodata").report();
            return null;
        }
        return buildAdView(context, adModel);
    }

    @Nullable
    @Override
    public TemplateViewConfig createConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        // The height from AdvertisementManager is already in px.
        config.setHeight(AdvertisementManager.getInstance().getAdHeight());
        return config;
    }

    /**
     * @param context 用来初始化广告View, 不是Activity时使用绑定的Activity
     * @return view
     */
    @Nullable
    private AdContainerView buildAdView(Context context, SemiNativeAdModel adModel) {
        // Without an Activity context, the bound Activity is used unless it is gone or finishing.
        // In that case the taken ad is released, no view is built and null is returned.
        if (!(context instanceof Activity)) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                LogUtils.error("AD view's context must be Activity!");
                adModel.release();
                return null;
            } else {
                context = activityRef.get();
            }
        }

        // context is an Activity at this point, either the caller's or the bound one.
        SemiNativeAdView adView = new SemiNativeAdView(context, adModel);

        AdContainerView container = new AdContainerView(context, playCount, playInterval, this);
        // Caps the ad at the configured height, which createConfig took from AdvertisementManager
        // in px.
        container.setMaxAdHeight(getConfig().getHeight());
        container.setAdView(adView);

        // Width is fixed from widthMeasureSpec while height wraps the content, up to the cap set
        // above.
        container.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(widthMeasureSpec), ViewGroup.LayoutParams.WRAP_CONTENT));

        return container;
    }

    @Override
    public void release() {
        // Only the Activity reference is dropped; pooled ads stay until onVisibilityChanged or the
        // pool discards them.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    @Override
    public boolean waitForLoad(boolean allLoad) {
        return loaderAdapter.waitForLoad(allLoad);
    }

    @Nullable
    public AdContainerView createContainerView(Context context) {
        SemiNativeAdModel adModel = (SemiNativeAdModel) loaderAdapter.takeAd();
        if (adModel == null) {
            ActionStat.create("ggtcsn").put("ad_type", "source_juhe").put("error_type", "nodata").report();
            return null;
        }
        return buildAdView(context, adModel);
    }

    @Override
    public void loadSpaces(List configSpaceIds) {
        if (configSpaceIds.size() == 0) {
            return;
        }

        // Any previous space ids are dropped; an empty list returns early and keeps them.
        spaceQueue.clear();
        spaceQueue.addAll(configSpaceIds);
        spaceIterator = spaceQueue.iterator();

        // Requests as many ads as the pool has free slots, all from the first space id through
        // tryLoad.
        loaderAdapter.requestAds(loaderAdapter.getFreeSlots());
    }

    @Override
    public void setPlayInterval(double playInterval) {
        this.playInterval = playInterval;
    }

    @Override
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    @Override
    public void onVisibilityChanged() {
        // Releases all pooled ads, each going through handleAd and SemiNativeAdModel.release.
        loaderAdapter.releaseAll();
    }

    @Override
    public void bindActivity(Activity activity) {
        // Unlike getView, this replaces the held Activity even when it is still alive.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean isAutoRefresh() {
        return false;
    }

    @Override
    public String getLoaderName() {
        return "TorchAdTemplateViewLoader";
    }

    /**
     * @see TorchAd#getSemiNativeAdLoader(Activity, TorchAdLoaderListener, TorchAdSpace)
     */
    class TorchSemiNativeAdListener extends AdReporter implements TorchAdLoaderListener {
        String spaceId;

        @Override
        @SuppressWarnings("unchecked")
        public void onAdLoadSuccess(Object o) {
            onSemiAdsLoaded((List<TorchSemiNativeAd>) o);
        }

        TorchSemiNativeAdListener(String spaceId) {
            this.spaceId = spaceId;
        }

        public void onSemiAdsLoaded(@Nullable List<TorchSemiNativeAd> list) {
            // The model conversion and the pool update happen first; a null list is reported as
            // zero ads.
            loaderAdapter.cacheAds(spaceId, list);
            if (list != null) {
                reportNoCuPage(list.size());
            } else {
                reportNoCuPage(0);
            }
        }

        @Override
        public void onAdLoadFailed(int reason, String msg) {
            // reason and msg are not used by onAdFailed, which only wakes waiters.
            loaderAdapter.onAdFailed(reason, msg);

            // Report if failed
            reportNoCuPage(0);
        }

        @Override
        public String getAdId() {
            return spaceId;
        }
    }

    class TorchSemiNativeAdapter extends ObjectPool {
        @Override
        protected void handleAd(@NonNull Object o) {
            discardAd((SemiNativeAdModel) o);
        }

        @Override
        protected boolean requestAds(int req) {
            return tryLoad(req);
        }

        /**
         * Synchronized on the adapter, so concurrent pool requests advance spaceIterator one at a
         * time.
         */
        private synchronized boolean tryLoad(int req) {
            if (req <= 0) {
                return false;
            }

            // All four conditions must hold; without a live Activity nothing is requested and
            // waiters are woken, e.g. after release cleared activityRef.
            if (spaceIterator != null && spaceQueue.size() != 0 && activityRef != null && activityRef.get() != null) {
                if (!spaceIterator.hasNext()) {
                    spaceIterator = spaceQueue.iterator();
                }

                String spaceId = spaceIterator.next();
                if (spaceId == null) {
                    wakeWaiters();
                    return false;
                }
                TorchAdSpace adSpace = new TorchAdSpace(spaceId);
                // The whole request asks this one space for req ads, and the listener records req
                // so its report can compare it with the count that arrived.
                adSpace.setAdNum(req);

                TorchSemiNativeAdListener listener = new TorchSemiNativeAdListener(spaceId);
                listener.setReqNum(req);

                // A new SDK loader is created for each request, bound to the currently held
                // Activity.
                TorchAd.getSemiNativeAdLoader(activityRef.get(), listener, adSpace).loadAds();
                return true;
            }

            wakeWaiters();
            return false;
        }

        @Override
        protected int getMaxConcurrentLoads() {
            // One potential concurrent load per configured space id.
            return spaceQueue.size();
        }

        protected void discardAd(@NonNull SemiNativeAdModel ad) {
            ad.release();
        }

        /**
         * 缓存当前指定spaceId的所有广告数据
         *
         * @param ads 广告列表
         */
        void cacheAds(String spaceId, @Nullable List<TorchSemiNativeAd> ads) {
            // A null or empty list adds nothing and wakes waiters instead.
            if (ads != null && ads.size() > 0) {
                List<Object> appAds = new ArrayList<>(ads.size());
                for (TorchSemiNativeAd ad : ads) {
                    // Each model is keyed by the ad's own source space id, not by the spaceId
                    // argument.
                    SemiNativeAdModel appAd = new SemiNativeAdModel(ad.getAdSourceSpaceId());
                    appAd.bindAd(ad);
                    appAds.add(appAd);
                }
                addAllAds(appAds);
            } else {
                wakeWaiters();
            }
        }

        public void onAdFailed(int reason, String msg) {
            wakeWaiters();
        }

        @Override
        public int getCapacity() {
            return CAPACITY;
        }
    }
}
