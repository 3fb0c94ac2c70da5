/*
 * Singleton that starts the ad SDKs, hands out ad arrangement decisions and tracks whether
 * reader-page ads are visible. arrangeAd asks the AdManager config for the next slot, initialising
 * lazily if init was never called, and reports a success or failure statistic. Template page ads
 * live in the shared PageStateRegistry; visibility changes, activity binding and cache clearing
 * fan out over them. The deprecated entries map holds older AdEntry sources that are refreshed
 * alongside. Loading itself is delegated to AdLoaderManager.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;

import com.ak.torch.shell.TorchAd;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.config.AdManager;
import com.ll.fishreader.pangolin.config.strategy.ReplaceableAdStrategy;
import com.ll.fishreader.pangolin.csj.AdLoaderManager;
import com.ll.fishreader.pangolin.csj.AdManagerHolder;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.PageTemplateView;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 统一管理广告：SDK初始化、广告加载、广告编排和阅读页广告的可见性
 */
public class AdvertisementManager {
    public static final String TAG = "AdvertisementManager";

    /**
     * Created eagerly, so getInstance never returns null, but config stays null until init or the
     * first arrangeAd.
     */
    private static AdvertisementManager INSTANCE = new AdvertisementManager();

    public static AdvertisementManager getInstance() {
        return INSTANCE;
    }

    // 广告列表
    @Deprecated
    private Map<String, AdEntry> entries = new HashMap<>();

    private AdManager config;
    // 阅读页的广告是否可见
    private boolean visible = false;
    /**
     * Computed once when the class loads, from the screen width at that moment. It is 186dp plus
     * the content width (screen minus 64dp) times 222/296, so an 888px content width adds 666px. A
     * later width change does not update it.
     */
    private static final int adHeight = DensityUtils.dp2px(186.0F) + ((DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dp2px(64.0F)) * 222 / 296);

    private AdvertisementManager() {
    }

