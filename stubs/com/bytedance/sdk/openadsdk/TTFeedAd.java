// Stands in for the CSJ (Pangle) ad SDK's feed ad: text and a placeholder image, shown and clicked through the views it is given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import standin.PlaceholderAd;

public class TTFeedAd extends TTNativeAd {
    /** The SDK's image mode of one large image. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;

    private final Context context;
    private TTAppDownloadListener downloadListener;

    TTFeedAd(Context context, AdSlot slot) {
        super(slot);
        this.context = context;
    }

    public String getDescription() {
        return "Placeholder feed ad of code id " + slot.getCodeId();
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return "CSJ";
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(PlaceholderAd.imageUrl(context, slot.getCodeId())));
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    /** The video view; an image ad has none. */
    public View getAdView() {
        return null;
    }

    /** Kept for the ad's app download; a placeholder ad downloads nothing, so it is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTFeedAd.this);
                }
            });
        }
        PlaceholderAd.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }
}
