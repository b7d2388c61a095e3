/*
 * Checks how a CheckedTitleButton row routes touches. Taps anywhere on the row toggle its check
 * box and report the box to the checked-change listener. Clicks on either part reach the row's own
 * click listener. tapAt attaches the row to the activity on first use, then sends a down and an up
 * event at the given x.
 */
package com.fenlavo.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckedTitleButtonTest {

    private static final int ROW_ID = 4242;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CheckedTitleButton row = new CheckedTitleButton(activity, null);
    private final List<String> calls = new ArrayList<>();

    /** Taps the row, shown 400 x 100 px, at (x, 50): the check box sits at its left. */
    private void tapAt(float x) {
        // The row is attached only once, at 400 x 100 px, so the touch coordinates land on a
        // laid-out view.
        if (row.getParent() == null) activity.setContentView(row, new ViewGroup.LayoutParams(400, 100));
        // Idling first lets layout run, so the row has its size before the touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkBoxReportsTapsButNotSilentStateChanges() {
        row.setOnCheckedChangeListener((box, checked) -> calls.add((box == row.getCheckBox()) + " " + checked));
        // This call leaves the box checked without calling the listener; the false reported by the
        // next tap shows that it was checked.
        row.setCheckBoxState(true, true, false);
        assertTrue(calls.isEmpty());

        // A tap on the title side unchecks the box and a tap on the box checks it again, each
        // reported with the box as the source.
        tapAt(300f);
        tapAt(20f);
        assertEquals(List.of("true false", "true true"), calls);
    }

    @Test
    public void clicksOnTheCheckBoxArriveAsTheRow() {
        row.setId(ROW_ID);
        // The id check tells whether the click arrives as the row or as some other view.
        row.setOnClickListener(v -> calls.add(v.getId() == ROW_ID ? "row" : "other"));

        // The tap on the box and the tap on the title both arrive with the row's id.
        tapAt(20f);
        tapAt(300f);
        assertEquals(List.of("row", "row"), calls);
    }
}
