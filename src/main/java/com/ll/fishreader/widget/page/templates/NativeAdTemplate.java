package com.ll.fishreader.widget.page.templates;

import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.FeedNativeAd;

/**
 * A template that shows a native ad; PageDrawer binds the ad fetched for its request at draw time.
 */
public abstract class NativeAdTemplate extends TemplateLoader {
    @Nullable
    protected FeedNativeAd nativeAd;

    @Nullable
    public AdShowRequest getShowRequest() {
        return getAdRequest();
    }

    public void setNativeAd(@Nullable FeedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
    }
}
