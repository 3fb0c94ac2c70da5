package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The two pages slide side by side: the old one out, the new one in.
 */
public class SlidePageAnimation extends PageAnimation {
    public SlidePageAnimation(int width, int height, View view, PageTurnListener listener) {
        super(width, height, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap from, Bitmap to) {
        float offset = getOffset();
        canvas.drawBitmap(from, offset, 0, null);
        canvas.drawBitmap(to, isForward() ? width + offset : offset - width, 0, null);
    }
}
