/*
 * Checks that a left fling on a PlayWindow with one cell per page turns to the next page, selects
 * its cell and reports the change to BaseWindowListener, and that a fling on the last page only
 * reports that there is no more. The listener records each callback as text so their order is
 * compared at the end.
 */
package com.calsator.dss.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Paging, which the single-channel live view does not reach. */
@RunWith(RobolectricTestRunner.class)
public class PlayWindowTest {

    /**
     * Four events move left 60 pixels every 10 ms, from x 250 to 70, fast and far enough to count
     * as a fling.
     */
    private static void flingLeft(View cell) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, action, 250 - 60 * i, 100, 0);
            cell.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void flingTurnsToTheNextPageAndSelectsIt() {
        final List<String> calls = new ArrayList<>();
        PlayWindow window = new PlayWindow(RuntimeEnvironment.getApplication());
        window.init(1, 1, new BaseWindowListener() {
            @Override
            public void onPageChange(int newPage, int prePage, int state) {
                calls.add("page " + newPage + " from " + prePage);
            }

            @Override
            public void onNoMorePage(boolean nextPage) {
                calls.add("no more");
            }
        });
        window.ensureWindow(1);
        // The window is laid out at 320 by 240 before any touch, so the cells have bounds.
        window.forceLayout(320, 240);
        flingLeft(window.getChildAt(0));
        assertEquals(1, window.getSelectedIndex());
        assertEquals(View.GONE, window.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, window.getChildAt(1).getVisibility());
        // The selected cell gets the blue background, the other one black.
        assertEquals(0xFF1F5FA8, ((ColorDrawable) window.getChildAt(1).getBackground()).getColor());
        assertEquals(0xFF000000, ((ColorDrawable) window.getChildAt(0).getBackground()).getColor());
        // A second fling from the last page turns nothing and adds only the no-more callback.
        flingLeft(window.getChildAt(1));
        assertEquals("[page 1 from 0, no more]", calls.toString());
    }
}
