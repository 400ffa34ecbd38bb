/*
 * Robolectric tests for three layouts: the per-item offsets that GridItemDecoration gives on grid
 * and staggered-grid managers, CHLinearLayoutManager built from XML attributes, and the page
 * snapping and selection callbacks of ViewPagerLayoutManager. Every test goes through show. It
 * builds a fresh activity and RecyclerView, attaches the given layout manager and an adapter of
 * TextViews reading "page<i>", then idles the main looper so a layout pass has run. A layout
 * manager can belong to only one RecyclerView at a time, so each call gets a new manager or one
 * that was detached first. The pager test sends real touch events through swipe and lets the
 * looper run the settling.
 */
package com.ixlabex.framework.views.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.base.view.CHLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerLayoutTest {

    /**
     * Test-only subclass that adds nothing, so the tests exercise ViewPagerLayoutManager's own
     * behaviour unchanged.
     */
    static class Pager extends ViewPagerLayoutManager {
    }

    /** Shows count items "page<i>", size px square (-1: the whole list), laid out by lm. */
    private static RecyclerView show(RecyclerView.LayoutManager lm, GridItemDecoration spacing, int count, int size) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(lm);
        // A null spacing leaves the list without decoration, as the orientation and pager tests
        // need.
        if (spacing != null) list.addItemDecoration(spacing);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(parent.getContext());
                // A size of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so each item is as wide
                // and tall as the list, one page per screen; the other tests use 40 px squares.
                item.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(item) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("page" + position);
            }
            public int getItemCount() { return count; }
        });
        activity.setContentView(list);
        // Running the queued main-looper work lets attach, measure and layout happen, so the items
        // exist and their decorations are applied by the time show returns.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The count items' "left/right/bottom" offsets (spacing 30, bottomSpacing 12). */
    private static List<String> offsets(RecyclerView.LayoutManager m, boolean includeEdge, int count) {
        // The manager passed in must be fresh, because show attaches it to a new RecyclerView on
        // every call.
        show(m, new GridItemDecoration(30, 12, includeEdge), count, 40);
        List<String> offsets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every position must be laid out on screen, since findViewByPosition gives null for a
            // position that is not.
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
        assertEquals(rows, offsets(new GridLayoutManager(null, 3), false, 7));
        // With equal 40 px items the vertical staggered manager fills spans 0, 1, 2 in order, just
        // like the grid, so the same offsets are expected.
        assertEquals(rows, offsets(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), false, 7));
        // With includeEdge true only the last item is checked: it keeps its 12 px bottom instead
        // of 0.
        assertEquals("0/20/12", offsets(new GridLayoutManager(null, 3), true, 7).get(6));
        // A full last row has no bottom spacing either.
        List<String> full = List.of("0/20/12", "10/10/12", "20/0/12", "0/20/0", "10/10/0", "20/0/0");
        assertEquals(full, offsets(new GridLayoutManager(null, 3), false, 6));
        assertEquals(full, offsets(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), false, 6));
        // Horizontal staggered grid: the last item of each span group (2, 5) ends a row.
        assertEquals(List.of("0/20/12", "10/10/12", "20/0/0", "0/20/12", "10/10/12", "20/0/0", "0/20/12"),
                offsets(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL), false, 7));
    }

    @Test
    public void aLayoutNamingCHLinearLayoutManagerGetsItsOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layoutManager attribute names the class, which RecyclerView's attribute constructor
        // creates by reflection and hands the same attributes, so the orientation attribute
        // reaches CHLinearLayoutManager.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(androidx.recyclerview.R.attr.layoutManager, CHLinearLayoutManager.class.getName())
                .addAttribute(android.R.attr.orientation, "horizontal")
                .build();
        RecyclerView inflated = new RecyclerView(activity, attrs);
        RecyclerView.LayoutManager named = inflated.getLayoutManager();
        // Detaching the manager from the inflated list lets show attach it to its own
        // RecyclerView; setLayoutManager rejects a manager that another list still holds.
        inflated.setLayoutManager(null);
        show(named, null, 3, 40);
        List<Integer> lefts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            lefts.add(named.findViewByPosition(i).getLeft());
        }
        // Lefts of 0, 40 and 80 mean the 40 px items sit side by side, so horizontal was applied;
        // a vertical layout would give 0 for all three.
        assertEquals(List.of(0, 40, 80), lefts);
    }

    /** A fast swipe upwards (the pager is vertical), then the settling. */
    private static void swipe(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Down at y 300, then five moves 5 ms apart, each 50 px higher, and up at y 50 after 30
        // ms: about 250 px in 25 ms, roughly 10,000 px/s upwards.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, x, 300 - i * 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 50, 0));
        // Two seconds of looper time let the fling and any snap scroll finish and post their
        // callbacks before the asserts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pagerSnapsOnePageAtATimeAndReportsEachSettledPage() {
        Pager pager = new Pager();
        List<String> pages = new ArrayList<>();
        // Records each callback as position, " bottom " when isBottom is set, and the page's text,
        // for example "2 bottom page2".
        pager.setOnPageSelectedListener((position, isBottom, view) ->
                pages.add(position + (isBottom ? " bottom " : " ") + ((TextView) view).getText()));
        // With size -1 each page fills the list, and the first layout alone must already report
        // page 0.
        RecyclerView list = show(pager, null, 3, -1);
        assertEquals(List.of("0 page0"), pages);
        // However fast the fling, it stops on the next page, aligned.
        swipe(list);
        assertEquals(List.of("0 page0", "1 page1"), pages);
        // A top of 0 for the first child means the settled page is flush with the top of the list,
        // not stopped part-way.
        assertEquals(0, list.getChildAt(0).getTop());
        swipe(list);
        // Page 2 is the last of the three, so isBottom is true there.
        assertEquals(List.of("0 page0", "1 page1", "2 bottom page2"), pages);
    }
}
