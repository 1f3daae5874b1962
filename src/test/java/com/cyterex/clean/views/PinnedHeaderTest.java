/*
 * Builds small adapters with fixed row counts and checks the flat row list they expose, where each
 * getItem string encodes group and child with -1 for a header row. It then clicks list positions
 * and checks which group or child callbacks fire. Every callback appends to the shared calls list,
 * which each test compares at the end. JUnit makes a new instance for each test method, so calls
 * starts empty and a new activity is built each time. The last test scrolls a
 * SubPinnedHeaderListView and taps its pinned header.
 */
package com.cyterex.clean.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.model.adapter.OnGroupClickListener;
import com.cyterex.clean.model.adapter.PinnedHeaderBaseAdapter;
import com.cyterex.clean.model.adapter.SectionClickListener;
import com.cyterex.clean.model.adapter.SectionedAdapter;
import com.cyterex.clean.model.adapter.SectionedBaseAdapter;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.clean.view.HeaderAwareItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Flat list positions of the pinned-header adapters, and where the list sends clicks. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderTest {

    /**
     * Id of the checkbox in each group header, also returned by getCheckBoxId; the pinned-header
     * test checks the tapped view's id against it.
     */
    private static final int CHECK_ID = 0x7f7f0001;
    private final List<String> calls = new ArrayList<String>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Two levels: group rows each followed by their children. */
    private class Groups extends PinnedHeaderBaseAdapter {
        /**
         * Child count per group. It is non-final so the first test can swap in new counts before
         * notifyDataSetChanged.
         */
        int[] sizes;

        Groups(int... sizes) {
            this.sizes = sizes;
        }

        @Override public int getGroupCount() { return sizes.length; }
        @Override public int getChildCount(int group) { return sizes[group]; }
        /**
         * The expected lists show header rows as "g:-1", so the base adapter is expected to ask
         * for child -1 of a group row.
         */
        @Override public Object getChild(int group, int child) { return group + ":" + child; }
        /**
         * Group 2, child 2 gives 2*100+2 = 202, the id expected for flat position 7.
         */
        @Override public long getChildId(int group, int child) { return group * 100 + child; }
        /**
         * Returns the inherited headerProvider; the pinned-header test expects the listener passed
         * to setHeaderProvider to receive header checkbox taps.
         */
        @Override public OnGroupClickListener getSelectionHandler() { return headerProvider; }
        @Override public int getCheckBoxId() { return CHECK_ID; }

        /**
         * Builds a new 100px-high header each call, ignoring convertView. A weighted text fills
         * the left and a 100x100 checkbox sits at the right edge, so a tap at x=10 hits the text
         * and one at width-50 hits the checkbox.
         */
        @Override
        public View getGroupView(int group, View convertView, ViewGroup parent) {
            LinearLayout header = new LinearLayout(activity);
            header.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
            header.addView(new TextView(activity), new LinearLayout.LayoutParams(0, 100, 1f));
            CheckBox check = new CheckBox(activity);
            check.setId(CHECK_ID);
            header.addView(check, new LinearLayout.LayoutParams(100, 100));
            return header;
        }

        @Override
        public View getChildView(int group, int child, View convertView, ViewGroup parent) {
            TextView row = new TextView(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
            return row;
        }
    }

    /**
     * Receives clicks already turned into group and child indexes, with list header views taken
     * out of the position.
     */
    private final HeaderAwareItemClickListener groupClicks = new HeaderAwareItemClickListener() {
        @Override
        public void onGroupClick(AdapterView<?> view, View row, int group, long id) {
            calls.add("group " + group);
        }

        @Override
        public void onChildClick(AdapterView<?> view, View row, int group, int child, long id) {
            calls.add("child " + group + ":" + child);
        }
    };

    /**
     * Collects getItem for every flat position, so a whole row layout compares as one list.
     */
    private static List<Object> items(android.widget.Adapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void groupRowsAndChildRowsMapToTheirGroupAndIndex() {
        // With counts (2, 0, 3), group 0's header is at 0 with children at 1–2, and group 1's
        // header is at 3 with no children. Group 2's header is at 4 with children at 5–7, giving 8
        // rows, so an empty group still gets its header row.
        Groups adapter = new Groups(2, 0, 3);
        assertEquals(Arrays.<Object>asList("0:-1", "0:0", "0:1", "1:-1", "2:-1", "2:0", "2:1", "2:2"), items(adapter));
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("row " + i, i == 0 || i == 3 || i == 4, adapter.isGroupPosition(i));
            // ListView requires every view type to be below getViewTypeCount.
            assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
        }
        assertEquals(202L, adapter.getItemId(7));

        // a list header shifts the clicked positions; the header itself is ignored
        ListView list = new ListView(activity);
        // The header view takes list position 0, so the adapter position is the list position
        // minus 1. Click 0 hits the header and records nothing, click 4 is adapter row 3 (group
        // 1), and click 7 is adapter row 6 (group 2, child 1).
        list.addHeaderView(new TextView(activity));
        list.setAdapter(adapter);
        list.setOnItemClickListener(groupClicks);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 4, 0);
        list.performItemClick(null, 7, 0);
        assertEquals(Arrays.asList("group 1", "child 2:1"), calls);

        // new counts are seen after notifyDataSetChanged
        adapter.sizes = new int[] {1, 2};
        adapter.notifyDataSetChanged();
        // With counts (1, 2), group 0 is rows 0–1 and group 1 is rows 2–4, so the old eight-row
        // layout is gone.
        assertEquals(Arrays.<Object>asList("0:-1", "0:0", "1:-1", "1:0", "1:1"), items(adapter));
    }

    @Test
    public void sectionRowsGroupRowsAndSubRowsMapToTheirLevels() {
        // subCounts[section][pos] is the number of sub rows under item pos. A section's item count
        // is the inner array's length.
        final int[][] subCounts = {{0, 3}, {}, {1}};
        SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
            @Override public int getGroupCount() { return subCounts.length; }
            @Override public int getItemCount(int section) { return subCounts[section].length; }
            @Override public int getSubItemCount(int section, int pos) { return subCounts[section][pos]; }
            @Override public Object getChild(int section, int pos, int sub) { return section + "," + pos + "," + sub; }
            @Override public long getChildId(int section, int pos, int sub) { return 0; }
            @Override public OnGroupClickListener getSelectionHandler() { return null; }
            @Override public int getCheckBoxId() { return -1; }
            @Override public View getSectionView(int section, View convertView, ViewGroup parent) { return new TextView(activity); }
            @Override public View getGroupView(int section, int pos, View convertView, ViewGroup parent) { return new TextView(activity); }
            @Override public View getChildView(int section, int pos, int sub, View convertView, ViewGroup parent) { return new TextView(activity); }
        };
        // Section 0 is row 0, its item 0 (no subs) is row 1, and its item 1 is row 2 with subs at
        // 3–5. Section 1 is row 6 with no items, and section 2 is row 7 with item 0 at 8 and its
        // sub at 9.
        assertEquals(Arrays.<Object>asList("0,-1,-1", "0,0,-1", "0,1,-1", "0,1,0", "0,1,1", "0,1,2",
                "1,-1,-1", "2,-1,-1", "2,0,-1", "2,0,0"), items(adapter));
        // Only top-level section rows count as group positions here; row 8 is a second-level item.
        assertTrue(adapter.isGroupPosition(6));
        assertFalse(adapter.isGroupPosition(8));

        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new SectionClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> view, View row, int section, long id) {
                calls.add("section " + section);
            }

            @Override
            public void onGroupClick(AdapterView<?> view, View row, int section, int pos, long id) {
                calls.add("group " + section + "," + pos);
            }

            @Override
            public void onChildClick(AdapterView<?> view, View row, int section, int pos, int sub, long id) {
                calls.add("child " + section + "," + pos + "," + sub);
            }
        });
        // Without header views, list positions equal adapter positions: 7 is section 2, 2 is item
        // 1 of section 0, and 9 is sub 0 of item 0 of section 2.
        list.performItemClick(null, 7, 0);
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 9, 0);
        assertEquals(Arrays.asList("section 2", "group 0,1", "child 2,0,0"), calls);

        // a shrunken list keeps no rows of the old one
        subCounts[0] = new int[] {0};
        adapter.notifyDataSetChanged();
        // Section 0 now has one item with no subs, so it takes only rows 0–1 and its three sub
        // rows disappear, leaving 6 rows.
        assertEquals(Arrays.<Object>asList("0,-1,-1", "0,0,-1", "1,-1,-1", "2,-1,-1", "2,0,-1", "2,0,0"), items(adapter));
    }

    @Test
    public void pinnedHeaderTapsGoToTheScrolledGroup() {
        // Counts (2, 0, 12) put group 2's header at row 4 and its twelve children at rows 5–16.
        // Selecting row 6 therefore scrolls well inside group 2, and the pinned header is expected
        // to show that group.
        Groups adapter = new Groups(2, 0, 12);
        adapter.setHeaderProvider(new OnGroupClickListener() {
            @Override
            public void onGroupClick(View v, SectionedAdapter groupData, int pos) {
                calls.add("check " + pos + " " + (v.getId() == CHECK_ID));
            }
        });
        SubPinnedHeaderListView list = new SubPinnedHeaderListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(groupClicks);
        activity.setContentView(list);
        list.setSelection(6);
        // Idling the main looper runs the pending layout, so the first visible position reflects
        // setSelection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getFirstVisiblePosition());

        // Both taps fall within the top 100px covered by the pinned header. The left one counts as
        // a group click, and the right one lands on the checkbox and goes to the header provider
        // with group 2.
        tap(list, 10, 50);
        tap(list, list.getWidth() - 50, 50);
        assertEquals(Arrays.asList("group 2", "check 2 true"), calls);
    }

    /**
     * Sends a down and then, 50 ms later, an up at the same point, and recycles both events after
     * dispatch.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
