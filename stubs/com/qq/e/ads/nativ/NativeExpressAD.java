// Stands in for the GDT ad SDK's native express ad loader: a load answers, on the main looper, one plain ad for the position id.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeExpressAD {
    public static final int ERROR_NO_POS_ID = 4001;

    private final Context context;
    private final ADSize adSize;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /**
     * The stub ignores count and answers one view for any non-empty pos id; the SDK requests up to
     * count ads and may return fewer.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_NO_POS_ID, "pos id is empty (app " + appId + ")"));
                    return;
                }
                listener.onADLoaded(Collections.singletonList(new NativeExpressADView(context, adSize, posId, listener)));
            }
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
