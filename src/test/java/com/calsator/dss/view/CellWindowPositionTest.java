package com.calsator.dss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cell layouts the single-channel live view does not reach. */
@RunWith(RobolectricTestRunner.class)
public class CellWindowPositionTest {
    private final Rect page = new Rect(0, 0, 300, 300);

    @Test
    public void sixCellsPutTheFirstOverTwoByTwo() {
        CellWindowPosition six = new CellWindowPosition(6);
        assertEquals(new Rect(0, 0, 200, 200), six.getCellWindowRect(0, page));
        assertEquals(new Rect(200, 100, 300, 200), six.getCellWindowRect(2, page));
        assertEquals(new Rect(100, 200, 200, 300), six.getCellWindowRect(4, page));
    }

    @Test
    public void unsupportedCountHasNoLayout() {
        assertNull(new CellWindowPosition(2).getCellWindowRect(0, page));
    }
}
