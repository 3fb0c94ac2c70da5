/*
 * Contract for an ad that sits in the template page registry: it is given a play interval and
 * count, bound to an Activity, builds an optional view of its type parameter, loads from video ad
 * ids, and reacts when AdvertisementManager changes reader-ad visibility.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;

import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

/**
 * 可注册到模板页面中的广告定义
 */
public interface PageAd<AD_ENTRY_TYPE> extends PageTemplateItem {

    void setPlayInterval(double playInterval);

    void setPlayCount(int playCount);

    void bindActivity(Activity activity);

    @Nullable
    AD_ENTRY_TYPE createAdView(Context context);

    void loadAds2(@NonNull List<String> adVideoIds);

    void onVisibilityChanged();
}
