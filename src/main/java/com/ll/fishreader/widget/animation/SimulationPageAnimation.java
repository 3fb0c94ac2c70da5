package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A paper fold: the turning page is folded at a line that follows the finger, its back shows as a
 * faded mirror strip beyond the fold, and the page below shows past the strip.
 */
public class SimulationPageAnimation extends PageAnimation {
    private static final int SHADOW_WIDTH = 25;
    private final Paint backPaint = new Paint();
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x55000000, 0x00000000});
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public SimulationPageAnimation(int width, int height, View view, PageTurnListener listener) {
        super(width, height, view, listener);
        ColorMatrix faded = new ColorMatrix();
        faded.setSaturation(0);
        backPaint.setColorFilter(new ColorMatrixColorFilter(faded));
        backPaint.setAlpha(200);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap from, Bitmap to) {
        // The fold runs from the right edge to the left when turning forward, back out when not.
        float fold = isForward() ? width + getOffset() : getOffset();
        Bitmap turning = isForward() ? from : to;
        Bitmap below = isForward() ? to : from;
        int foldX = (int) Math.max(0, Math.min(width, fold));
        int back = (width - foldX) / 2;

        canvas.drawBitmap(below, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, foldX, height);
        canvas.drawBitmap(turning, 0, 0, null);
        canvas.restore();

        // The back of the folded part: the strip next to the fold, mirrored.
        src.set(foldX - back, 0, foldX, height);
        dst.set(foldX, 0, foldX + back, height);
        canvas.save();
        canvas.scale(-1, 1, foldX + back / 2f, 0);
        canvas.drawBitmap(turning, src, dst, backPaint);
        canvas.restore();

        shadow.setBounds(foldX + back, 0, foldX + back + SHADOW_WIDTH, height);
        shadow.draw(canvas);
    }
}
