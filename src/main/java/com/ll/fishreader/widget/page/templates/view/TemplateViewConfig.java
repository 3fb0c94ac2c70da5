package com.ll.fishreader.widget.page.templates.view;

/**
 * The size a template view takes on the page, in px: its height, and the tallest its ad may be.
 */
public class TemplateViewConfig {
    private int height;
    private int maxHeight;
    private boolean fixedHeight;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The size of a square-ish ad view is its height. */
    public void setSize(int size) {
        setHeight(size);
    }

    /** The maximum height, the view's height until one is set. */
    public int getMaxHeight() {
        return maxHeight > 0 ? maxHeight : height;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public boolean isFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }
}
