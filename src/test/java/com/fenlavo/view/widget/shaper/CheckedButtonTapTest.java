/*
 * Robolectric tests tap a CheckedButton with synthetic touch events. They check that clicks are
 * throttled by the shape's double-click interval, that the fill colour follows the checked state,
 * and that a tap toggles the button only when the switch has a listener. JUnit gives each test a
 * fresh button and call list. tap sends a down and an up at the same point and time, then advances
 * the main clock 50 ms so posted work runs.
 */
package com.fenlavo.view.widget.shaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckedButtonTapTest {

    private final CheckedButton button = new CheckedButton(RuntimeEnvironment.getApplication());
    private final List<String> calls = new ArrayList<>();

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // Both events share one time and position, so they form a single tap with no movement.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void tapClicksAndKeepsTheStateOnlyOncePerInterval() {
        button.setChecked(true);
        button.setOnClickListener(v -> calls.add("click " + (v == button)));
        button.getShape().setDoubleClickInterval(1000);
        // elapsedRealtime starts near 0 here: a click needs more than the interval since the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));

        // The first tap comes at about 1001 ms and clicks. The second comes at about 1051 ms,
        // within 1000 ms, and is dropped. The third comes at about 2102 ms, over 1000 ms after
        // both earlier taps, and clicks again.
        tap();
        tap();
        assertEquals(List.of("click true"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        tap();
        assertEquals(List.of("click true", "click true"), calls);
        // With only a click listener, a tap leaves the checked state as it was.
        assertTrue(button.isChecked());
    }

    @Test
    public void aNewOnColourShowsOnlyOnceTheSwitchIsChecked() {
        button.setChecked(false);
        int off = button.getShape().fillPaint.getColor();
        button.getShape().setColorOn(Color.RED);
        // Setting the on colour while unchecked leaves the paint's current colour; it is applied
        // once setChecked(true) is called.
        assertEquals(off, button.getShape().fillPaint.getColor());
        button.setChecked(true);
        assertEquals(Color.RED, button.getShape().fillPaint.getColor());
    }

    @Test
    public void tapTogglesWhenTheSwitchHasAListener() {
        button.setChecked(true);
        button.setOnClickListener(v -> calls.add("click"));
        button.getShape().setListener(new SwitchView.SwitchListener() {
            @Override
            public void onSwitchStart(SwitchView view, boolean checked) {
                calls.add("start " + checked);
            }

            @Override
            public void onSwitchEnd(SwitchView view, boolean checked) {
                calls.add("end " + checked);
            }
        });

        tap();
        // Once a switch listener is set, the tap flips the state at once and the click listener is
        // not called. The start and end callbacks both arrive within the next 500 ms.
        assertFalse(button.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("start false", "end false"), calls);
    }
}
