/*
 * Replaceable strategy for JUHE configs. Every decision is inherited unchanged from
 * ReplaceableAdStrategy.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.config.AdConfig;

/**
 * 聚合广告拉取策略
 */
public class JuheStrategy extends ReplaceableAdStrategy {
    public JuheStrategy(int adType, int platform, @NonNull AdConfig config) {
        super(adType, platform, config);
    }
}
