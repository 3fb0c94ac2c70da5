/*
 * Loads the ad rule list and turns it into a priority-sorted list of display strategies plus one
 * registered loader per platform, then answers each page's request for an ad. The constructor
 * starts a remote fetch on an IO thread, and the result is applied and saved on the main thread.
 * If the fetch fails, the manager falls back once to the saved file or the bundled asset. Applying
 * a list rebuilds the strategies, then clears and re-registers loaders in AdvertisementManager
 * under buildKey, the same key the strategies later use to find them. getAd walks the strategies
 * in order and returns the first request any of them builds.
 */
package com.ll.fishreader.pangolin.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.strategy.AdStrategy;
import com.ll.fishreader.pangolin.config.strategy.CsjStrategy;
import com.ll.fishreader.pangolin.config.strategy.GdtStrategy;
import com.ll.fishreader.pangolin.config.strategy.JuheStrategy;
import com.ll.fishreader.pangolin.config.strategy.JuheVideoStrategy;
import com.ll.fishreader.pangolin.config.strategy.QhSearchStrategy;
import com.ll.fishreader.pangolin.csj.CsjAdLoader;
import com.ll.fishreader.pangolin.gdt.GdtAdLoader;
import com.ll.fishreader.pangolin.juhe.TorchAdTemplateViewLoader;
import com.ll.fishreader.pangolin.juhe.TorchVideoFeedAdLoader;
import com.ll.fishreader.pangolin.searchAd.SearchResultAdLoader;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告管理类
 */
public class AdManager {

    private static final String TAG = "AdvertisementManager";

    /**
     * 保存的远程广告配置文件名
     */
    private static final String LOCAL_CONFIG_FILE = "local_ad_strategy.dat";

    /**
     * 是否从远程获取完毕
     */
    private AtomicBoolean remoteFetched = new AtomicBoolean(false);

    /**
     * 是否使用过本地配置文件
     */
    private AtomicBoolean localFallbackUsed = new AtomicBoolean(false);

    private Context appContext;
    /**
     * 网络请求管理类
     */
    private AdConfigRepository repository;

    /**
     * 实际可用的广告平台和拉取策略
     */
    private List<AdStrategy> strategies;
    /**
     * Non-null and not yet disposed while a fetch is in flight. Both result handlers dispose it,
     * which is what lets refreshConfig start another fetch.
     */
    private Disposable subscription;

    public AdManager(Context context) {
        repository = new AdConfigRepository();
        strategies = new ArrayList<>();
        appContext = context.getApplicationContext();
        // The first fetch starts at once. Until some config, remote or local, has been applied,
        // getAd returns no ad.
        refreshConfig();
    }

