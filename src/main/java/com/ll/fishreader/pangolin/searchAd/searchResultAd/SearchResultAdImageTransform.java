package com.ll.fishreader.pangolin.searchAd.searchResultAd;

import android.content.Context;

import com.ll.fishreader.utils.DensityUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rounds the corners of an ad image; the radius is in dp.
 */
public class SearchResultAdImageTransform extends RoundedCornersTransformation {

    public SearchResultAdImageTransform(Context context, int radius) {
        super(context, DensityUtils.dp2px(radius), 0);
    }
}
