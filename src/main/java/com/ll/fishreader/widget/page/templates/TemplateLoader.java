package com.ll.fishreader.widget.page.templates;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.utils.DensityUtils;

/**
 * A block that the parsers reserve room for on a page (an inline ad or a chapter-end template) and
 * that PageDrawer draws into the page bitmap. Its height is the content height plus the top and
 * bottom margins; the two parsers name the same size and ad members differently, so both names
 * are kept.
 */
public abstract class TemplateLoader implements DrawableInPage, View.OnClickListener {
    private static final int DEFAULT_MARGIN_DP = 10;

    protected int contentHeight;
    private int marginTop = DensityUtils.dp(DEFAULT_MARGIN_DP);
    private int marginBottom = DensityUtils.dp(DEFAULT_MARGIN_DP);
    @Nullable
    private AdShowRequest adRequest;

    /**
     * Draws the template on a page canvas with its top at y, between left and width - right.
     */
    public abstract void draw(Canvas canvas, int y, int left, int right, int width);

    @Override
    public Location getLocation() {
        return Location.LOCATION_MIDDLE;
    }

    /** Shift of a chapter-end template below the last text line. */
    public int getOffsetY() {
        return 0;
    }

    public int getTopPadding() {
        return marginTop;
    }

    /** The page showing this template became the current page of the view. */
    public void attach(View pageView) {
    }

    /**
     * A touch on the page; y is moved by offset (the scroll position in scroll mode) into page
     * coordinates.
     */
    public boolean onTouch(Context context, View view, MotionEvent event, float offset) {
        return onTouchEvent(context, view, event, (int) event.getX(), (int) (event.getY() - offset));
    }

    public boolean onTouchEvent(Context context, View view, MotionEvent event, int x, int y) {
        return false;
    }

    public void onScroll(int state) {
    }

    public boolean isAnimating() {
        return false;
    }

    /** The page holding this template left the render cache. */
    public void release() {
    }

    public void onPause() {
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean isVisibleOnLoad() {
        return true;
    }

    protected void onItemClick(@NonNull Context context, @Nullable View view) {
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getHeight() {
        return getContentHeight();
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    public void setAdHeight(int height) {
        setContentHeight(height);
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getTopMargin() {
        return getMarginTop();
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getBottomMargin() {
        return getMarginBottom();
    }

    public void bindAdRequest(@Nullable AdShowRequest request) {
        adRequest = request;
    }

    public void setAdRequest(@Nullable AdShowRequest request) {
        bindAdRequest(request);
    }

    @Nullable
    public AdShowRequest getAdRequest() {
        return adRequest;
    }
}