    private void refreshConfig() {
        // Skips the call while a previous fetch is still active, so repeated getAd calls never
        // stack requests.
        if (subscription == null || subscription.isDisposed()) {
            subscription = repository.fetchAds()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRemoteConfig, this::onRemoteError);
        }
    }

    private void onRemoteConfig(List<AdConfig> configs) throws Exception {
        // Once remoteFetched is set, getAd stops retrying the fetch. An empty list is neither
        // applied nor saved, so the previous strategies and saved file stay as they were.
        applyConfig(appContext, configs);

        remoteFetched.set(true);
        saveLocalConfig(appContext, configs);
        subscription.dispose();
    }

    private void onRemoteError(Throwable t) throws Exception {
        LogUtils.e(TAG, "Error fetching remote AD config!", t);
        // The local fallback is applied at most once per manager. Later failures only log, and
        // whatever strategies are already in place stay.
        if (!localFallbackUsed.get()) {
            localFallbackUsed.set(true);
            applyConfig(appContext, loadLocalConfig(appContext));
        }
        subscription.dispose();
    }

    @Nullable
    private List<AdConfig> loadLocalConfig(Context context) {
        Gson gson = new Gson();
        try {
            // A file saved from an earlier remote fetch takes precedence over the asset of the
            // same name shipped with the app.
            File file = new File(context.getFilesDir(), LOCAL_CONFIG_FILE);
            if (!file.exists()) {
                // 从assets读取
                try (JsonReader reader = new JsonReader(new InputStreamReader(context.getAssets().open(LOCAL_CONFIG_FILE)))) {
                    return gson.fromJson(reader,
                            new TypeToken<ArrayList<AdConfig>>() {
                            }.getType());
                }
            } else {
                try (JsonReader reader = new JsonReader(new FileReader(file))) {
                    return gson.fromJson(reader,
                            new TypeToken<ArrayList<AdConfig>>() {
                            }.getType());
                }
            }
        } catch (Throwable t) {
            // Any read or parse failure yields null, which applyConfig ignores.
            LogUtils.e(TAG, "Error fetching local AD config!", t);
            return null;
        }
    }

    private void saveLocalConfig(Context context, List<AdConfig> configs) {
        // Empty results are not written, so a saved config is never overwritten by an empty one.
        if (configs == null || configs.size() == 0) return;
        try {
            Gson gson = new Gson();
            File file = new File(context.getFilesDir(), LOCAL_CONFIG_FILE);
            String json = gson.toJson(configs);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(json);
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "Error writing local AD config!", t);
        }
    }

    private void applyConfig(Context context, List<AdConfig> configs) {
        // A null or empty list leaves the current strategies and loaders untouched instead of
        // clearing them.
        if (configs == null || configs.size() == 0) return;
        buildStrategies(configs);
        initPlatforms(context, configs);
    }

    /**
     * 从广告配置列表构建拉取策略列表
     *
     * @param configs 广告配置列表
     */
    private void buildStrategies(List<AdConfig> configs) {
        // The list is rebuilt from scratch each time. Every strategy gets adType 1 and its adId as
        // platform. GDT is dropped when checkCompatible fails, and unknown ids are dropped too, so
        // the list can be shorter than configs.
        strategies.clear();
        for (AdConfig config : configs) {
            AdStrategy strategy;
            switch (config.getAdId()) {
                case AdConfig.JUHE:
                    strategy = new JuheStrategy(1, AdConfig.JUHE, config);
                    break;
                case AdConfig.CSJ:
                    strategy = new CsjStrategy(1, AdConfig.CSJ, config);
                    break;
                case AdConfig.GDT:
                    if (GdtAdLoader.checkCompatible(App.getAppContext())) {
                        strategy = new GdtStrategy(1, AdConfig.GDT, config);
                    } else {
                        continue;
                    }
                    break;
                case AdConfig.QH_SEARCH:
                    strategy = new QhSearchStrategy(1, AdConfig.QH_SEARCH, config);
                    break;
                case AdConfig.JUHE_VIDEO:
                    strategy = new JuheVideoStrategy(1, AdConfig.JUHE_VIDEO, config);
                    break;
                default:
                    continue;
            }
            strategies.add(strategy);
        }
        // Sorts by comparePriority: highly-priority entries come first, then higher priority
        // values. For example, priorities 5, 2 and 8 end up ordered 8, 5, 2.
        Collections.sort(strategies);
    }

    /**
     * 根据广告配置生成广告平台实例
     *
     * @param configs 广告配置列表
     */
    private void initPlatforms(Context context, List<AdConfig> configs) {
        AdvertisementManager manager = AdvertisementManager.getInstance();
        // Old registrations are removed before re-registering, so loaders from a previous config
        // do not remain.
        manager.clearEntries();
        manager.clearTemplateAds();

        for (AdConfig configItem : configs) {
            PageAd ad;
            switch (configItem.getAdId()) {
                case AdConfig.JUHE:
                    ad = new TorchAdTemplateViewLoader();
                    break;
                case AdConfig.CSJ:
                    ad = new CsjAdLoader();
                    break;
                case AdConfig.GDT:
                    if (GdtAdLoader.checkCompatible(App.getAppContext())) {
                        ad = new GdtAdLoader(context);
                    } else {
                        continue;
                    }
                    break;
                case AdConfig.QH_SEARCH:
                    ad = new SearchResultAdLoader();
                    break;
                case AdConfig.JUHE_VIDEO:
                    ad = new TorchVideoFeedAdLoader();
                    break;
                default:
                    continue;
            }
            List<String> posIds = configItem.getPosIds();
            // Registered under the same key that AdStrategy.getAdKey and ReplaceableAdStrategy
            // compute, which is how a strategy later finds its loader.
            manager.registerPageAd(buildKey(configItem), ad);
            // The height cap applies only when it is positive and only to loaders that are also
            // page template items.
            if (configItem.getMaxAdHeight() > 0 && ad instanceof PageTemplateItem) {
                ad.setMaxAdHeight(configItem.getMaxAdHeight());
            }
            // Without position IDs the loader stays registered, but nothing is loaded and its
            // inner play count and interval are left unset.
            if (posIds != null) {
                ad.loadAds2(posIds);
                ad.setPlayCount(configItem.getAdViewInnerPlayCount());
                ad.setPlayInterval(configItem.getAdViewInnerPlayInterval());
            }
        }
    }

    /**
     * 通过所有拉取策略依次判断和拉取广告，直至有一个符合条件返回或全部不符合
     *
     * @param pageIndex   当前页的位置
     * @param pageType    页面类型
     * @return 广告展示请求，没有则返回type为-1的不展示请求
     */
    public AdShowRequest getAd(int pageIndex, String pageType) {
        // While an ad is already visible, no new one is offered. Type -1 means do not show.
        if (AdvertisementManager.getInstance().isVisible()) {
            return new AdShowRequest(-1);
        }
        if (strategies.size() == 0) {
            // 刚启动
            refreshConfig();
            return new AdShowRequest(-1);
        }
        // Each call retries the fetch until a remote fetch succeeds. A local fallback alone does
        // not stop these retries.
        if (!remoteFetched.get()) {
            refreshConfig();
        }
        AdShowRequest request = null;
        boolean reset = false;
        // Strategies are tried in sorted order, and the first non-null request wins. reset becomes
        // true only when the loop reaches the last strategy, whatever that strategy returns. With
        // three strategies where the first two decline, play counts for pageType reset on every
        // strategy. If the first strategy succeeds, nothing resets and its count keeps rising.
        for (int i = 0; i < strategies.size(); i++) {
            request = strategies.get(i).nextAd(pageIndex, pageType);
            if (i == strategies.size() - 1) reset = true;
            if (request != null) break;
        }
        if (reset) {
            for (AdStrategy strategy : strategies) {
                strategy.resetPlayCount(pageType);
            }
        }
        return request != null ? request : new AdShowRequest(-1);
    }

    @NonNull
    public List<AdStrategy> getStrategiesByType(int adType, String pageType) {
        List<AdStrategy> strategies = new ArrayList<>();
        for (AdStrategy strategy : this.strategies) {
            if (strategy.getAdType() != adType) continue;
            AdConfig config = strategy.getAdConfig();
            List<String> posTypes = config.getShowPosTypes();
            if (!TextUtils.isEmpty(pageType) && (posTypes == null || !posTypes.contains(pageType)))
                continue;
            strategies.add(strategy);
        }
        return strategies;
    }

    @NonNull
    public List<AdStrategy> getStrategies() {
        return strategies;
    }

    /**
     * The key is adId, an underscore, then the joined show position types. For example, adId 1
     * with ["1","2"] gives "1_12", and adId 1 with no list gives "1_null".
     */
    public static String buildKey(@NonNull AdConfig config) {
        return config.getAdId() + "_" + config.getShowPosTypeKey();
    }
}
