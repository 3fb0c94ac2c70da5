/*
 * Adds nothing to AdTemplate: it passes all four arguments through unchanged, so it draws and
 * handles taps exactly as AdTemplate does.
 */
package com.ll.fishreader.widget.page.templates;

import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.FeedNativeAd;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;

/**
 * The inline native ad under the name TextPageParser uses.
 */
public class ReaderAdTemplate extends AdTemplate {
    public ReaderAdTemplate(ReaderAdConfig config, @Nullable FeedNativeAd nativeAd, AdShowRequest request, String bookId) {
        super(config, nativeAd, request, bookId);
    }
}
