// Stands in for the CSJ (Pangle) ad SDK's loader: each load answers, on the main looper, one plain ad built from the slot.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Each load builds its ad on the device and fetches nothing, unlike the CSJ SDK, which requests
 * ads over the network; each list here holds exactly one ad, whatever count the slot asked for.
 */
public class TTAdNative {
    static final String TAG = "TTAdSdk";
    public static final int ERROR_NO_CODE_ID = 40006;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, slot)));
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            }
        });
    }

    /** Posts the load, or the SDK's error when the slot names no code id. */
    private static void answer(final AdSlot slot, final ErrorListener listener, final Runnable load) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                } else {
                    load.run();
                }
            }
        });
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
