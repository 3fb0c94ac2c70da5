package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lies over the page view and holds the views of page templates (PageStateRegistry shows the
 * current page's one); touches elsewhere fall through to the page.
 */
public class TemplateViewContainer extends FrameLayout {

    public TemplateViewContainer(Context context) {
        super(context);
    }

    public TemplateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
