/*
 * Lays out a growing list of CellWindow views a page at a time and tracks the selected cell, the
 * current page and any maximised cell. Cells are added only by ensureWindow, a whole page at a
 * time. updateVisibility shows either the current page or the maximised cell and hides the rest,
 * and measure and layout size only the shown cells. Each cell's Cell object receives its gestures
 * and turns them into selection, paging, PTZ or electronic-zoom calls on the listener passed to
 * init. init or ensureWindow must run before any call that takes a cell index, since there are no
 * cells until then.
 */
package com.calsator.dss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The play window: its cells laid out a page at a time (rows x cols cells per page) with
 * CellWindowPosition, one selected cell, one cell maximised over the page when asked. Cell
 * gestures become IWindowListener calls.
 */
public class PlayWindow extends ViewGroup {

    public static final int STATE_EMPTY = ControlImageStrategy.state_empty;
    public static final int STATE_PREPLAY = ControlImageStrategy.state_prePlay;
    public static final int STATE_PLAYING = ControlImageStrategy.state_playing;
    public static final int STATE_STOP = ControlImageStrategy.state_stop;
    public static final int STATE_ERROR = ControlImageStrategy.state_error;

    /**
     * Upper limit of the electronic zoom. With a 1.5 step the scale goes 1, 1.5, 2.25, 3.375 and
     * is then capped at 4.
     */
    private static final float MAX_EZOOM = 4f;

    private final ControlImageStrategy mControlStrategy =
            new ControlImageStrategy(ControlImageStrategy.Control_Image_Strategy);
    private final ControlImageStrategy mSurfaceStrategy =
            new ControlImageStrategy(ControlImageStrategy.Surface_Image_Strategy);
    private final List<Cell> mCells = new ArrayList<>();
    private IWindowListener mListener = new BaseWindowListener();
    private int mRows = 1;
    private int mCols = 1;
    private int mSelected;
    private int mPage;
    /**
     * -1 means no cell is maximised; otherwise this is the maximised cell's index.
     */
    private int mMaxIndex = -1;

