package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A page turn. The page loader draws pages into the bitmap providers; the animation shows the
 * newest one and, while a page turns, moves from the page that was on screen to it. A turn starts
 * when a drag picks its direction (or on PageView's turnPage, which cancels any running turn
 * first), asks the listener for the page and runs to its end; a turn dragged back is cancelled and
 * the listener's onAnimationEnd puts the loader back on the old page.
 */
public abstract class PageAnimation {
    private static final int DURATION = 300;

    public interface PageTurnListener {
        boolean hasPrevPage();

        boolean hasNextPage();

        /** The turn was cancelled. */
        void onAnimationEnd();
    }

    public interface PageBitmapProvider {
        void setBitmap(Bitmap bitmap);

        Bitmap getBitmap();
    }

    public enum Direction {
        NONE, NEXT, PRE, UP, DOWN
    }

    /**
     * Holds the bitmap shown. setBitmap shows a page the render cache drew; getBitmap hands out
     * this provider's own bitmap, holding what was shown, for the loader to draw into.
     */
    private static class BitmapHolder implements PageBitmapProvider {
        Bitmap shown;
        final Bitmap own;

        BitmapHolder(int width, int height) {
            own = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            shown = own;
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            shown = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            if (shown != own && shown != null && !shown.isRecycled()) {
                new Canvas(own).drawBitmap(shown, 0, 0, null);
            }
            shown = own;
            return own;
        }
    }

    protected final View view;
    protected final PageTurnListener listener;
    protected final int width;
    protected final int height;
    protected final Scroller scroller;
    private final int touchSlop;

    protected Direction direction = Direction.NONE;
    protected float startX, startY, touchX, touchY;
    private boolean running;
    private boolean moved;
    private boolean cancelled;
    private boolean settling;
    /** The page turned away from: the one on screen when the turn began. */
    protected Bitmap fromPage;
    private Bitmap fromCopy;

    private final BitmapHolder content;
    private final BitmapHolder background;

    protected PageAnimation(int width, int height, View view, PageTurnListener listener) {
        this(width, height, view, listener, false);
    }

    /**
     * @param separateBackground the background and header are drawn apart from the content (scroll
     *                           mode); otherwise one bitmap holds the whole page
     */
    protected PageAnimation(int width, int height, View view, PageTurnListener listener, boolean separateBackground) {
        this.content = new BitmapHolder(width, height);
        this.background = separateBackground ? new BitmapHolder(width, height) : content;
        this.width = width;
        this.height = height;
        this.view = view;
        this.listener = listener;
        this.scroller = new Scroller(view.getContext());
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /** The provider of the page content. */
    public PageBitmapProvider getContentBitmap() {
        return content;
    }

    /** The provider of the page background and header: the content's own but in scroll mode. */
    public PageBitmapProvider getBackgroundBitmap() {
        return background;
    }

    /** Draws a turn in progress from fromPage to the newest page. */
    protected abstract void drawMove(Canvas canvas, Bitmap from, Bitmap to);

    protected Bitmap shownContent() {
        return content.shown;
    }

    protected Bitmap shownBackground() {
        return background.shown;
    }

    /** Turns run along x, or along y in scroll mode. */
    protected boolean isVertical() {
        return false;
    }

    public void setStartPoint(int x, int y) {
        startX = x;
        startY = y;
    }

    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /** Runs the turn PageView has already asked the listener for, from the page cancel kept. */
    public void startAnimation() {
        running = true;
        cancelled = false;
        finishTurn();
    }

    public void draw(Canvas canvas) {
        if (running && fromPage != null) {
            drawMove(canvas, fromPage, content.shown);
        } else {
            drawStill(canvas);
        }
    }

    /** Draws the newest page. */
    protected void drawStill(Canvas canvas) {
        canvas.drawBitmap(content.shown, 0, 0, null);
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancel();
                startX = x;
                startY = y;
                touchX = x;
                touchY = y;
                moved = false;
                direction = Direction.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    moved = Math.abs(axis(x, y) - axis(startX, startY)) > touchSlop;
                    if (moved && !beginTurn(axis(x, y) > axis(startX, startY))) {
                        return true;
                    }
                }
                if (moved && running) {
                    touchX = x;
                    touchY = y;
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved) {
                    float size = isVertical() ? height : width;
                    if (event.getAction() == MotionEvent.ACTION_UP && !beginTurn(axis(x, y) < size / 2)) {
                        return true;
                    }
                } else if (running) {
                    boolean forward = isForward();
                    float delta = axis(x, y) - axis(startX, startY);
                    cancelled = forward ? delta > 0 : delta < 0;
                }
                if (running) {
                    finishTurn();
                }
                break;
        }
        return true;
    }

    /** Asks the listener for the previous or next page; false when there is none. */
    private boolean beginTurn(boolean previous) {
        keepFromPage();
        direction = isVertical() ? (previous ? Direction.UP : Direction.DOWN) : (previous ? Direction.PRE : Direction.NEXT);
        boolean turned = previous ? listener.hasPrevPage() : listener.hasNextPage();
        if (!turned) {
            direction = Direction.NONE;
            fromPage = null;
            return false;
        }
        running = true;
        cancelled = false;
        return true;
    }

    protected boolean isForward() {
        return direction == Direction.NEXT || direction == Direction.DOWN;
    }

    private float axis(float x, float y) {
        return isVertical() ? y : x;
    }

    /** Scrolls the touch point to where the turn ends: past the page edge, or back when cancelled. */
    private void finishTurn() {
        float size = isVertical() ? height : width;
        float from = axis(touchX, touchY);
        float to;
        if (cancelled) {
            to = axis(startX, startY);
        } else {
            to = isForward() ? axis(startX, startY) - size : axis(startX, startY) + size;
        }
        int dx = isVertical() ? 0 : (int) (to - from);
        int dy = isVertical() ? (int) (to - from) : 0;
        settling = true;
        scroller.startScroll((int) touchX, (int) touchY, dx, dy, getDuration());
        view.postInvalidate();
    }

    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            touchX = scroller.getCurrX();
            touchY = scroller.getCurrY();
            if (!scroller.isFinished()) {
                view.postInvalidate();
                return;
            }
        }
        endTurn();
        view.postInvalidate();
    }

    /** How long a turn takes to settle, in ms. */
    protected int getDuration() {
        return DURATION;
    }

    private void endTurn() {
        running = false;
        settling = false;
        if (cancelled && fromPage != null) {
            content.setBitmap(fromPage);
            listener.onAnimationEnd();
        }
        cancelled = false;
        fromPage = null;
        direction = Direction.NONE;
    }

    /** Ends a running turn at once and keeps the page on screen as the start of the next turn. */
    public void cancel() {
        if (running) {
            scroller.abortAnimation();
            endTurn();
        }
        keepFromPage();
    }

    private void keepFromPage() {
        if (content.shown == content.own) {
            if (fromCopy == null) {
                fromCopy = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            new Canvas(fromCopy).drawBitmap(content.own, 0, 0, null);
            fromPage = fromCopy;
        } else {
            fromPage = content.shown;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** The distance the turn has gone, along its axis. */
    protected float getOffset() {
        return isVertical() ? touchY - startY : touchX - startX;
    }

    public void release() {
        content.own.recycle();
        if (background != content) {
            background.own.recycle();
        }
        if (fromCopy != null) {
            fromCopy.recycle();
        }
    }
}
