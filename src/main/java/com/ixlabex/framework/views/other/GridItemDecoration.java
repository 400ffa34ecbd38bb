/*
 * Adds even gaps between the cells of a RecyclerView that uses GridLayoutManager or
 * StaggeredGridLayoutManager. getItemOffsets takes the span count and the item's column and splits
 * spacing between the left and right insets. It gives bottomSpacing below each item, except the
 * last row when includeEdge is false. isLastRow decides which row is last for each layout manager.
 */
package com.ixlabex.framework.views.other;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * gridView 的 item 间距设置类
 *
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {


    private int spacing;
    private int bottomSpacing;
    /**
     * When true, the last row also gets bottomSpacing. It does not change the left or right
     * insets.
     */
    private boolean includeEdge;

    public GridItemDecoration(int spacing, int bottomSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A position of -1 (NO_POSITION) leaves outRect as it was passed in.
        if (childPosition < 0)
            return;

        int column = childPosition % spanCount;
        // Example: spacing 30 with 3 spans gives left/right insets of 0/20, 10/10 and 20/0. Each
        // cell gives up 20, the gap between neighbours adds up to 30, and the outer edges get
        // none.
        outRect.set(column * spacing / spanCount, 0, spacing - (column + 1) * spacing / spanCount,
                isLastRow(parent, childPosition, spanCount, childCount) && !includeEdge ? 0 : bottomSpacing);
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions from the start of the last row, full or partial, count as the last row. For
            // example, 7 items in 3 spans gives 7 - 1 = 6, and 12 items in 4 spans gives 12 - 4 = 8.
            if (pos >= childCount - ((childCount - 1) % spanCount + 1))
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - ((childCount - 1) % spanCount + 1))
                    //如果是最后一行，则不需要绘制底部
                    return true;
            } else {
                // In horizontal orientation, the positions that end each group of spanCount items
                // count as last. With 3 spans these are 2, 5, 8 and so on.
                int target = (pos + 1) % spanCount;
                if (target == 0)
                    return true;
            }
        }
        return false;
    }
}
