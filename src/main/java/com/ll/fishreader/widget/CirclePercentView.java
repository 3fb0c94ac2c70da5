/*
 * Draws a progress ring: a full circle as the track, then an arc over it whose sweep is the
 * clamped percentage of 360 degrees, starting at the top. setPercentage stores the value and asks
 * for a redraw, and onDraw works out the ring bounds again from the current size and padding each
 * time.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ll.fishreader.utils.DensityUtils;

/**
 * A ring that fills clockwise from the top with a percentage (0-100).
 */
public class CirclePercentView extends View {
    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFFFF8A00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percentage;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(2));
        // This color is replaced in every onDraw before any arc is drawn.
        paint.setColor(Color.GRAY);
    }

    public void setPercentage(int percentage) {
        // Out-of-range values are clamped, so 150 draws a full ring and -5 draws no arc.
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the padding; with a 6 px stroke each edge moves in 3 px.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(PROGRESS_COLOR);
        // Angle -90 is the top, since 0 points right; 25 percent gives a sweep of 360 * 25 / 100 =
        // 90 degrees clockwise, and the float 360f keeps fractions, so 33 gives 118.8 rather than
        // a truncated value.
        canvas.drawArc(oval, -90, 360f * percentage / 100, false, paint);
    }
}
