/*
 * Extends the base decision so that, when this strategy's own loader is not ready, another
 * strategy listed for the same page type can supply the ad in its place. nextAd first probes
 * checkAllowed without counting, then asks its own Waitable loader. If that fails, it scans
 * AdManager's sorted strategies for one whose loader becomes ready, and falls back to the base
 * nextAd when none does. A replacement still counts against this strategy's limits but builds its
 * request from the candidate. Both outcomes are reported through ActionStat.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdEntry;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.AdConfig;
import com.ll.fishreader.pangolin.config.AdManager;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.stat.ActionStat;

import java.util.List;
import java.util.Locale;

/**
 * 可替换的广告拉取策略
 * <p>
 * 如果发现某个广告位无法展示就替换为其他的
 */
public class ReplaceableAdStrategy extends AdStrategy {

    private String cacheKey;

    public ReplaceableAdStrategy(int adType, int platform, @NonNull AdConfig config) {
        super(adType, platform, config);
    }

    /**
     * 默认的广告展示请求生成逻辑
     * 如果返回为{@code null}，请看{@link #checkAllowed(int, String, boolean, boolean)}
     *
     * @return 广告展示请求
     */
    @Override
    @Nullable
    public AdShowRequest nextAd(int pageIndex, String pageType) {
        // 1. 检查此策略是否允许展示，不允许直接返回
        if (!super.checkAllowed(pageIndex, pageType, false, false)) {
            return null;
        }

        // 2. 检查此广告位是否有广告展示，有直接返回，不调用"万能广告位"
        Waitable loader = getReplacementLoader();
        // With no waitable loader registered under this key, the strategy behaves exactly like the
        // base strategy.
        if (loader == null) {
            return super.nextAd(pageIndex, pageType);
        }

        // When the strategy's own loader succeeds on waitForLoad(true), the base nextAd re-checks
        // and counts the show normally.
        if (loader.waitForLoad(true)) {
            return super.nextAd(pageIndex, pageType);
        }

        // 3. 等待其他广告位加载
        ReplaceableAdStrategy candidate = null;
        for (AdStrategy strategy : AdvertisementManager.getInstance().getConfig().getStrategies()) {
            List<String> posTypes = strategy.getAdConfig().getShowPosTypes();
            // 判断是否展示位置匹配
            if (posTypes == null) continue;
            // Unlike checkAllowed, a null position list excludes a strategy here. Only strategies
            // that list this page type explicitly are considered.
            if (!posTypes.contains(pageType)) continue;
            // 是ReplaceableAdStrategy子类，且非自身
            if (!(strategy instanceof ReplaceableAdStrategy)) continue;
            if (strategy == this) continue;
            ReplaceableAdStrategy replaceable = (ReplaceableAdStrategy) strategy;
            // 使用strategy本身的loader，等到就替换，等不到就算了
            Waitable strategyLoader = replaceable.getReplacementLoader();
            // The candidate's own checkAllowed runs without counting and ignores its play
            // interval, so only its position and daily limits matter. The first ready, allowed
            // candidate in priority order wins.
            boolean isAllowed = strategy.checkAllowed(pageIndex, pageType, false, true);
            // 等到就是，等不到也就算了
            boolean waitResult = strategyLoader != null && strategyLoader.waitForLoad(isAllowed);
            if (waitResult && isAllowed) {
                candidate = replaceable;
                break;
            }
        }

        if (candidate != null) {
            // 4. 找到了可替换的广告位，checkAllowed加1
            super.checkAllowed(pageIndex, pageType, true, false);
            logReplacement(this, candidate);
            AdShowRequest request = candidate.buildAd(pageIndex, pageType);
            request.setReplacement(true);
            return request;
        } else {
            // No ready candidate was found: the failure is reported with this platform's name, and
            // the ad is then shown from this strategy anyway.
            ActionStat.create("ggtcreplacefailed").page("reader").put("ori", platformName(getPlatform())).report();
            // 5.找不到可替换的广告位，那么允许展示非"万能广告位"的广告
            return super.nextAd(pageIndex, pageType);
        }
    }

    /**
     * 检测当前策略的广告位是否有广告展示
     *
     * @return 广告展示加载器
     */
    @Nullable
    Waitable getReplacementLoader() {
        // Computed once and cached. The config field has no setter, so the key cannot change
        // afterwards.
        if (cacheKey == null) {
            cacheKey = AdManager.buildKey(getAdConfig());
        }
        // adType 0 looks in AdvertisementManager's entries and adType 1 in its page ads. AdManager
        // builds every strategy with 1. A registered object that is not Waitable counts as no
        // loader.
        switch (getAdType()) {
            case 0:
                AdEntry entry = AdvertisementManager.getInstance().getEntry(cacheKey);
                return entry instanceof Waitable ? ((Waitable) entry) : null;
            case 1:
                PageAd pageAd = AdvertisementManager.getInstance().getPageAd(cacheKey);
                return pageAd instanceof Waitable ? ((Waitable) pageAd) : null;
            default:
                return null;
        }
    }

    private static void logReplacement(AdStrategy oriStrategy, AdStrategy successStrategy) {
        String oriPlatform = platformName(oriStrategy.getPlatform());
        String backupPlatform = platformName(successStrategy.getPlatform());
        String attr = String.format(Locale.getDefault(), "%s->%s", oriPlatform, backupPlatform);
        ActionStat.create("ggtcreplace").page("reader").put("attr", attr).put("ori", oriPlatform).put("bak", backupPlatform).report();
    }

    /**
     * Maps AdConfig platform ids to the labels used in the replacement stats. Unknown ids are
     * reported as "unknown".
     */
    public static String platformName(int platform) {
        switch (platform) {
            case AdConfig.JUHE:
                return "juhe";
            case AdConfig.CSJ:
                return "csj";
            case AdConfig.GDT:
                return "gdt";
            case AdConfig.QH_SEARCH:
                return "qh_search";
            case AdConfig.JUHE_VIDEO:
                return "juhe_video";
            default:
                return "unknown";
        }
    }
}
