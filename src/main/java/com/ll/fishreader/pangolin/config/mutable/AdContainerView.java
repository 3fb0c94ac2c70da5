/*
 * The rotation runs on the view's own message queue. Attaching schedules nextAd, and each run asks
 * the loader for a view, counts it only when one arrives, and reschedules. Detaching cancels the
 * pending run. refreshAdView moves the current ad out of any old parent into this container.
 */
package com.ll.fishreader.pangolin.config.mutable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ll.fishreader.pangolin.PageAd;

/**
 * Holds one ad view of a page, no taller than the maximum ad height. While on screen it swaps in
 * a fresh ad from its loader every playInterval seconds, playCount times (-1: without end).
 */
public class AdContainerView extends FrameLayout {
    private final int playCount;
    private final double playInterval;
    private final PageAd loader;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel it.
     */
    private final Runnable nextAd = this::showNextAd;
    /**
     * Counts only successful swaps, so a load that yields no view does not use up playCount.
     */
    private int played;
    private int maxAdHeight;
    private View adView;

    public AdContainerView(Context context, int playCount, double playInterval, PageAd loader) {
        super(context);
        this.playCount = playCount;
        this.playInterval = playInterval;
        this.loader = loader;
    }

    public void setMaxAdHeight(int maxAdHeight) {
        this.maxAdHeight = maxAdHeight;
    }

    public void setAdView(View adView) {
        this.adView = adView;
        refreshAdView();
    }

    /**
     * Puts the current ad view in place; runs on the main thread.
     */
    public void refreshAdView() {
        if (adView == null) {
            return;
        }
        // A view can have only one parent. An ad already here is only laid out again; one held
        // elsewhere is detached first, since addView would otherwise throw.
        if (adView.getParent() != this) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            removeAllViews();
            addView(adView);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxAdHeight > 0) {
            // AT_MOST caps the height. For example, maxAdHeight 300 lets a 200-pixel ad keep 200
            // but cuts a 400-pixel one to 300; at 0 the parent's spec is used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxAdHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNextAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextAd);
        super.onDetachedFromWindow();
    }

    private void scheduleNextAd() {
        // Removing first keeps at most one pending run when an attach and a swap overlap.
        removeCallbacks(nextAd);
        // For example, with playCount 3, runs are posted while played is 0, 1 and 2, giving three
        // swaps; -1 never stops. A playInterval of 1.5 gives a delay of 1500 ms.
        if (playCount < 0 || played < playCount) {
            postDelayed(nextAd, (long) (playInterval * 1000));
        }
    }

    private void showNextAd() {
        Object next = loader.createAdView(getContext());
        // When the loader returns another container, its inner ad view is taken and the wrapper is
        // dropped.
        if (next instanceof AdContainerView) {
            next = ((AdContainerView) next).adView;
        }
        if (next instanceof View) {
            played++;
            setAdView((View) next);
        }
        scheduleNextAd();
    }
}
