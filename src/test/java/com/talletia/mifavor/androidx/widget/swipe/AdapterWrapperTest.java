/*
 * Robolectric tests for AdapterWrapper wrapped around a plain five-item adapter: it must pass
 * through count, view type and id, report clicks and long clicks with their positions, build a
 * swipe menu for each position, and leave a grid's span lookup working. setUp makes the recycler
 * and wrapper and adds listeners that log into clicks; each test sets a layout manager, then show
 * attaches the wrapper and lays it out. item() reaches past any swipe layout to the adapter's own
 * view.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.extres.R;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdapterWrapperTest {
    private Activity activity;
    private RecyclerView recycler;
    private AdapterWrapper wrapper;
    /**
     * The listeners log each event as a string with its positions, in the order the events arrive.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recycler = new RecyclerView(activity);
        wrapper = new AdapterWrapper(activity, new Items());
        wrapper.setOnItemClickListener((view, position) -> clicks.add("click " + position));
        wrapper.setOnItemLongClickListener((view, position) -> clicks.add("long " + position));
        wrapper.setOnItemMenuClickListener(
                (position, menuPosition) -> clicks.add("menu " + position + " " + menuPosition));
    }

    private void show() {
        // The wrapper is attached only here, after each test has chosen its layout manager.
        recycler.setAdapter(wrapper);
        activity.setContentView(recycler);
        // Idling the main looper lets layout run, so view holders exist for the positions asked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The caller's own item view at this position.
     */
    private View item(int position) {
        View view = recycler.findViewHolderForAdapterPosition(position).itemView;
        // In a SwipeMenuLayout, the adapter's view is the first child of the swipe_content
        // container; otherwise the holder's item view is already that view.
        return view instanceof SwipeMenuLayout
                ? ((ViewGroup) view.findViewById(R.id.swipe_content)).getChildAt(0) : view;
    }

    @Test
    public void forwardsTheAdapterAndReportsClicksWithPositions() {
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        show();
        assertEquals(5, wrapper.getItemCount());
        // Items makes each view type equal its position and each id 100 + position, so position 3
        // gives 3 and 103.
        assertEquals(3, wrapper.getItemViewType(3));
        assertEquals(103, wrapper.getItemId(3));
        assertEquals("item 2", ((TextView) item(2)).getText().toString());

        item(2).performClick();
        item(1).performLongClick();
        assertEquals(List.of("click 2", "long 1"), clicks);
    }

    @Test
    public void swipeShowsEachItemsMenu() {
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // Even items get a menu of two, odd ones none.
        wrapper.setSwipeMenuCreator((menu, position) -> {
            // Positions 0, 2 and 4 get two 80 px items; the others get an empty menu.
            if (position % 2 == 0) {
                menu.addMenuItem(new SwipeMenuItem("Pin", Color.BLUE, 80));
                menu.addMenuItem(new SwipeMenuItem("Delete", Color.RED, 80));
            }
        });
        show();
        SwipeMenuLayout first = (SwipeMenuLayout) recycler.findViewHolderForAdapterPosition(2).itemView;
        SwipeMenuLayout second = (SwipeMenuLayout) recycler.findViewHolderForAdapterPosition(3).itemView;
        // Child 0 of the swipe layout is the menu, and child 1 is the content that slides.
        ViewGroup menu = (ViewGroup) first.getChildAt(0);
        assertEquals(2, menu.getChildCount());
        assertEquals("Delete", ((TextView) menu.getChildAt(1)).getText().toString());
        assertEquals(0, ((ViewGroup) second.getChildAt(0)).getChildCount());

        swipe(first, -200);
        swipe(second, -200);
        assertTrue(first.isMenuOpen());
        // Worked: two 80 px items make a 160 px menu, and a 200 px swipe leaves the content at
        // -160, so it stops at the menu's width.
        assertEquals(-160f, first.getChildAt(1).getTranslationX(), 0f);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(second.isMenuOpen());
        // Less than half of the menu's width closes it again.
        swipe(first, 120);
        assertFalse(first.isMenuOpen());
        swipe(first, -200);

        // Clicking the second menu item reports position 2 and menu index 1, and the content click
        // still reports position 2.
        menu.getChildAt(1).performClick();
        item(2).performClick();
        assertEquals(List.of("menu 2 1", "click 2"), clicks);

        // Rebinding position 2 must give back a layout with its menu closed.
        wrapper.notifyItemChanged(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwipeMenuLayout) recycler.findViewHolderForAdapterPosition(2).itemView)
                .isMenuOpen());
    }

    /**
     * Drags across the middle of the item, through the list as a finger would.
     */
    private void swipe(View item, float dx) {
        float x = 200;
        // The swipe starts at x 200 and halfway down the item; the events go to the recycler, so
        // its own touch handling routes them to the item.
        float y = item.getTop() + item.getHeight() / 2f;
        // Every swipe reuses the times 0 to 30 ms, with the down, two moves and the up 10 ms
        // apart.
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void keepsTheGridsSpanLookup() {
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns, and every other position takes one.
                return position == 0 ? 2 : 1;
            }
        });
        recycler.setLayoutManager(grid);
        show();
        // The lookup the test set must still answer through the grid after the wrapper is
        // attached.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    /**
     * Five items, each of its own type, bound through their holder as a caller does.
     */
    static class Items extends androidx.recyclerview.widget.RecyclerView.Adapter<Items.Holder> {
        static class Holder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView text) {
                super(text);
                this.text = text;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Each row is a fixed 60 px tall, whatever its text.
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return new Holder(text);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.text.setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Each item's type is its own position, so no two items share a view type.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 100 + position;
        }
    }
}
