/*
 * Carries the outcome of ad arrangement: the chosen display type, the loader and ad source that
 * serve it, the slot type, optional extras and strategy, and whether the ad stands in for another.
 * AdvertisementManager tests showType first, where -1 means no ad was assigned, then uses the
 * loader name to find the ad.
 */
package com.ll.fishreader.pangolin;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.config.strategy.AdStrategy;

public class AdShowRequest {
    @Nullable
    private AdStrategy adRequestStrategy;

    /**
     * 广告类型，-1表示没有分配广告
     * 1 = template 自渲染, 0 = 原生, -1 = 没有广告
     */
    private int showType;
    /**
     * 广告加载器的名称
     */
    private String loaderName;

    /**
     * 广告位类型，默认为2
     */
    private String adShowPosType = "2";
    /**
     * 广告源，默认-1
     */
    private int adSource = -1;

    /**
     * 额外参数
     */
    private Bundle extra;

    //是否是被代理的广告
    private boolean replacement = false;

    /**
     * Leaves adSource at -1 and adShowPosType at "2", with loaderName, extra and strategy null
     * until set.
     */
    public AdShowRequest(int showType) {
        this.showType = showType;
    }

    /**
     * Overrides both defaults at once; a null adShowPosType is stored as given.
     */
    public AdShowRequest(int showType, int adSource, String adShowPosType) {
        this.showType = showType;
        this.adSource = adSource;
        this.adShowPosType = adShowPosType;
    }

    public String getLoaderName() {
        return loaderName;
    }

    /**
     * AdvertisementManager uses this name as the key for both the native entry and the registered
     * template view, so it must match the id those were registered under.
     */
    public void setLoaderName(String loaderName) {
        this.loaderName = loaderName;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getAdSource() {
        return adSource;
    }

    /**
     * AdvertisementManager turns this value into a platform name for the arrangement-success
     * statistic.
     */
    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public String getAdShowPosType() {
        return adShowPosType;
    }

    public void setAdShowPosType(String adShowPosType) {
        this.adShowPosType = adShowPosType;
    }

    @Nullable
    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    @Nullable
    public AdStrategy getAdRequestStrategy() {
        return adRequestStrategy;
    }

    public void setAdRequestStrategy(@Nullable AdStrategy adRequestStrategy) {
        this.adRequestStrategy = adRequestStrategy;
    }

    public boolean isReplacement() {
        return replacement;
    }

    public void setReplacement(boolean replacement) {
        this.replacement = replacement;
    }

    @Override
    public String toString() {
        return "ADShowRequest{" +
                "showType=" + showType +
                ", loaderName='" + loaderName + '\'' +
                ", adSource=" + adSource +
                ", adShowPosType='" + adShowPosType + '\'' +
                ", extra=" + extra +
                ", adRequestStrategy=" + adRequestStrategy +
                ", replacement=" + replacement +
                '}';
    }
}
