package com.ll.fishreader.widget.page.templates.view;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.widget.page.templates.TemplateLoader;

/**
 * A template whose content is a real view made by a TemplateViewLoader. The page only reserves its
 * room: drawing records where that room is, and when the page becomes the current one the view is
 * shown there, over the page, in the TemplateViewContainer.
 */
public class PageTemplateView extends TemplateLoader {
    private final TemplateViewLoader loader;
    @Nullable
    private View view;
    private volatile int left;
    private volatile int top;
    private volatile int width;

    public PageTemplateView(@NonNull TemplateViewLoader loader) {
        this.loader = loader;
        contentHeight = loader.getConfig().getHeight();
    }

    @NonNull
    public TemplateViewLoader getLoader() {
        return loader;
    }

    @Override
    public void draw(Canvas canvas, int y, int left, int right, int width) {
        this.left = left;
        this.top = y + getTopPadding();
        this.width = width - left - right;
    }

    @Override
    public void attach(View pageView) {
        PageStateRegistry.getInstance().show(this, pageView);
    }

    @Override
    public void release() {
        PageStateRegistry.getInstance().recycle(this);
    }

    /** The view, made by the loader on first use; null when the loader has none to give. */
    @Nullable
    View obtainView(@NonNull TemplateViewContainer container) {
        if (view == null) {
            view = loader.createView(container.getContext(), container, new TemplateViewData());
        }
        return view;
    }

    @Nullable
    View getView() {
        return view;
    }

    /** Drops the view so the next show makes a new one. */
    @Nullable
    View takeView() {
        View taken = view;
        view = null;
        return taken;
    }

    int getLeft() {
        return left;
    }

    int getTop() {
        return top;
    }

    int getWidth() {
        return width;
    }
}