    /**
     * Uses the application context so that no Activity is held; arrangeAd calls this itself when
     * config is still null.
     */
    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        AdManagerHolder.init(applicationContext);
        // Torch 广告SDK初始化
        TorchAd.initSdk(applicationContext, "TORCH_APP_ID", false, false);
        config = new AdManager(applicationContext);
    }


    /**
     * 广告加载
     */

    public void loadAd(Activity activity, int index, boolean isCache) {
        AdLoaderManager.getInstance().loadAd(activity, index, isCache);

    }

    public Disposable getLoadDisposable() {
        return AdLoaderManager.getInstance().getLoadDisposable();
    }


    /**
     * 广告的可见性
     *
     * @param visible  可见性
     * @param pageView 可见性变化后需要刷新的页面
     */
    public void setAdVisible(boolean visible, @Nullable PageView pageView) {
        // Work happens only on an actual change, so a repeated call with the same value refreshes
        // nothing.
        if (this.visible != visible) {
            this.visible = visible;
            for (Map.Entry<String, AdEntry> entry : entries.entrySet()) {
                entry.getValue().refresh();
            }
            for (PageAd pageAd : getPageAds()) {
                pageAd.onVisibilityChanged();
            }
            // The page redraw comes last, after every entry and page ad has seen the new state.
            if (pageView != null) {
                pageView.refreshPage();
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 广告编排
     *
     * @param curPageIndex 当前页的位置
     * @param showPosType  广告位类型
     * @return 接下来应该使用的广告，showType为-1时表示没有分配到广告
     */
    @NonNull
    public AdShowRequest arrangeAd(int curPageIndex, String showPosType) {
        if (config == null) {
            this.init(App.getAppContext());
        }
        AdShowRequest adShowRequest = config.getAd(curPageIndex, showPosType);
        // -1：没有分配到广告
        if (adShowRequest.getShowType() == -1) {
            if (LogUtils.DEBUG) {
                LogUtils.debug(String.format(Locale.getDefault(), "AD arrange failed! pageIndex=%d,showPosType=%s", curPageIndex, showPosType));
            }
            // The failure statistic is sent only while reader ads are hidden; a failed arrangement
            // while they are visible is only logged in debug builds.
            if (!getInstance().isVisible()) {
                ActionStat.create("ggtcpdsb")
                        .page("reader")
                        .putString("curpage_id", ReadActivity.CURRENT_BOOK_ID)
                        .report();
            }
        } else {
            // The platform that got the page is sent as attr.
            ActionStat.create("ggtcpdcg")
                    .page("reader")
                    .putString("curpage_id", ReadActivity.CURRENT_BOOK_ID)
                    .putString("attr", ReplaceableAdStrategy.platformName(adShowRequest.getAdSource()))
                    .report();
        }

        return adShowRequest;
    }


    /**
     * 阅读页广告高度
     */
    public int getAdHeight() {
        return adHeight;
    }


    @Deprecated
    @Nullable
    public FeedNativeAd getNativeAd(@Nullable AdShowRequest adShowRequest) {
        // Returns null unless showType is 0 and an entry is registered under the loader name.
        FeedNativeAd nativeAd = null;
        // 0：原生广告
        if (adShowRequest != null && adShowRequest.getShowType() == 0) {
            AdEntry entry = entries.get(adShowRequest.getLoaderName());
            if (null != entry) {
                nativeAd = entry.getNativeAd();
            }
        }
        return nativeAd;
    }


    @Nullable
    public PageTemplateView getTemplateAd(@Nullable AdShowRequest adShowRequest) {
        // Null for a null request or any showType other than 1; otherwise the result is whatever
        // the registry holds for the loader name.
        PageTemplateView templateView = null;
        // 1：模板广告
        if (null != adShowRequest && adShowRequest.getShowType() == 1) {
            templateView = PageStateRegistry.getInstance().getView(adShowRequest.getLoaderName());
        }
        return templateView;
    }


    @Deprecated
    public void putEntry(@NonNull String adId, @NonNull AdEntry entry) {
        entries.put(adId, entry);
    }

    @Deprecated
    public void clearEntries() {
        entries.clear();
    }

    @Deprecated
    @Nullable
    public AdEntry getEntry(@NonNull String adId) {
        return entries.get(adId);
    }


    public void registerPageAd(@NonNull String adId, @NonNull PageAd pageAd) {


        // PageAd extends PageTemplateItem, so this check turns away only a null pageAd.
        if (!(pageAd instanceof PageTemplateItem)) {
            return;
        }


        PageStateRegistry.getInstance().register(adId, pageAd);
    }

    /**
     * The page ads leave with their caches cleared, so replaced loaders stop listening.
     */
    public void clearTemplateAds() {
        // Page ads must be notified before clear(), since getPageAds returns nothing afterwards.
        for (PageAd pageAd : getPageAds()) {
            ((TemplateViewLoader) pageAd).onCacheClear();
        }
        PageStateRegistry.getInstance().clear();
    }

    public List<PageAd> getPageAds() {
        // Builds a new list on each call, keeping only registry items that are PageAd instances.
        List<PageAd> list = new ArrayList<>();
        for (PageTemplateItem item : PageStateRegistry.getInstance().getAll()) {
            if (item instanceof PageAd) {
                list.add(((PageAd) item));
            }
        }
        return list;
    }

    @Nullable
    public PageAd getPageAd(@NonNull String adId) {
        // Null when nothing is registered under adId or the item is not a PageAd.
        PageTemplateItem item = PageStateRegistry.getInstance().get(adId);
        if (item instanceof PageAd) {
            return ((PageAd) item);
        }
        return null;
    }

    public AdManager getConfig() {
        return config;
    }

    public void bindActivity(Activity activity) {
        // Only ads registered at call time are bound; ads registered later need another call.
        List<PageAd> pageAds = getPageAds();
        for (PageAd pageAd : pageAds) {
            pageAd.bindActivity(activity);
        }
    }
}
