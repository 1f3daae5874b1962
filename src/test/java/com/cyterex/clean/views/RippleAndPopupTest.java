/*
 * Checks two custom views. A ButtonFlat inflated from layout c8 delivers its click only once its
 * ripple has been drawn to the end, and only when released inside. A SortPopupView lists labels,
 * reports the tapped row and closes. The ripple is advanced by drawing the button repeatedly onto
 * an offscreen bitmap, and clicks go into the calls list.
 */
package com.cyterex.clean.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.LabelHolder;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.OnItemSelectedListener;
import com.cyterex.clean.view.SortPopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A ripple button's click, delivered when its ripple ends; the sort drop-down's choice. */
@RunWith(RobolectricTestRunner.class)
public class RippleAndPopupTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void buttonFlatClicksOnceWhenTheRippleOfATouchInsideEnds() {
        activity.setContentView(R.layout.c8);
        // Idling lets the layout pass run, so the button has a nonzero width and height for the
        // touch point and the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        ButtonFlat button = (ButtonFlat) activity.findViewById(R.id.nr);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("click");
            }
        });
        // The button's centre, a point inside its bounds.
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
        // The up event alone must not click; the click waits for the ripple.
        assertEquals("not before the ripple is drawn", 0, calls.size());
        // Drawing carries the ripple forward, and after 200 frames exactly one click is expected.
        drawFrames(button);
        assertEquals(1, calls.size());

        // released outside: no click
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // An up 50px below the button's bottom edge lies outside it, so even after the ripple is
        // drawn the count stays at 1.
        touch(button, MotionEvent.ACTION_UP, x, button.getHeight() + 50);
        drawFrames(button);
        assertEquals(1, calls.size());
    }

    @Test
    public void sortPopupTellsTheChosenRowAndCloses() {
        List<LabelHolder> labels = new ArrayList<LabelHolder>();
        // Three rows, so position 1 is "Size".
        for (String text : new String[] {"Name", "Size", "Date"}) {
            LabelHolder label = new LabelHolder();
            label.setLabel(text);
            labels.add(label);
        }
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        SortPopupView popup = new SortPopupView(activity, labels);
        popup.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                calls.add("row " + position);
            }
        });
        popup.show(anchor);
        // Idling lets the show run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());

        ListView list = (ListView) popup.getContentView();
        assertEquals("Size", ((TextView) list.getChildAt(1)).getText().toString());
        // Clicking row 1 should report position 1 once and dismiss the popup.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("[row 1]", calls.toString());
        assertFalse(popup.isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The bitmap matches the view's size, which must be nonzero because createBitmap rejects a
     * zero width or height. Drawing 200 times gives the ripple enough frames to finish.
     */
    private static void drawFrames(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            view.draw(canvas);
        }
    }
}
