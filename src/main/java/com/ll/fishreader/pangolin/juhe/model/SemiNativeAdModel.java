package com.ll.fishreader.pangolin.juhe.model;

import android.view.View;

import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.utils.LogUtils;

/**
 * A Torch semi-native ad, rendered by its platform as soon as it is bound. Its shows and clicks
 * are reported as "ggtc".
 */
public class SemiNativeAdModel implements TorchExpressInteractionListener<TorchExpressAd> {
    private final String adSourceSpaceId;
    private TorchSemiNativeAd ad;
    private View adView;
    /**
     * Told when the rendered view arrives after a view was asked for it.
     */
    private RenderListener renderListener;

    public SemiNativeAdModel(String adSourceSpaceId) {
        this.adSourceSpaceId = adSourceSpaceId;
    }

    public void bindAd(TorchSemiNativeAd ad) {
        this.ad = ad;
        ad.render(this);
    }

    /**
     * The rendered view, or null until it is rendered; the listener then gets it.
     */
    public View getAdView(RenderListener listener) {
        renderListener = adView == null ? listener : null;
        return adView;
    }

    public void release() {
        if (ad != null) {
            ad.release();
            ad = null;
        }
        adView = null;
        renderListener = null;
    }

    @Override
    public void onAdClick(TorchExpressAd expressAd) {
        Analytics.create("ggtc").put("attr", adSourceSpaceId).put("ad_type", "source_juhe").report();
    }

    @Override
    public void onAdShow(TorchExpressAd expressAd) {
        ActionStat.create("ggtc").put("attr", adSourceSpaceId).put("ad_type", "source_juhe").report();
    }

    @Override
    public void onAdRenderFailed(int code, String msg) {
        LogUtils.e("SemiNativeAdModel", "render failed: " + code + ", " + msg);
    }

    @Override
    public void onAdRenderSuccess(TorchExpressAd expressAd, View view) {
        adView = view;
        if (renderListener != null) {
            renderListener.onRendered(view);
            renderListener = null;
        }
    }

    public interface RenderListener {
        void onRendered(View adView);
    }
}
