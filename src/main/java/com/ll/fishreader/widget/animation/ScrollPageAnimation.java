package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ll.fishreader.widget.page.PageLoader;

/**
 * Scroll mode: the page text moves up or down between the fixed header and footer, the next page
 * following the old one.
 */
public class ScrollPageAnimation extends PageAnimation {
    private final int marginHeight;
    private PageLoader pageLoader;

    public ScrollPageAnimation(int width, int height, int marginWidth, int marginHeight, View view, PageTurnListener listener) {
        super(width, height, view, listener, true);
        this.marginHeight = marginHeight;
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    protected boolean isVertical() {
        return true;
    }

    @Override
    protected void drawStill(Canvas canvas) {
        drawMove(canvas, null, shownContent());
    }

    @Override
    protected void drawMove(Canvas canvas, Bitmap from, Bitmap to) {
        canvas.drawBitmap(shownBackground(), 0, 0, null);
        canvas.save();
        canvas.clipRect(0, marginHeight, width, height - marginHeight);
        float offset = getOffset();
        if (from != null) {
            canvas.drawBitmap(from, 0, offset, null);
            canvas.drawBitmap(to, 0, isForward() ? height + offset : offset - height, null);
        } else {
            canvas.drawBitmap(to, 0, 0, null);
        }
        canvas.restore();
    }

    /** Scrolls a page by dy: up (negative) to the next page, down to the previous one. */
    public void scrollBy(int dy) {
        cancel();
        setStartPoint(width / 2, dy < 0 ? height : 0);
        setTouchPoint(width / 2, dy < 0 ? height : 0);
        setDirection(dy < 0 ? Direction.DOWN : Direction.UP);
        if (dy < 0 ? listener.hasNextPage() : listener.hasPrevPage()) {
            startAnimation();
        }
    }

    /** Top of the page text on screen. */
    public int getStartY() {
        return marginHeight + (isRunning() ? (int) getOffset() : 0);
    }

    /** Top of the page text that follows, below the screen when nothing scrolls. */
    public int getEndY() {
        return getStartY() + height;
    }

    public void stopScroll() {
        cancel();
    }
}
