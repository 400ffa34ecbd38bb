/*
 * Makes a linear RecyclerView layout page one item at a time and reports the page it settles on. A
 * PagerSnapHelper, attached when the manager joins a window, snaps scrolling to a single child.
 * When scrolling goes idle, the snapped view goes to OnPageSelectedListener with its position and
 * whether it is the last item. A child-attach listener, registered at the same time, reports pages
 * that appear without any scroll.
 */
package com.ixlabex.framework.views.other;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.base.view.CHLinearLayoutManager;

public class ViewPagerLayoutManager extends CHLinearLayoutManager {

    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    private OnPageSelectedListener pageListener;
    private int scrollDelta;

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and attach listener are hooked up only here. Paging and first-page
        // reports start once the manager is attached to a window, and both objects must already
        // exist from the constructor.
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            // 停止滚动
            case RecyclerView.SCROLL_STATE_IDLE:
                // 当前停留的页面
                View currentView = snapHelper.findSnapView(this);
                int currentPosition = getPosition(currentView);
                // A report is sent only when exactly one child is laid out. isBottom is true when
                // the snapped position is itemCount - 1, for example position 9 of 10 items.
                if (pageListener != null && getChildCount() == 1) {
                    pageListener.onPageSelected(currentPosition, currentPosition == getItemCount() - 1, currentView);
                }
                break;
            // 开始拖动
            case RecyclerView.SCROLL_STATE_DRAGGING:
                getPosition(snapHelper.findSnapView(this));
                break;
            // 正在滚动（自动）
            case RecyclerView.SCROLL_STATE_SETTLING:
                getPosition(snapHelper.findSnapView(this));
                break;
            default:
                break;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /**
     * Replaces any earlier listener. Passing null stops reports, because both reporting paths
     * check for it.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int currentPosition, boolean isBottom, View view);
    }

    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected ViewPagerLayoutManager() {
        super(null, null, 0, 0);
        snapHelper = new PagerSnapHelper();
        childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The first page gets no scroll: it is reported when it is the one attached child.
                if (pageListener != null && getChildCount() == 1) {
                    int position = getPosition(view);
                    pageListener.onPageSelected(position, position == getItemCount() - 1, view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };
    }
}
