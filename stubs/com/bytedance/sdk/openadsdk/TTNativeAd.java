// Stands in for the CSJ (Pangle) ad SDK's native ad: a plain ad named after its slot's code id.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeAd {
    final AdSlot slot;

    TTNativeAd(AdSlot slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "CSJ ad " + slot.getCodeId();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
