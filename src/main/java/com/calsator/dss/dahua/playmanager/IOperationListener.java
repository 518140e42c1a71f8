/*
 * Base class of empty callbacks for window selection, double-clicks, control clicks, window
 * dragging, split changes and paging. Subclasses override only the events they need.
 */
package com.calsator.dss.dahua.playmanager;

import com.calsator.dss.view.IWindowListener;

public class IOperationListener
{
    public void onWindowSelected(int iIndex) {}

    public void onWindowDBClick(int iScreen, int iIndex) {}

    public void onControlClick(int iIndex, IWindowListener.ControlType controlType) {}

    public void onSelectWinIndexChange(int iNew, int iOld) {}

    public void onMoveWindowBegin(int index) {}

    public void onMovingWindow(int index, float rawX, float rawY) {}

    /**
     * Returns false by default.
     */
    public boolean onMoveWindowEnd(int fromIndex, float rawX, float rawY)
    {
        return false;
    }

    public void onSplitNumber(int number, int width, int height, int count)
    {
    }

    public void onPageChange(int number, int newPage, int oldPage)
    {

    }
}
