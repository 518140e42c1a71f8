/*
 * Checks the rectangles CellWindowPosition gives for layouts of 6, 8, 9 and 16 cells, both on a
 * square page at the origin and on pages moved away from it, and that a count of 2 yields no
 * rectangle.
 */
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
        // A 300-square page splits into thirds of 100; cell 0 spans two by two, cell 2 sits right
        // of it on the second row, cell 4 in the middle of the bottom row.
        assertEquals(new Rect(0, 0, 200, 200), six.getCellWindowRect(0, page));
        assertEquals(new Rect(200, 100, 300, 200), six.getCellWindowRect(2, page));
        assertEquals(new Rect(100, 200, 200, 300), six.getCellWindowRect(4, page));
    }

    @Test
    public void cellsOfAnOffsetPageStayInsideIt() {
        Rect offset = new Rect(100, 50, 500, 450);
        // Sixteen cells split 400 into quarters of 100; cell 5 is row 1, column 1, shifted by the
        // page origin (100, 50).
        assertEquals(new Rect(200, 150, 300, 250), new CellWindowPosition(16).getCellWindowRect(5, offset));
        // In the eight-cell layout cell 0 covers three by three quarters and cell 7 the
        // bottom-right quarter.
        assertEquals(new Rect(100, 50, 400, 350), new CellWindowPosition(8).getCellWindowRect(0, offset));
        assertEquals(new Rect(400, 350, 500, 450), new CellWindowPosition(8).getCellWindowRect(7, offset));
        Rect square = new Rect(30, 60, 330, 360);
        assertEquals(new Rect(30, 60, 230, 260), new CellWindowPosition(6).getCellWindowRect(0, square));
        assertEquals(new Rect(130, 160, 230, 260), new CellWindowPosition(9).getCellWindowRect(4, square));
    }

    @Test
    public void unsupportedCountHasNoLayout() {
        assertNull(new CellWindowPosition(2).getCellWindowRect(0, page));
    }
}
