/*
 * Gates both touch entry points on one flag: with paging off, the pager neither takes gestures
 * from its children nor handles touches itself, so drags never change pages, while setCurrentItem
 * still works.
 */
package com.ll.fishreader.widget.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class BaseViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the gesture going to child views while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also tells the parent the event was not consumed.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
