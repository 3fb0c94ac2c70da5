package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The upper page slides over the lower one with a shadow on its edge: the old page slides off to
 * turn forward, the new one slides in to turn back.
 */
public class CoverPageAnimation extends PageAnimation {
    private static final int SHADOW_WIDTH = 30;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public CoverPageAnimation(int width, int height, View view, PageTurnListener listener) {
        super(width, height, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap from, Bitmap to) {
        float offset = getOffset();
        Bitmap under = isForward() ? to : from;
        Bitmap over = isForward() ? from : to;
        float left = isForward() ? offset : offset - width;
        canvas.drawBitmap(under, 0, 0, null);
        canvas.drawBitmap(over, left, 0, null);
        int edge = (int) (left + width);
        shadow.setBounds(edge, 0, edge + SHADOW_WIDTH, height);
        shadow.draw(canvas);
    }
}
