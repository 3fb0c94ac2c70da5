/*
 * Loads CSJ feed ads for a list of code ids and hands them out one per card. loadAds stores the
 * ids, restarts the round-robin iterator and asks the pool to fill its free slots. Each requestAds
 * call takes the next code id and asks for as many ads as there are free slots. Its listener ends
 * the load with addAllAds on success, or with wakeWaiters when the result is empty or fails.
 * createContainerView takes the oldest pooled ad, which also starts a refill, and wraps it in an
 * AdContainerView. A visibility change empties the pool.
 */
package com.ll.fishreader.pangolin.csj;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdReporter;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.mutable.AdContainerView;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.pangolin.csj.view.CsjFeedAdView;
import com.ll.fishreader.pangolin.juhe.model.FeedAdData;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 穿山甲信息流广告的模板View: feed ads loaded in turn over the code ids, pooled two at a time and
 * shown as CsjFeedAdView cards.
 */
public class CsjAdLoader extends TemplateViewLoader implements Waitable, PageAd {
    private static final int POOL_SIZE = 2;
    /**
     * These two defaults are passed unchanged into each AdContainerView until setPlayInterval or
     * setPlayCount replaces them.
     */
    private double playInterval = 5;
    private int playCount = -1;
    /**
     * The card width is the screen width minus 36dp, computed once when the loader is created.
     */
    private int width = DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dp2px(36.0F);
    private final LinkedBlockingQueue<String> codeIds = new LinkedBlockingQueue<>();
    /**
     * The round-robin position over codeIds. It stays null until the first non-empty loadAds, and
     * requestAds ends its load at once while it is null.
     */
    private Iterator<String> codeIdIterator;
    private TTAdNative adNative;
    private final CsjFeedAdPool pool = new CsjFeedAdPool();

    @Override
    public Object createAdView(Context context) {
        return createContainerView(context);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData data) {
        return createContainerView(context);
    }

    @Nullable
    @Override
    public TemplateViewConfig createConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        config.setHeight(AdvertisementManager.getInstance().getAdHeight());
        return config;
    }

    @Nullable
    private AdContainerView createContainerView(Context context) {
        // takeAd refills free slots even when it returns null, so a card that finds the pool empty
        // still starts a load for later cards.
        FeedAdData data = pool.takeAd();
        if (data == null) {
            // An empty pool yields no card: a "nodata" event is reported and null is returned to
            // the template.
            ActionStat.create("ggtcsn").put("ad_type", "source_csj").put("error_type", "nodata").report();
            return null;
        }
        AdContainerView container = new AdContainerView(context, playCount, playInterval, this);
        // The ad's height is capped at the template config's maximum.
        container.setMaxAdHeight(getConfig().getMaxHeight());
        container.setAdView(new CsjFeedAdView(context, data));
        container.setLayoutParams(TemplateViewContainer.createLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    public void loadAds(List<String> codeIdList) {
        // An empty list keeps the previous code ids and iterator.
        if (codeIdList.size() == 0) {
            return;
        }
        codeIds.clear();
        for (String codeId : codeIdList) {
            codeIds.add(codeId);
        }
        codeIdIterator = codeIds.iterator();
        // All free slots are asked for in one request; with an empty pool of capacity 2 that is 2
        // ads.
        pool.requestAds(pool.getFreeSlots());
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
    public void bindActivity(Activity activity) {
    }

    @Override
    public void onVisibilityChanged() {
        // releaseAll passes each pooled ad to handleAd, which this pool does not override, and
        // empties the pool. Cards created later need newly loaded ads.
        pool.releaseAll();
    }

    @Override
    public boolean waitForLoad(boolean autoLoad) {
        return pool.waitForLoad(autoLoad);
    }

    @Override
    public String getLoaderName() {
        return "CsjAdLoader";
    }

    class CsjFeedAdPool extends ObjectPool<FeedAdData> {
        @Override
        public int getCapacity() {
            return POOL_SIZE;
        }

        @Override
        protected int getMaxConcurrentLoads() {
            // One load may run per code id; for example, 3 ids allow up to 3 loads in flight. With
            // no ids, ObjectPool.load starts none.
            return codeIds.size();
        }

        @Override
        protected synchronized boolean requestAds(int req) {
            if (req <= 0) {
                return false;
            }
            // With no ids there is nothing to load, so the load ends at once and waiters do not
            // sit out the full wait.
            if (codeIdIterator == null || codeIds.size() == 0) {
                wakeWaiters();
                return false;
            }
            // The iterator wraps around: ids [a, b] are used as a, b, a, b, and so on.
            if (!codeIdIterator.hasNext()) {
                codeIdIterator = codeIds.iterator();
            }
            String codeId = codeIdIterator.next();
            AdReporter reporter = new AdReporter() {
                @Override
                public String getAdId() {
                    return codeId;
                }
            };
            reporter.setReqNum(req);
            if (adNative == null) {
                // The native loader is created lazily with the application context and reused for
                // later loads.
                adNative = AdManagerHolder.get().createAdNative(App.getAppContext());
            }
            // The SDK is asked for req ads. Example: 1 of 2 slots is filled, so req is 1.
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setImageAcceptedSize(592, 333)
                    .setSupportDeepLink(true)
                    .setAdCount(req)
                    .setOrientation(1)
                    .build();
            adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // A null or empty result ends the load like an error and reports 0 ads.
                    if (ads == null || ads.size() == 0) {
                        wakeWaiters();
                        reporter.reportNoCuPage(0);
                        return;
                    }
                    List<FeedAdData> loaded = new ArrayList<>();
                    for (TTFeedAd ad : ads) {
                        FeedAdData data = new FeedAdData(codeId);
                        data.setFeedAd(ad);
                        loaded.add(data);
                    }
                    // addAllAds ends the load and wakes waiters. Ads beyond the 2 slots go to
                    // handleAd, which does nothing here, so they are dropped.
                    addAllAds(loaded);
                    reporter.reportNoCuPage(ads.size());
                }

                @Override
                public void onError(int code, String message) {
                    wakeWaiters();
                    reporter.reportNoCuPage(0);
                }
            });
            // True only means the request was sent; the result arrives later through the listener.
            return true;
        }
    }
}
