// Stands in for the CSJ (Pangle) ad SDK's feed ad: text and a placeholder image, shown and clicked through the views it is given;
// a click on its creative plays the download of the app it offers (nothing is fetched) through the download listener set.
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
    /** Size of the app an ad offers. */
    private static final long APP_BYTES = 1024 * 1024;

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

    /** Told of the download of the app this ad offers. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /** Plays the app's download: idle, start, progress, finished, then installed. */
    private void download() {
        TTAppDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        String fileName = slot.getCodeId() + ".apk";
        String appName = "App of " + slot.getCodeId();
        listener.onIdle();
        listener.onDownloadActive(0, 0, fileName, appName);
        listener.onDownloadActive(APP_BYTES, APP_BYTES / 2, fileName, appName);
        listener.onDownloadFinished(APP_BYTES, fileName, appName);
        listener.onInstalled(appName, fileName);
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
                    download();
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
