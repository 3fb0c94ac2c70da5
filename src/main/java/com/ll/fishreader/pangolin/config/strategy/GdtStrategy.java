/*
 * Replaceable strategy for GDT configs. AdManager creates it only when GdtAdLoader reports
 * compatibility.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.config.AdConfig;

/**
 * 广点通SDK的广点通广告拉取策略
 */
public class GdtStrategy extends ReplaceableAdStrategy {
    public GdtStrategy(int adType, int platform, @NonNull AdConfig adConfig) {
        super(adType, platform, adConfig);
    }
}
