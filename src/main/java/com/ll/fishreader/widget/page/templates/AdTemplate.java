/*
 * Draws a native ad straight onto a page canvas in three bands within the template's content
 * height: the title at the top, the image stretched in the middle and the description at the
 * bottom. draw records the band's rectangle in bounds before anything else, and onTouchEvent tests
 * taps against it. A tap can therefore only hit after the template has been drawn once. While the
 * ad is null, nothing is drawn and no tap is taken.
 */
package com.ll.fishreader.widget.page.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.FeedNativeAd;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.utils.DensityUtils;

/**
 * An inline native ad drawn in the page: its title, its image scaled into the band and its
 * description. A tap inside the band is the ad's click.
 */
public class AdTemplate extends NativeAdTemplate {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public AdTemplate(ReaderAdConfig config, @Nullable FeedNativeAd nativeAd, AdShowRequest request, String bookId) {
        this.nativeAd = nativeAd;
        // Stores the show request in TemplateLoader, so callers can fetch an ad for it through
        // getShowRequest.
        bindAdRequest(request);
        paint.setTextSize(DensityUtils.sp(14));
    }

    @Override
    public void draw(Canvas canvas, int y, int left, int right, int width) {
        // Read once into a local variable, so the whole draw uses one ad even if the field changes
        // meanwhile.
        FeedNativeAd ad = nativeAd;
        // Set even when there is no ad, so hit tests always use the template's latest position on
        // the page.
        bounds.set(left, y, width - right, y + getContentHeight());
        if (ad == null) {
            return;
        }
        float textHeight = paint.descent() - paint.ascent();
        paint.setColor(Color.GRAY);
        // The ascent is negative, so subtracting it places the tops of the title's glyphs at the
        // band's top edge.
        float baseline = bounds.top - paint.ascent();
        if (!TextUtils.isEmpty(ad.getTitle())) {
            canvas.drawText(ad.getTitle(), bounds.left, baseline, paint);
        }
        Bitmap image = ad.getImage();
        int imageTop = (int) (bounds.top + textHeight);
        // The image gets what is left after one text line at the top and one at the bottom. For
        // example, a 300 px band with 50 px lines leaves 200 px. A band no taller than two lines
        // draws no image.
        int imageBottom = (int) (bounds.bottom - textHeight);
        if (image != null && imageBottom > imageTop) {
            // A null source rect stretches the whole bitmap to the destination, so its aspect
            // ratio is not kept.
            canvas.drawBitmap(image, null, new Rect(bounds.left, imageTop, bounds.right, imageBottom), paint);
        }
        if (!TextUtils.isEmpty(ad.getDesc())) {
            // Placing the baseline one descent above the bottom keeps descenders inside the band.
            canvas.drawText(ad.getDesc(), bounds.left, bounds.bottom - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(Context context, View view, MotionEvent event, int x, int y) {
        // Only the lift of a touch counts, and only inside the last drawn band. The ad click needs
        // an Activity, so touches with any other context are declined.
        if (event.getAction() != MotionEvent.ACTION_UP || nativeAd == null || !bounds.contains(x, y)
                || !(context instanceof Activity)) {
            return false;
        }
        Point point = new Point(x, y);
        // The lift point is passed as both point arguments.
        nativeAd.handleAdClick((Activity) context, view, point, point);
        return true;
    }
}
