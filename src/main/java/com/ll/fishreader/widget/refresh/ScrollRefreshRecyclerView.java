/*
 * Wraps a RecyclerView in a SwipeRefreshLayout that fills this frame, and lays a 32dp tip bar over
 * the top edge. Pulling the list down calls the OnRefreshListener, and the caller stops the
 * spinner with finishRefresh. setTip only changes the text. showTip makes the bar visible for
 * TIP_SHOW_MILLIS, then the shared hideTip task hides it again.
 */
package com.ll.fishreader.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ll.fishreader.utils.DensityUtils;

/**
 * A RecyclerView with pull-to-refresh and a one-line tip that shows over its top for a moment.
 */
public class ScrollRefreshRecyclerView extends FrameLayout {
    /**
     * How long the tip stays up after the latest showTip call, in ms.
     */
    private static final long TIP_SHOW_MILLIS = 2000;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final TextView tipView;
    private final Runnable hideTip;

    public ScrollRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setBackgroundColor(0xFFFFF3E0);
        tipView.setTextColor(0xFFE65100);
        tipView.setVisibility(GONE);
        // Added after the refresh layout, so the tip draws above the list. It starts GONE, so it
        // takes no room until shown.
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(32), Gravity.TOP));
        // Kept as one instance so that removeCallbacks can find and cancel a hide that is still
        // pending.
        hideTip = () -> tipView.setVisibility(GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Called when the user pulls the list down. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener::onRefresh);
    }

    /** Shows the refresh indicator (without calling the listener). */
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void showTip() {
        tipView.setVisibility(VISIBLE);
        // Cancels the earlier timer. A second showTip 1500 ms after the first keeps the tip up for
        // a full 2000 ms from the second call, instead of hiding it 500 ms later.
        removeCallbacks(hideTip);
        postDelayed(hideTip, TIP_SHOW_MILLIS);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending hide so it does not run after the view has left the window.
        removeCallbacks(hideTip);
        super.onDetachedFromWindow();
    }
}
