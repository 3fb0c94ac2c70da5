// Stands in for the Torch ad SDK's own rendered (express) ad: its title on a placeholder, shown and clicked like a platform's.
package com.ak.torch.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ak.base.app.AppHelper;
import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.view.TorchNativeRootView;

import java.lang.ref.WeakReference;

import standin.PlaceholderAd;

public class ExpressAdAdapter implements TorchExpressAd {
    private static final int EVENT_RENDER_SUCCESS = 143;

    private final AdRequest request;
    private final AdBean adBean;
    private final AdAdapter tracker;
    private final WeakReference<Activity> activityRef;
    private TorchExpressInteractionListener<TorchExpressAd> listener;
    private TorchNativeRootView adView;

    public ExpressAdAdapter(AdRequest request, AdBean adBean, Activity activity) {
        this.request = request;
        this.adBean = adBean;
        this.activityRef = new WeakReference<>(activity);
        this.tracker = new AdAdapter(request.getAdSpace(), adBean, 0);
    }

    @Override
    public void render() {
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Context context = activityRef.get() != null ? activityRef.get() : AppHelper.getContext();
                adView = new TorchNativeRootView(context);
                adView.addView(PlaceholderAd.view(context, adBean.getContent().optString("title"), request.getSlotId()));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAdClick(ExpressAdAdapter.this);
                        }
                        tracker.onAdClickOther(view);
                    }
                });
                PlaceholderAd.whenShown(adView, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(ExpressAdAdapter.this);
                        }
                        tracker.onAdShowedOther(adView, false, 0);
                    }
                });
                listener.onAdRenderSuccess(ExpressAdAdapter.this, adView);
                tracker.onAdRenderSuccess(adView, EVENT_RENDER_SUCCESS, 0);
            }
        });
    }

    @Override
    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        listener = null;
        adView = null;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public AdBean getTk() {
        return adBean;
    }

    @Override
    public int getZjs() {
        return request.getAdSpace() == null ? -1 : request.getAdSpace().cpm;
    }
}
