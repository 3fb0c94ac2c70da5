/*
 * Draws only the target page and reports a zero duration, so the settle scroll that finishTurn
 * starts is already complete on the first computeScroll and the turn ends at once.
 */
package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Turns the page at once, without movement.
 */
public class NonePageAnimation extends PageAnimation {
    public NonePageAnimation(int width, int height, View view, PageTurnListener listener) {
        super(width, height, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap from, Bitmap to) {
        canvas.drawBitmap(to, 0, 0, null);
    }

    @Override
    protected int getDuration() {
        return 0;
    }
}
