/*
 * Shows a semi-native ad's rendered view. The constructor asks the model for that view: if it is
 * ready it is added at once, and otherwise the model calls onRendered once rendering finishes.
 */
package com.ll.fishreader.pangolin.juhe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ll.fishreader.pangolin.juhe.model.SemiNativeAdModel;

/**
 * Shows a semi-native ad's rendered view, once it is rendered.
 */
public class SemiNativeAdView extends FrameLayout implements SemiNativeAdModel.RenderListener {
    public SemiNativeAdView(Context context, SemiNativeAdModel model) {
        super(context);
        View adView = model.getAdView(this);
        if (adView != null) {
            onRendered(adView);
        }
    }

    @Override
    public void onRendered(View adView) {
        // Android throws when a view that already has a parent is added, so the view is first
        // removed from any earlier parent.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
