/*
 * Keeps the content children declared in the layout and adds a loading view and an error text view
 * once inflation finishes. show makes one choice visible: the given state view, or every content
 * child when it is null, and it hides the rest. Tapping the error view goes back to loading and
 * then calls the reload listener, which leaves showFinish or showError to whoever handles the
 * reload.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ll.fishreader.widget.common.loading.CommonLoadingView;
import com.ll.paofureader.R;

/**
 * Holds a page's content and shows, in its place, loading or a load error that can be tapped to
 * try again. It starts loading; showFinish shows the content.
 */
public class RefreshLayout extends FrameLayout {
    public interface OnReloadingListener {
        void onReload();
    }

    private final CommonLoadingView loadingView;
    private final TextView errorView;
    private OnReloadingListener reloadingListener;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new CommonLoadingView(context);
        loadingView.setLoadingTitle(context.getString(R.string.refresh_layout_loading));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(R.string.refresh_layout_error);
        errorView.setOnClickListener(v -> {
            // Loading is shown before the listener runs, so a listener that calls showError at
            // once ends on the error instead of having it covered by loading.
            showLoading();
            if (reloadingListener != null) {
                reloadingListener.onReload();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The state views are added only after the XML children are in place, so they come after
        // them in child order and fill the whole layout.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showLoading();
    }

    public void setOnReloadingListener(OnReloadingListener listener) {
        this.reloadingListener = listener;
    }

    public void showFinish() {
        show(null);
    }

    public void showError() {
        show(errorView);
    }

    private void showLoading() {
        show(loadingView);
    }

    /** Shows the given state view, or the content when null. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean stateView = child == loadingView || child == errorView;
            // With state set to errorView, loading is GONE, the error is VISIBLE and all content
            // is GONE; with null, both state views are GONE and every other child, including any
            // added later in code, is VISIBLE.
            child.setVisibility(stateView ? (child == state ? VISIBLE : GONE) : (state == null ? VISIBLE : GONE));
        }
    }
}
