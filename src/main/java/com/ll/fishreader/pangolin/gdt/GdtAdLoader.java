/*
 * Loads GDT native express ads into a small pool of ready views, which the reader's page templates
 * draw from. loadAds builds one NativeExpressAD per position id into a queue and asks the pool to
 * fill up to its capacity. Each fill takes the next queued ad in round-robin order and calls
 * loadAD. Each loaded view is measured, attached through reflection and rendered. Each successful
 * render is wrapped in an AdContainerView and added to the pool, which refreshes it on the main
 * thread. getAdView and createView take views back out and report a nodata stat when the pool is
 * empty. Empty loads and failures wake anything blocked in waitForLoad, and exposures and clicks
 * report "ggtc" events.
 */
package com.ll.fishreader.pangolin.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ll.fishreader.pangolin.AdContainer;
import com.ll.fishreader.pangolin.AdIdListener;
import com.ll.fishreader.pangolin.AdReporter;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.mutable.AdContainerView;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.stat.AnalyticsEvent;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class GdtAdLoader extends TemplateViewLoader implements Waitable, AdIdListener, PageAd {
    public static final String NAME = "GDTADLoader";
    private static final String LOG_TAG = "GDT_AD";
    private static final String APP_ID = "YOUR_GDT_APP_ID";
    private static final String POS_ID = "YOUR_GDT_POS_ID";
    private static final int CACHE_TYPE = 2;
    /**
     * Used as the size in the config returned by getViewConfig.
     */
    public static final int DEFAULT_SIZE = 350;

    /**
     * Static, so the result of the first checkCompatible call is kept for every later call and
     * every loader instance.
     */
    private static Boolean compatible;

    /**
     * Holds the id from onBookIdReceived and stays null until then; it is sent as curpage_id in
     * every stat this loader reports.
     */
    private String pageId;

    /**
     * Pool of rendered AdContainerView objects; when the pool asks for more, fill calls
     * requestAds, which starts one network load.
     */
    class GdtAdCache extends ObjectPool {
        @Override
        protected void onItemAdded(@NonNull Object item) {
            // The cast holds because onRenderSuccess is the only place in this loader that adds
            // items, and it adds AdContainerView objects.
            submitAd((AdContainerView) item);
        }

        protected void submitAd(@NonNull AdContainerView item) {
            // The refresh is posted to the main thread because items can be added from whatever
            // thread the SDK callback runs on.
            AndroidSchedulers.mainThread().scheduleDirect(item::refreshAdView);
        }

        @Override
        protected boolean fill(int reqNum) {
            // The context argument is not read inside requestAds, so passing null is harmless.
            return requestAds(null, reqNum);
        }

        /**
         * Returns true only when a load was started. Synchronized so two callers cannot advance
         * the shared iterator at once.
         */
        synchronized boolean requestAds(Context context, int reqNum) {
            if (reqNum <= 0) {
                return false;
            }
            // Before the first loadAds the iterator is null; waking the waiters keeps them from
            // blocking on an ad that will never arrive.
            if (adIterator == null || adQueue.size() == 0) {
                wakeWaiters();
                return false;
            }

            //取出广告
            if (!adIterator.hasNext()) {
                // Wraps around to the first position. With a queue of two ads A and B, successive
                // calls load A, B, A, B and so on.
                adIterator = adQueue.iterator();
            }

            AdContainer<NativeExpressAD> adContainer = adIterator.next();
            if (adContainer == null) {
                LogUtils.e(LOG_TAG, "NativeExpressAD is null!");
                wakeWaiters();
                return false;
            }
            if (LogUtils.DEBUG) {
                LogUtils.d(LOG_TAG, "load AD from net! Request AD num=" + reqNum);
            }

            //加载广告
            adContainer.setReqNum(reqNum);
            // Asks this single position for reqNum ads; each one that renders comes back through
            // onRenderSuccess as a separate pool item.
            adContainer.getValue().loadAD(reqNum);
            return true;
        }

        @Override
        protected int getMaxConcurrentLoads() {
            // Allows one load at a time per position id.
            return adQueue.size();
        }

        @Override
        public int getCapacity() {
            // The pool holds at most two ready views, and loadAds also uses this number as its
            // first request size.
            return 2;
        }
    }

    private Context context;
    private GdtAdCache adCache;
    /**
     * Seconds value passed to each AdContainerView created after it is set; 5 until
     * setPlayInterval is called.
     */
    private double playInterval = 5;
    private int playCount = -1;
    /**
     * Null until loadAds runs and is replaced on each later loadAds call.
     */
    private @Nullable Iterator<AdContainer<NativeExpressAD>> adIterator;
    private LinkedBlockingQueue<AdContainer<NativeExpressAD>> adQueue;
    private int widthSpec;
    private int heightSpec;

    @Override
    public Object createAdView(Context context) {
        return getAdView(context);
    }

    public GdtAdLoader(@NonNull Context context) {
        this.context = context;
        // Exact width of the screen minus 36 dp. For example, a 1080 px screen at density 3 gives
        // 1080 − 108 = 972 px.
        widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dp2px(36.0F), View.MeasureSpec.EXACTLY);
        // An unspecified height lets each ad view measure to its own content height.
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        adQueue = new LinkedBlockingQueue<>();
        adCache = new GdtAdCache();
    }

    public static synchronized boolean checkCompatible(Context context) {
        if (compatible != null) {
            return compatible;
        }

        //cached as compatible until one of the checks below fails
        compatible = true;
        // Lacking either permission caches the result as incompatible.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            compatible = false;
            return false;
        }

        // evaluateJavascript exists only from KitKat on; older devices skip this probe and pass
        // once the permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //检查evaluateJavascript 是否存在异常
            WebView webView = new WebView(context);
            try {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Runs an empty script only to see whether the call throws; any Throwable stores
                // false for the rest of the process.
                webView.evaluateJavascript("javascript:",null);
            } catch (Throwable e) {
                LogUtils.e(LOG_TAG, "checkCompatible failed! evaluateJavascript exception.", e);
                compatible = false;
                return false;
            } finally {
                // The probe WebView is destroyed in finally, so it is released whether the probe
                // passed or failed.
                webView.destroy();
            }
        }

        return true;
    }

    @Nullable
    private AdContainerView pollAdView() {
        // Returns null when the pool has no ready view; that case is the one reported as "nodata".
        AdContainerView adView = (AdContainerView) adCache.takeAd();
        if (adView == null) {
            ActionStat.create("ggtcsn")
                    .put("curpage_id", pageId)
                    .put("ad_type", "source_gdt")
                    .put("error_type", "nodata")
                    .report();
        }
        return adView;
    }

    /**
     * Returns null when the view has no bound data. For pattern type 2 (video, as mapped in
     * fillStatParams), it appends the player state, duration and position.
     */
    private static String describeAd(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder result = new StringBuilder();
            result.append("title:");
            result.append(adData.getTitle());
            result.append(",");
            result.append("desc:");
            result.append(adData.getDesc());
            result.append(",");
            result.append("patternType:");
            result.append(adData.getAdPatternType());

            if (adData.getAdPatternType() == 2) {
                AdData.VideoPlayer videoPlayer = adData.getProperty(AdData.VideoPlayer.class);
                result.append(", video info: ");
                result.append(describeVideo(videoPlayer));
            }
            return result.toString();
        }
        return null;
    }

    /**
     * Returns null when no data is bound, and callers then skip the report. Pattern types 1 to 4
     * map to names, and any other type maps to "DEFAULT"; type 3, for example, gives ad_type
     * "GDT_AD_NATIVE_3IMAGE".
     */
    private AnalyticsEvent fillStatParams(AnalyticsEvent event, NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData == null) return null;
        event.put("curpage_id", pageId);
        String patternType;
        switch (adData.getAdPatternType()) {
            case 1:
                patternType = "NATIVE_2IMAGE_2TEXT";
                break;
            case 2:
                patternType = "NATIVE_VIDEO";
                break;
            case 3:
                patternType = "NATIVE_3IMAGE";
                break;
            case 4:
                patternType = "NATIVE_1IMAGE_2TEXT";
                break;
            default:
                patternType = "DEFAULT";
                break;
        }
        event.put("ad_type", "GDT_AD_" + patternType);
        return event;
    }

    /**
     * A null player gives null, which StringBuilder.append in describeAd writes out as the text
     * "null".
     */
    private static String describeVideo(AdData.VideoPlayer playerInfo) {
        if (playerInfo != null) {
            StringBuilder videoInfo = new StringBuilder();
            videoInfo.append("{");
            videoInfo.append("state:");
            videoInfo.append(playerInfo.getVideoState());
            videoInfo.append(",");
            videoInfo.append("duration:");
            videoInfo.append(playerInfo.getDuration());
            videoInfo.append(",");
            videoInfo.append("position:");
            videoInfo.append(playerInfo.getCurrentPosition());
            videoInfo.append("}");
            return videoInfo.toString();
        }
        return null;
    }

    /**
     * One listener is created for each position id; getAdId returns that id, and it tags every log
     * and stat.
     */
    class GdtAdListener extends AdReporter implements NativeExpressAD.NativeExpressADListener {
        String posId;

        GdtAdListener(String posId) {
            this.posId = posId;
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            if (list != null && list.size() > 0) {
                LogUtils.d(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onLoad: %d",
                        posId, list.size()));
                for (NativeExpressADView view : list) {
                    Log.i(LOG_TAG, "onLoad, video info: " + describeAd(view));
                    // For video ads, the media listener is cleared before rendering.
                    if (view.getBoundData() != null && view.getBoundData().getAdPatternType() == 2) {
                        view.setMediaListener(null);
                    }
                    view.setVisibility(View.VISIBLE);
                    // The view is measured at the fixed width before render, so its layout params
                    // can use that same width with wrap-content height.
                    view.measure(widthSpec, heightSpec);
                    view.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(widthSpec), ViewGroup.LayoutParams.WRAP_CONTENT));
                    try {
                        // Calls the view's onAttachedToWindow through reflection while it is still
                        // detached; any failure is ignored and rendering continues.
                        Method method = View.class.getDeclaredMethod("onAttachedToWindow");
                        method.setAccessible(true);
                        method.invoke(view);
                    } catch (Exception e) {
                        //ignore exception
                    }
                    view.render();
                }
                reportNoCuPage(list.size());
            } else {
                // A null or empty result adds nothing to the pool, so the waiters are woken and a
                // count of 0 is reported.
                adCache.wakeWaiters();
                reportNoCuPage(0);
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {
            LogUtils.d(LOG_TAG, String.format(Locale.getDefault(), "configSpaceId=%s, onRenderSuccess",
                    posId));

            // Each rendered view gets a new AdContainerView with the current play count, play
            // interval and the template's maximum height.
            AdContainerView adView = new AdContainerView(view.getContext(), playCount, playInterval, GdtAdLoader.this);
            // Caps the container at the height limit from this loader's template config.
            adView.setMaxAdHeight(GdtAdLoader.this.getTemplateConfig().getMaxHeight());
            adView.setAdView(view);
            // Adding to the pool triggers onItemAdded, which schedules refreshAdView on the main
            // thread.
            adCache.addAllAds(Collections.singletonList(adView));
        }

        @Override
        public void onRenderFail(NativeExpressADView view) {
            // A failed render adds nothing to the pool; it only wakes the waiters.
            adCache.wakeWaiters();
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            LogUtils.d(LOG_TAG, String.format(Locale.getDefault(), "configSpaceId=%s, onADExposure",
                    posId));
            // Exposures go through ActionStat and clicks go through Analytics; both are dropped
            // when fillStatParams finds no bound data.
            AnalyticsEvent event = fillStatParams(ActionStat.create("ggtc"), nativeExpressADView);
            if (event != null) {
                event.put("attr", posId);
                event.report();
            }
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            LogUtils.d(LOG_TAG, String.format(Locale.getDefault(), "configSpaceId=%s, onADClicked",
                    posId));
            AnalyticsEvent event = fillStatParams(Analytics.create("ggtc"), nativeExpressADView);
            if (event != null) {
                event.put("attr", posId);
                event.report();
            }
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtils.e(LOG_TAG, String.format(Locale.getDefault(), "configSpaceId=%s, onNoAD!", posId));
            // Wakes the waiters and reports 0, just like an empty load.
            adCache.wakeWaiters();
            reportNoCuPage(0);
        }

        @Override
        public String getAdId() {
            return posId;
        }
    }

    public AdContainerView getAdView(Context context) {
        return pollAdView();
    }

    /**
     * An empty list returns at once and leaves the previous queue and iterator in place. Otherwise
     * the queue is rebuilt, the iterator restarts at the first position, and fill(2) makes one
     * requestAds call that asks that first position for two ads.
     */
    @Override
    public void loadAds(List<String> posIds) {
        if (posIds.size() == 0) {
            return;
        }
        adQueue.clear();

        for (String posId : posIds) {
            //创建广告
            GdtAdListener gdtADListener = new GdtAdListener(posId);
            // Full width with automatic height; the view is still measured against widthSpec once
            // loaded.
            NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                    GdtAdLoader.APP_ID, posId, gdtADListener);
            //设置视频播放策略
            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build();
            // Video ads autoplay muted, and only on Wi-Fi.
            nativeExpressAD.setVideoOption(videoOption);
            AdContainer<NativeExpressAD> adContainer = new AdContainer<>(nativeExpressAD, gdtADListener);

            //添加广告队列
            adQueue.add(adContainer);
        }

        adIterator = adQueue.iterator();
        adCache.fill(adCache.getCapacity());
    }

    @Override
    public void setPlayInterval(double playInterval) {
        // The given interval is stored and passed to every AdContainerView created afterwards.
        this.playInterval = playInterval;
    }

    @Override
    public void setPlayCount(int playCount) {
        // Stays -1 until set. Only views rendered later use the new count.
        this.playCount = playCount;
    }

    @Override
    public void onVisibilityChanged() {
        // Any visibility change releases every pooled view.
        adCache.releaseAll();
    }

    @Override
    public void onBookIdReceived(String bookId) {
        pageId = bookId;
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public boolean waitForLoad(boolean autoLoad) {
        // Delegates to the pool; autoLoad is passed through unchanged.
        return adCache.waitForLoad(autoLoad);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldSkipAd() {
        // This loader never asks for its ad to be skipped.
        return false;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData data) {
        // Takes from the same pool as getAdView, and is null when the pool is empty.
        return pollAdView();
    }

    @Nullable
    @Override
    public TemplateViewConfig getViewConfig() {
        TemplateViewConfig viewConfig = new TemplateViewConfig();
        // Only the size is set on a fresh config; other fields keep their defaults.
        viewConfig.setSize(DEFAULT_SIZE);
        return viewConfig;
    }

    @Override
    public void onCacheClear() {
        LogUtils.d(LOG_TAG, "onLoaderCacheClear!");
    }
}
