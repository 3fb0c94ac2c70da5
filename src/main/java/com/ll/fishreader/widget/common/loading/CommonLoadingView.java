/*
 * A centred vertical column, built in code, of an indeterminate spinner above a grey line of text.
 * setLoadingTitle changes only the text, and the spinner runs for as long as the view is shown.
 */
package com.ll.fishreader.widget.common.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner over a line of text, centred: the page is loading, or why it could not.
 */
public class CommonLoadingView extends LinearLayout {
    private final TextView titleView;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Added first so that the spinner sits above the text in the vertical column.
        addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF666666);
        addView(titleView);
    }

    public void setLoadingTitle(String title) {
        titleView.setText(title);
    }
}
