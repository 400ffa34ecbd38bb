package com.ixlabex.framework.views.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerLayoutTest {

    static class Pager extends ViewPagerLayoutManager {
    }

    /** Shows count items "page<i>", size px square (-1: the whole list), laid out by lm. */
    private static RecyclerView show(RecyclerView.LayoutManager lm, GridItemDecoration spacing, int count, int size) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(lm);
        if (spacing != null) list.addItemDecoration(spacing);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(item) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("page" + position);
            }
            public int getItemCount() { return count; }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The 7 items' "left/right/bottom" offsets (spacing 30, bottomSpacing 12). */
    private static List<String> offsets(RecyclerView.LayoutManager m, boolean includeEdge) {
        show(m, new GridItemDecoration(30, 12, includeEdge), 7, 40);
        List<String> offsets = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            View v = m.findViewByPosition(i);
            offsets.add(m.getLeftDecorationWidth(v) + "/" + m.getRightDecorationWidth(v) + "/"
                    + m.getBottomDecorationHeight(v));
        }
        return offsets;
    }

    @Test
    public void gridGapsEqualSpacingWithNoOuterEdgeAndNoBottomOnTheLastRow() {
        // 3 columns: 0/20, 10/10, 20/0; the last (partial) row has no bottom spacing.
        List<String> rows = List.of("0/20/12", "10/10/12", "20/0/12", "0/20/12", "10/10/12", "20/0/12", "0/20/0");
        assertEquals(rows, offsets(new GridLayoutManager(null, 3), false));
        assertEquals(rows, offsets(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), false));
        assertEquals("0/20/12", offsets(new GridLayoutManager(null, 3), true).get(6));
        // Horizontal staggered grid: the last item of each span group (2, 5) ends a row.
        assertEquals(List.of("0/20/12", "10/10/12", "20/0/0", "0/20/12", "10/10/12", "20/0/0", "0/20/12"),
                offsets(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL), false));
    }

    /** A fast swipe to the left, then the settling. */
    private static void swipe(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pagerSnapsOnePageAtATimeAndReportsEachSettledPage() {
        Pager pager = new Pager();
        List<String> pages = new ArrayList<>();
        pager.setOnPageSelectedListener((position, isBottom, view) ->
                pages.add(position + (isBottom ? " bottom " : " ") + ((TextView) view).getText()));
        RecyclerView list = show(pager, null, 3, -1);
        assertEquals(List.of("0 page0"), pages);
        // However fast the fling, it stops on the next page, aligned.
        swipe(list);
        assertEquals(List.of("0 page0", "1 page1"), pages);
        assertEquals(0, list.getChildAt(0).getLeft());
        swipe(list);
        assertEquals(List.of("0 page0", "1 page1", "2 bottom page2"), pages);
    }
}
