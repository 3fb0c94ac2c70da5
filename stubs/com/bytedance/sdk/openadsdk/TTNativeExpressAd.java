// Stands in for the CSJ (Pangle) ad SDK's express (rendered) ad: render() draws its title on a placeholder.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;

import standin.PlaceholderAd;

public class TTNativeExpressAd {
    /** The SDK's interaction type of an ad that opens a landing page. */
    private static final int INTERACTION_LANDING_PAGE = 3;

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                final NativeExpressView view = new NativeExpressView(context);
                view.addView(PlaceholderAd.view(context, "CSJ ad " + slot.getCodeId(), slot.getCodeId()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, INTERACTION_LANDING_PAGE);
                        }
                    }
                });
                PlaceholderAd.whenShown(view, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(view, INTERACTION_LANDING_PAGE);
                        }
                    }
                });
                listener.onRenderSuccess(view, slot.getImageWidth(), slot.getImageHeight());
            }
        });
    }

    /**
     * Here destroy only drops the listener, so later clicks and shows go unreported; the SDK's
     * destroy also releases the ad and its rendered view.
     */
    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(NativeExpressView view, String message, int code);

        void onRenderSuccess(NativeExpressView view, float width, float height);
    }
}
