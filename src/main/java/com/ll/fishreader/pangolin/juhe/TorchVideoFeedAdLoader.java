/*
 * Supplies native video ad views to the page template system from an inner pool, adapter, of raw
 * TorchNativeAd objects. loadSpaces creates one SDK native loader per space id, pairs it with its
 * listener in an AdContainer, queues these, and asks the pool for its full capacity of 2 ads. The
 * pool's tryLoad then sends each request to the next container in turn, wrapping round. Listeners
 * add the returned ads to the pool unchanged, or wake waiters and report zero ads on an empty
 * result or a failure. getView and createVideoView take one ad and bind it to a NativeVideoAdView
 * with a fixed size and the current autoPlay flag.
 */
package com.ll.fishreader.pangolin.juhe;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdContainer;
import com.ll.fishreader.pangolin.AdReporter;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.pangolin.juhe.view.NativeVideoAdView;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.ui.activity.AutoPlayable;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings({"unchecked"})
public class TorchVideoFeedAdLoader extends TemplateViewLoader
        implements Waitable, PageAd, AutoPlayable {
    private static final int DEFAULT_AD_COUNT = 2;
    /**
     * 是否自动播放
     */
    private boolean autoPlay;

    // Screen width minus 36dp; e.g. 1080px at density 3 gives 972px; only the size part is used.
    private int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(36), View.MeasureSpec.EXACTLY);

    // Treats the config height as dp and converts it to px; if that config carries the 260 set in
    // createConfig, density 3 gives 780px.
    private int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(getConfig().getHeight()), View.MeasureSpec.EXACTLY);

    @Nullable
    private WeakReference<Activity> activityRef;

    // The pool holds TorchNativeAd objects directly, with no model conversion.
    private TorchVideoFeedAdapter adapter = new TorchVideoFeedAdapter();

    /**
     * see also {@link TorchVideoFeedAdapter#tryLoad(int)}
     */
    @Nullable
    private Iterator<AdContainer<TorchNativeAdLoader>> loaderIterator;

    private LinkedBlockingQueue<AdContainer<TorchNativeAdLoader>> loaderQueue = new LinkedBlockingQueue<>();

    public TorchVideoFeedAdLoader() {
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        // Read only when a view is built, so views built earlier keep the flag they were given.
        this.autoPlay = autoPlay;
    }

    @Override
    public void setPlayInterval(double playInterval) {
        // do nothing
    }

    @Override
    public void setPlayCount(int playCount) {
        // do nothing
    }

    @Override
    public void bindActivity(Activity activity) {
        // do nothing
    }

    @Override
    public boolean isAutoRefresh() {
        return false;
    }

    @Override
    public String getLoaderName() {
        return "TorchVideoFeedAdLoader";
    }

    @Override
    public Object createAdView(Context context) {
        return createVideoView(context);
    }

    @Nullable
    @Override
    public View getView(@NonNull Context context, @NonNull TemplateViewContainer container, TemplateViewData templateViewData) {
        // The ad is taken before the Activity check, so it has left the pool even when no view is
        // built.
        TorchNativeAd ad = (TorchNativeAd) adapter.takeAd();
        if (context instanceof Activity) {
            if (activityRef == null || activityRef.get() == null) {
                activityRef = new WeakReference<>((Activity) context);
            }
        }
        if (ad == null) {
            ActionStat.create("ggtcsn").put("ad_type", "juhe_video").put("error_type", "nodata").report();
            return null;
        }
        return buildVideoView(context, ad);
    }

    private NativeVideoAdView buildVideoView(Context context, TorchNativeAd ad) {
        // A non-Activity context is swapped for the remembered Activity; without a live,
        // non-finishing one, null is returned.
        if (!(context instanceof Activity)) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                LogUtils.error("AD view's context must be Activity!");
                return null;
            } else {
                context = activityRef.get();
            }
        }

        NativeVideoAdView view = new NativeVideoAdView(context);
        view.setAutoPlay(autoPlay);
        // Both width and height are fixed, matching the fixed-height config.
        view.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)));

        view.bindAd(ad);
        return view;
    }

    @Nullable
    @Override
    public TemplateViewConfig createConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        config.setFixedHeight(true);
        // Fixed height of 260, read as dp by heightMeasureSpec.
        config.setHeight(260);
        return config;
    }

    @Override
    public void release() {
        // NativeVideoAdView's static stopPlayback is called, then the Activity reference is
        // dropped.
        NativeVideoAdView.stopPlayback();
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public NativeVideoAdView createVideoView(Context context) {
        TorchNativeAd ad = (TorchNativeAd) adapter.takeAd();
        if (ad == null) {
            ActionStat.create("ggtcsn").put("ad_type", "juhe_video").put("error_type", "nodata").report();
            return null;
        }

        return buildVideoView(context, ad);
    }

    @Override
    public void loadSpaces(List<String> configSpaceIds) {
        // An empty list returns early and keeps the existing loaders.
        if (configSpaceIds.size() == 0) {
            return;
        }

        loaderQueue.clear();

        for (String configSpaceId : configSpaceIds) {
            TorchAdSpace adSpace = new TorchAdSpace(configSpaceId);
            TorchVideoFeedAdListener listener = new TorchVideoFeedAdListener(configSpaceId);
            TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(App.getAppContext(), listener, adSpace);
            // Pairing the loader with its listener lets tryLoad record the requested count for
            // reporting.
            AdContainer<TorchNativeAdLoader> container = new AdContainer<>(loader, listener);
            loaderQueue.add(container);
        }
        loaderIterator = loaderQueue.iterator();
        // Asks for the full capacity of 2, not just free slots, with the whole amount going to the
        // first container.
        adapter.requestAds(adapter.getCapacity());
    }

    @Override
    public void onVisibilityChanged() {
        // Empties the pool; discardAd does nothing, so dropped ads are not released.
        adapter.releaseAll();
    }

    @Override
    public boolean waitForLoad(boolean allLoad) {
        return adapter.waitForLoad(allLoad);
    }

    class TorchVideoFeedAdapter extends ObjectPool {

        @Override
        protected void handleAd(@NonNull Object o) {
            discardAd((TorchNativeAd) o);
        }

        @Override
        protected boolean requestAds(int req) {
            return tryLoad(req);
        }

        synchronized boolean tryLoad(int req) {
            if (req <= 0) {
                return false;
            }

            // Nothing is requested before the first loadSpaces, or with an empty queue; waiters
            // are then woken below.
            if (loaderIterator != null && loaderQueue.size() != 0) {
                // Wraps round: with spaces A and B, the third request goes to A again.
                if (!loaderIterator.hasNext()) {
                    loaderIterator = loaderQueue.iterator();
                }
                AdContainer<TorchNativeAdLoader> container = loaderIterator.next();
                if (container == null) {
                    LogUtils.error("TorchNativeAdLoader[video] is null!");
                    wakeWaiters();
                    return false;
                }
                // The requested count is recorded before loading, so the listener's report
                // compares it with what arrived.
                container.setReqNum(req);

                container.getValue().loadAds(req);
                return true;
            }

            wakeWaiters();
            return false;
        }

        @Override
        protected int getMaxConcurrentLoads() {
            // One potential concurrent load per configured space id.
            return loaderQueue.size();
        }

        @Override
        public int getCapacity() {
            return DEFAULT_AD_COUNT;
        }

        protected void discardAd(@NonNull TorchNativeAd ad) {
            /* do nothing */
        }
    }

    /**
     * @see TorchAd#getNativeAdLoader(Context, TorchAdLoaderListener, TorchAdSpace)
     */
    class TorchVideoFeedAdListener extends AdReporter implements TorchAdLoaderListener {
        String spaceId;

        @Override
        @SuppressWarnings("unchecked")
        public void onAdLoadSuccess(Object o) {
            onVideoAdsLoaded((List<TorchNativeAd>) o);
        }

        TorchVideoFeedAdListener(String spaceId) {
            this.spaceId = spaceId;
        }

        public void onVideoAdsLoaded(@Nullable List<TorchNativeAd> list) {
            // A null or empty result adds nothing, so waiters are woken and zero ads are reported.
            if (list == null || list.size() == 0) {
                adapter.wakeWaiters();
                // Report if failed
                reportNoCuPage(0);
            } else {
                adapter.addAllAds(list);
                reportNoCuPage(list.size());
            }
        }

        @Override
        public void onAdLoadFailed(int reason, String msg) {
            LogUtils.error("TorchVideoFeedAdLoader Failed to load video feed ad! code=" + reason + ",msg=" + msg);
            // A failure wakes waiters so they do not wait on this load, then reports zero ads.
            adapter.wakeWaiters();
            // Report if failed
            reportNoCuPage(0);
        }

        @Override
        public String getAdId() {
            return spaceId;
        }
    }
}
