/*
 * Contract for an ad source that can be refreshed, loaded from video ad ids, and asked for its
 * native ad.
 */
package com.ll.fishreader.pangolin;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

public interface AdEntry {
    void refresh();
    void loadAds(@NonNull List<String> adVideoIds);
    @Nullable
    FeedNativeAd getNativeAd();
}
