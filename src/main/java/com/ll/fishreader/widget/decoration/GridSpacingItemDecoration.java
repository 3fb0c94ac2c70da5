package com.ll.fishreader.widget.decoration;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ll.fishreader.utils.DensityUtils;

/**
 * Spacing of a grid (sizes in dp): left and right edges, the gap between columns and below each
 * row. Rows that span the whole width get none. Every column keeps the same width.
 * With includeEdge false the outer edges are left out.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int leftEdge;
    private final int columnSpacing;
    private final int rightEdge;
    private final int rowSpacing;

    public GridSpacingItemDecoration(float leftEdgeDp, float columnSpacingDp, float rightEdgeDp,
                                     float rowSpacingDp, boolean includeEdge) {
        this.leftEdge = includeEdge ? DensityUtils.dp2px(leftEdgeDp) : 0;
        this.columnSpacing = DensityUtils.dp2px(columnSpacingDp);
        this.rightEdge = includeEdge ? DensityUtils.dp2px(rightEdgeDp) : 0;
        this.rowSpacing = DensityUtils.dp2px(rowSpacingDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() >= spanCount || lp.getSpanIndex() < 0) {
            return;
        }
        int column = lp.getSpanIndex();
        // each column gives up the same share of the row's spacing
        int share = (leftEdge + rightEdge + (spanCount - 1) * columnSpacing) / spanCount;
        outRect.left = leftEdge + column * (columnSpacing - share);
        outRect.right = share - outRect.left;
        outRect.bottom = rowSpacing;
    }
}
