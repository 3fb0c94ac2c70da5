/*
 * Gives the image a 4dp elevation and an outline that follows the view bounds, so the platform
 * draws a rectangular shadow under it; before Lollipop, which has no elevation, it stays a plain
 * ImageView.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.ll.fishreader.utils.DensityUtils;

/**
 * An ImageView (a book cover) that casts a shadow.
 */
public class ShadowImageView extends ImageView {
    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
            setElevation(DensityUtils.dp2px(4));
        }
    }
}
