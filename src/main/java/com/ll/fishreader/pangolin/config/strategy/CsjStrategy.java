/*
 * Replaceable ad strategy for the CSJ platform. It adds no behaviour beyond ReplaceableAdStrategy.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.config.AdConfig;

/**
 * 穿山甲SDK的广告拉取策略
 */
public class CsjStrategy extends ReplaceableAdStrategy {

    public CsjStrategy(int adType, int platform, @NonNull AdConfig config) {
        super(adType, platform, config);
    }
}
