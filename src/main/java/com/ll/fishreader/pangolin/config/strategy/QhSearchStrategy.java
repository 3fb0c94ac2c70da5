/*
 * Replaceable strategy for QH_SEARCH configs, the search-result feed ads. It only forwards its
 * constructor.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.config.AdConfig;

public class QhSearchStrategy extends ReplaceableAdStrategy {
    public QhSearchStrategy(int adType, int platform, @NonNull AdConfig config) {
        super(adType, platform, config);
    }
}
