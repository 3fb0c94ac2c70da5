/*
 * Draws a fast-scroll thumb over a RecyclerView as an item decoration and, as a touch listener on
 * the same list, turns drags on the thumb into jumps. The constructor registers all three hooks
 * itself, so creating the helper is the whole setup. onDrawOver places the thumb from the scroll
 * offset and stores its rectangle in thumb. onInterceptTouchEvent checks presses against that
 * stored rectangle, and onTouchEvent maps the finger's height to an adapter position. The thumb is
 * drawn and can be dragged only while the scroll range is over three times the view's height.
 */
package com.ll.fishreader.widget.common.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.ll.fishreader.utils.DensityUtils;

/**
 * A thumb along the right edge of a long list (the reader's chapter list) that can be dragged to
 * jump through it. It shows once the list is more than three screens long.
 */
public class FastScrollHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final int thumbWidth = DensityUtils.dp2px(6);
    private final int thumbHeight = DensityUtils.dp2px(48);
    private final int touchWidth = DensityUtils.dp2px(24);
    private boolean dragging;

    public FastScrollHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        paint.setColor(0x99888888);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        // Redraws on every scroll so the decoration moves the thumb along with the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                rv.invalidate();
            }
        });
    }

    private boolean isShown() {
        // For example, a 1000 px tall list shows the thumb only once its scroll range exceeds 3000
        // px.
        return recyclerView.computeVerticalScrollRange() > recyclerView.getHeight() * 3;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!isShown()) {
            return;
        }
        // range is how far the list can scroll. The offset divided by it gives 0 at the top and 1
        // at the bottom, and 0 when nothing can scroll.
        int range = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0 : (float) parent.computeVerticalScrollOffset() / range;
        // The thumb travels the view height minus its own height. For example, with a 1000 px view
        // and a 144 px thumb (48 dp at density 3), a fraction of 0.5 puts its top at 428 px.
        float top = fraction * (parent.getHeight() - thumbHeight);
        thumb.set(parent.getWidth() - thumbWidth, top, parent.getWidth(), top + thumbHeight);
        c.drawRoundRect(thumb, thumbWidth / 2f, thumbWidth / 2f, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A drag starts only on a press in the right 24 dp strip, within the thumb's last
            // drawn height. The strip is wider than the 6 dp thumb.
            dragging = isShown() && e.getX() >= rv.getWidth() - touchWidth
                    && e.getY() >= thumb.top && e.getY() <= thumb.bottom;
        }
        // Returning true for the rest of the gesture sends its moves to onTouchEvent instead of to
        // the list's own scrolling.
        return dragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The drag ends on lift or cancel, so the next press is checked afresh.
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // The finger's height minus half a thumb, divided by the thumb's travel and clamped to
        // 0..1. For example, y 500 in a 1000 px view with a 144 px thumb gives (500 - 72) / 856 =
        // 0.5.
        float fraction = Math.max(0f, Math.min(1f, (e.getY() - thumbHeight / 2f) / (rv.getHeight() - thumbHeight)));
        // Scales the fraction to an index; for example, 0.5 of 201 items gives position 100.
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            // In a reversed layout, item 0 sits at the bottom, so the index is mirrored to keep
            // the top of the bar at the list's visual top.
            if (lm.getReverseLayout()) {
                position = adapter.getItemCount() - 1 - position;
            }
            // Offset 0 puts the target item at the top edge, rather than just scrolling it into
            // view.
            lm.scrollToPositionWithOffset(position, 0);
        } else {
            rv.scrollToPosition(position);
        }
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