    public PlayWindow(Context context) {
        super(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts over with one page of rows x cols empty cells, the first one selected.
     */
    public void init(int rows, int cols, IWindowListener listener) {
        // Every old cell view is dropped and rebuilt, so any per-cell PTZ, zoom or state settings
        // are lost.
        removeAllViews();
        mCells.clear();
        mRows = rows;
        mCols = cols;
        mListener = listener;
        mSelected = 0;
        mPage = 0;
        mMaxIndex = -1;
        ensureWindow(0);
    }

    /** Adds pages of empty cells until the window index exists. */
    public void ensureWindow(int index) {
        // Whole pages are added, so with 2x2 and 4 cells, ensureWindow(5) adds 4 more to reach 8.
        // A negative index adds nothing.
        while (mCells.size() <= index) {
            for (int i = 0; i < getPageCellNumber(); i++) {
                Cell cell = new Cell(mCells.size());
                mCells.add(cell);
                addView(cell.view);
                showState(cell.index, STATE_EMPTY);
            }
        }
        // New cells start unfocused, so focus is set again on the selected cell.
        mCells.get(mSelected).view.setFocus(true);
        updateVisibility();
    }

    public int getWindowCount() {
        return mCells.size();
    }

    public int getPageCellNumber() {
        return mRows * mCols;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    public void setSelectedIndex(int index) {
        // An unchanged or out-of-range index is ignored without any callback.
        if (index == mSelected || index < 0 || index >= mCells.size()) {
            return;
        }
        int old = mSelected;
        mSelected = index;
        mCells.get(old).view.setFocus(false);
        mCells.get(index).view.setFocus(true);
        mListener.onWindowUnSelected(old);
        mListener.onSelectWinIndexChange(index, old);
        mListener.onWindowSelected(index);
    }

    /** Shows the cell alone over the whole window, on its page, and selects it. */
    public void maximize(int index) {
        mMaxIndex = index;
        // The page holding the cell: index 5 with 4 cells per page gives page 1.
        mPage = index / getPageCellNumber();
        updateVisibility();
        // If the cell is already selected, no selection callbacks fire.
        setSelectedIndex(index);
        mListener.onMaximineWindowSize(index, getWidth(), getHeight());
    }

    /** Back to the page layout. */
    public void resume(int index) {
        mMaxIndex = -1;
        updateVisibility();
        // The page layout's cell size, from integer division of the window size by the column and
        // row counts.
        mListener.onResumeWindowSize(index, getWidth() / mCols, getHeight() / mRows);
    }

    public boolean isMaximized() {
        return mMaxIndex >= 0;
    }

    /** Turns to the next (1) or previous (-1) page and selects its first cell. */
    public void flipPage(int delta) {
        int page = mPage + delta;
        // Refused while maximised, before page 0, or past the last page. For example, with 8
        // cells, 4 per page, at page 1 with delta 1, 2 × 4 = 8 ≥ 8, so onNoMorePage(true) is
        // called.
        if (mMaxIndex >= 0 || page < 0 || page * getPageCellNumber() >= mCells.size()) {
            mListener.onNoMorePage(delta > 0);
            return;
        }
        int old = mPage;
        mPage = page;
        updateVisibility();
        // The selection callbacks reach the listener before onPageChange does.
        setSelectedIndex(page * getPageCellNumber());
        mListener.onPageChange(page, old, 0);
    }

    /** PTZ takes the cell's slides and pinches; turning it on or off ends any electronic zoom. */
    public void setEnablePTZ(int index, boolean enable) {
        Cell cell = mCells.get(index);
        cell.ptz = enable;
        // The picture scale is reset to 1 whether PTZ is being turned on or off.
        cell.setScale(1f);
    }

    public void setEnableEPTZ(int index, boolean enable) {
        Cell cell = mCells.get(index);
        cell.eptz = enable;
        cell.setScale(1f);
    }

    /** One of the STATE_ values, as ControlImageStrategy shows it. */
    public void showState(int index, int state) {
        CellWindow view = mCells.get(index).view;
        mControlStrategy.showPlayViewImage(view, state);
        mSurfaceStrategy.showPlayViewImage(view, state);
    }

    public void setFrame(int index, Bitmap frame) {
        mCells.get(index).view.setFrame(frame);
    }

    /** Lays the cells out at once for the given size, as the layout params were just set to it. */
    public void forceLayout(int width, int height) {
        // EXACTLY specs make onMeasure take the given size directly, without waiting for a layout
        // pass.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The left and top edges stay where they are; only the size changes.
        layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
    }

    void onControlClick(int index, IWindowListener.ControlType type) {
        // A tapped control first selects its cell, then the tap is reported.
        setSelectedIndex(index);
        mListener.onControlClick(index, type);
    }

    private void updateVisibility() {
        for (Cell cell : mCells) {
            cell.view.setVisibility(isShown(cell.index) ? VISIBLE : GONE);
        }
        requestLayout();
    }

    private boolean isShown(int index) {
        // A maximised cell overrides the page, so it alone is shown.
        return mMaxIndex >= 0 ? index == mMaxIndex : index / getPageCellNumber() == mPage;
    }

    private Rect cellRect(int index, Rect page) {
        if (mMaxIndex >= 0) {
            // The maximised cell fills the whole window.
            return page;
        }
        // The position within its page: index 6 with 4 cells per page gives 2.
        int k = index % getPageCellNumber();
        Rect rect = new CellWindowPosition(getPageCellNumber()).getCellWindowRect(k, page);
        if (rect == null) {
            // No fixed layout for this cell count: a plain rows x cols grid
            int w = page.width() / mCols;
            int h = page.height() / mRows;
            // A 2x2 grid in 1000x600 gives w=500 and h=300, so k=3 gets (500,300,1000,600). Pixels
            // left over from the division stay uncovered at the right and bottom.
            rect = new Rect(k % mCols * w, k / mCols * h, (k % mCols + 1) * w, (k / mCols + 1) * h);
        }
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        Rect page = new Rect(0, 0, width, height);
        for (Cell cell : mCells) {
            // Hidden (GONE) cells are neither measured nor laid out.
            if (isShown(cell.index)) {
                Rect r = cellRect(cell.index, page);
                cell.view.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect page = new Rect(0, 0, r - l, b - t);
        for (Cell cell : mCells) {
            if (isShown(cell.index)) {
                Rect rect = cellRect(cell.index, page);
                cell.view.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /** A cell and what its gestures mean: PTZ first, then electronic zoom, else paging. */
    private class Cell implements ICellWinow {
        final int index;
        final CellWindow view;
        boolean ptz;
        boolean eptz;
        float scale = 1f;
        /**
         * Direction of the PTZ slide under way, or null when there is none.
         */
        IWindowListener.Direction slip;

        Cell(int index) {
            this.index = index;
            view = new CellWindow(getContext(), PlayWindow.this, index, this);
        }

        void setScale(float value) {
            scale = value;
            view.setPictureScale(value);
        }

        @Override
        public boolean onCellMoveDown(MotionEvent e) {
            // Any touch down on a cell selects it first.
            setSelectedIndex(index);
            return true;
        }

        @Override
        public boolean onCellMoving(MotionEvent e1, MotionEvent e, float xDistance, float yDistance, IWindowListener.Direction direction) {
            // Only the first moving call of a slide with PTZ on sends onSlippingBegin; the return
            // value is whether PTZ is on.
            if (ptz && slip == null) {
                slip = direction;
                mListener.onSlippingBegin(direction);
            }
            return ptz;
        }

        @Override
        public boolean onCellMoveEnd(MotionEvent e1, MotionEvent e, float xDistance, float yDistance, IWindowListener.Direction direction, boolean up_move) {
            // Only a slide that onCellMoving began gets an end call, so every onSlippingEnd pairs
            // with an onSlippingBegin.
            if (slip == null) {
                return false;
            }
            mListener.onSlippingEnd(slip);
            slip = null;
            return true;
        }

        @Override
        public boolean onScrollMoveing(MotionEvent e1, MotionEvent e, float xl, float yl, IWindowListener.Direction direction) {
            return false;
        }

        @Override
        public boolean onFlinging(IWindowListener.Direction direction) {
            return false;
        }

        @Override
        public boolean onFlingBegin(IWindowListener.Direction direction) {
            return false;
        }

        @Override
        public boolean onFlingEnd(IWindowListener.Direction direction) {
            return false;
        }

        @Override
        public boolean onFlingMoveing(MotionEvent e1, MotionEvent e, float velocityX, float velocityY, IWindowListener.Direction direction) {
            // A fling turns the page only when PTZ is off, the picture is not zoomed in and the
            // direction is exactly Left or Right. A left fling goes to the next page and a right
            // fling to the previous one.
            if (ptz || scale > 1f
                    || (direction != IWindowListener.Direction.Left && direction != IWindowListener.Direction.Right)) {
                return false;
            }
            flipPage(direction == IWindowListener.Direction.Left ? 1 : -1);
            return true;
        }

        @Override
        public void onLongClick(float x, float y) {
            mListener.onWindowLongPressed(index);
        }

        @Override
        public void onDoubleClick() {
            mListener.onWindowDBClick(index, getPageCellNumber());
        }

        @Override
        public boolean onTranslateBegin() {
            return false;
        }

        @Override
        public boolean onTranslate(float x, float y) {
            return false;
        }

        @Override
        public boolean onTranslateEnd(IWindowListener.Direction direction) {
            return false;
        }

        @Override
        public void onZoomBegin() {
            // When both PTZ and electronic zoom are on, PTZ takes the pinch.
            if (ptz) {
                mListener.onPTZZoomBegin(index);
            } else if (eptz) {
                mListener.onEZoomBegin(index);
            }
        }

        @Override
        public void onDoingZoom(float value) {
            if (ptz) {
                mListener.onPTZZooming(index, value);
            } else if (eptz) {
                // Each call steps the scale by 1.5 whatever the size of the value: in when above
                // 1, out otherwise, clamped to 1..4. Scale 3.375 with value 1.2 gives 4, and 1.5
                // with value 0.8 gives 1.
                setScale(value > 1f ? Math.min(scale * 1.5f, MAX_EZOOM) : Math.max(scale / 1.5f, 1f));
                mListener.onEZooming(index, scale);
            }
        }

        @Override
        public void onZoomEnd(int state) {
            if (ptz) {
                // State 2 is reported as ZOOM_IN and any other state as ZOOM_OUT.
                mListener.onPTZZoomEnd(index, state == 2 ? IWindowListener.ZoomType.ZOOM_IN : IWindowListener.ZoomType.ZOOM_OUT);
            } else if (eptz) {
                mListener.onEZoomEnd(index);
            }
        }

        @Override
        public boolean isEnablePTZ() {
            return ptz;
        }

        @Override
        public boolean isEnableEPTZ() {
            return eptz;
        }
    }
}
