/*
 * Shows a Torch native video ad as a title, a cover image and a description. bindAd fills these
 * from the ad's JSON content and turns clicks on the view into ad clicks, passing the last
 * touch-down point. Each attach reports a show, and when autoplay is set it makes this view the
 * static playing one. The playing reference is cleared when that view detaches, and stopPlayback
 * releases its ad.
 */
package com.ll.fishreader.pangolin.juhe.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.torch.core.ad.TorchNativeAd;
import com.bumptech.glide.Glide;
import com.ll.fishreader.utils.DensityUtils;

import org.json.JSONObject;

/**
 * A Torch native video feed ad: cover, title and description. It reports its show when attached
 * and its clicks with the touch points. The autoplaying one is the one playing until
 * stopPlayback.
 */
public class NativeVideoAdView extends LinearLayout {
    /**
     * At most one view is referenced here at a time. The latest autoplay view to attach replaces
     * the previous one without releasing it.
     */
    private static NativeVideoAdView playing;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descView;
    /**
     * Set on every ACTION_DOWN in dispatchTouchEvent, before the children see the event, and read
     * by the click listener.
     */
    private final Point downPoint = new Point();
    private boolean autoPlay;
    private TorchNativeAd ad;

    public NativeVideoAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DensityUtils.dp2px(12);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        descView = new TextView(context);
        addView(titleView);
        // Height 0 with weight 1 makes the cover fill whatever height is left after the title and
        // description.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(descView);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void bindAd(TorchNativeAd ad) {
        this.ad = ad;
        // optString returns an empty string for a missing key, so a missing field shows as blank
        // text or a failed image load.
        JSONObject content = ad.getContent();
        titleView.setText(content.optString("title"));
        descView.setText(content.optString("desc"));
        Glide.with(getContext()).load(content.optString("contentimg")).into(coverView);
        ad.resetView(this, this);
        setOnClickListener(v -> {
            if (this.ad != null && getContext() instanceof Activity) {
                // The same down point is passed twice, the second time as a copy. A context that
                // is not an Activity, or a released ad, ignores the click.
                this.ad.onAdClick((Activity) getContext(), v, downPoint, new Point(downPoint));
            }
        });
    }

    public static void stopPlayback() {
        if (playing != null) {
            // After release the view stays on screen but its ad is null, so later clicks and
            // re-attaches do nothing.
            playing.ad.release();
            playing.ad = null;
            playing = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down position is recorded, in this view's coordinates and truncated to
            // whole pixels.
            downPoint.set((int) ev.getX(), (int) ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) {
            // The show is reported on every attach, so a card scrolled off and back in reports
            // again.
            ad.onAdShowed(this, true);
            if (autoPlay) {
                playing = this;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the current player clears the reference; detaching some other view leaves it
        // unchanged.
        if (playing == this) {
            playing = null;
        }
    }
}
