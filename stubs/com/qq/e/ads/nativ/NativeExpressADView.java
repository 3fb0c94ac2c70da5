// Stands in for the GDT ad SDK's native express ad view: render() draws its title on a placeholder; shows and clicks reach the listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

import standin.PlaceholderAd;

public class NativeExpressADView extends FrameLayout {
    /** The SDK's pattern type of two images and two texts. */
    private static final int PATTERN_2IMAGE_2TEXT = 1;

    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private final AdData data = new AdData() {
        @Override
        public String getTitle() {
            return "GDT ad " + posId;
        }

        @Override
        public String getDesc() {
            return "Placeholder ad of pos id " + posId;
        }

        @Override
        public int getAdPatternType() {
            return PATTERN_2IMAGE_2TEXT;
        }

        /** An image ad has no properties (a video ad has its VideoPlayer). */
        @Override
        public <T> T getProperty(Class<T> type) {
            return null;
        }
    };

    NativeExpressADView(Context context, ADSize adSize, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setLayoutParams(new LayoutParams(adSize.width, adSize.height));
    }

    public AdData getBoundData() {
        return data;
    }

    /** Kept for a video ad's playback; a placeholder ad plays nothing. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(PlaceholderAd.view(getContext(), data.getTitle(), posId));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked(NativeExpressADView.this);
                    }
                });
                PlaceholderAd.whenShown(NativeExpressADView.this, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure(NativeExpressADView.this);
                    }
                });
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }
}
