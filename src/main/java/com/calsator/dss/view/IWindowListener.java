/*
 * Declares the callbacks by which a play window reports selection, paging, window size, play
 * state, gestures, PTZ and zoom, together with the enums that name control images, directions,
 * zoom kinds and events. PlayWindow calls the selection, page, size, control, slide, press and
 * zoom callbacks. CellWindow chooses the Direction values.
 */
package com.calsator.dss.view;

import android.view.MotionEvent;

import com.mm.Api.Time;

/**
 * Events of the play window and its cells: selection, play state, gestures, PTZ and zoom.
 */
public interface IWindowListener {

    /** The control image tapped in a cell. */
    enum ControlType {
        /**
         * CellWindow reports both the refresh and the replay image as Control_Reflash.
         */
        Control_Open, Control_Reflash
    }

    /** Direction of a slide or fling, as the finger moved. */
    enum Direction {
        /**
         * Chosen by CellWindow.direction with screen y growing downwards, so Up means the finger
         * moved towards the top of the screen.
         */
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    enum ZoomType {
        /**
         * PlayWindow reports ZOOM_IN when the pinch ends with state 2 and ZOOM_OUT for any other
         * state.
         */
        ZOOM_IN, ZOOM_OUT
    }

    enum EventType {
        IVS_Event
    }

    /** The new selection comes first. */
    void onSelectWinIndexChange(int newIndex, int oldIndex);

    /**
     * PlayWindow calls onWindowUnSelected for the old cell, then onSelectWinIndexChange, then
     * this, after focus has already moved.
     */
    void onWindowSelected(int windowIndex);

    void onWindowUnSelected(int windowIndex);

    void onStreamStartRequest(int windowIndex);

    void onStreamPlayed(int windowIndex);

    void onReceiveData(int windowIndex, int dataLen);

    void onReceiveData(int windowIndex, byte[] buff, int dataLen);

    void onPlayReady(int windowIndex);

    void onPlayFinished(int windowIndex);

    void onRecordStop(int windowIndex, int errCode);

    void onSurfaceCreated(CellWindow wnd, int windowIndex);

    void onSurfaceChanged(CellWindow wnd, int windowIndex);

    void onControlClick(int windowIndex, ControlType type);

    void onMoveWindowBegin(int windowIndex);

    void onMovingWindow(int windowIndex, float translationX, float translationY);

    /**
     * The return value tells the caller whether the move was handled.
     */
    boolean onMoveWindowEnd(int windowIndex, float translationX, float translationY);

    /** state 0: the page change is done. */
    void onPageChange(int newPage, int prePage, int state);

    /**
     * PlayWindow passes true for a forward turn. It also calls this whenever a cell is maximised,
     * since paging is refused then.
     */
    void onNoMorePage(boolean nextPage);

    void onSplitNumber(int slitNum, int rows, int cols, int windowIndex);

    void onResolutionChanged(int windowIndex, int width, int height);

    boolean onTranslateBegin(int windowIndex);

    void onTranslate(int windowIndex, float lastX, float lastY);

    boolean onTranslateEnd(int windowIndex);

    void onSwapCell(int fromIndex, int toIndex);

    /**
     * PlayWindow passes its own current width and height, which are 0 before its first layout.
     */
    void onMaximineWindowSize(int windowIndex, int maximineWidth, int maximineHeight);

    /**
     * PlayWindow passes one grid cell's size, with integer division: a 1080x720 window at 2x2
     * gives 540x360.
     */
    void onResumeWindowSize(int windowIndex, int resumeWidth, int resumeHeight);

    boolean onFlingMoveing(int windowIndex, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, Direction direction);

    boolean onDirectionEvent(Direction direction);

    boolean onScrollMoveing(int windowIndex, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Direction direction);

    /**
     * PlayWindow sends this once per PTZ slide, with the slide's first direction; onSlippingEnd
     * later carries the same direction.
     */
    void onSlippingBegin(Direction direction);

    void onSlippingEnd(Direction direction);

    /**
     * PlayWindow passes its cells-per-page count (rows × cols) as type.
     */
    boolean onWindowDBClick(int mGestureWindowindex, int type);

    boolean onWindowLongPressed(int mGestureWindowindex);

    boolean onWindowLongPressBegin(int windowIndex, Direction direction);

    boolean onWindowLongPressing(int windowIndex, Direction direction);

    boolean onWindowLongPressEnd(int windowIndex, Direction direction);

    boolean onEvent(EventType type, String eventInfo, String buff);

    void onPTZZoomBegin(int windowIndex);

    void onEZoomBegin(int windowIndex);

    void onPTZZooming(int windowIndex, float zoom);

    /**
     * For electronic zoom PlayWindow passes the cell's new picture scale, between 1 and 4, not the
     * raw gesture value.
     */
    void onEZooming(int windowIndex, float zoom);

    void onPTZZoomEnd(int windowIndex, ZoomType type);

    void onEZoomEnd(int windowIndex);

    boolean onTouch(int windowIndex, MotionEvent event);

    void onBadFile(int windowIndex);

    void onFrameLost(int windowIndex);

    void onNetworkDisconnected(int windowIndex);

    void onFileTime(int windowIndex, Time beginTime, Time endTime);

    void onPlayerTime(int windowIndex, Time time, int type);

    void onPlayerResult(int windowIndex, int errorCode, int type);

    void onIVSInfo(int windowIndex, String eventAttr, long eventCode, long times, long indexFlag);

    void onPlayerTimeAndStamp(int windowIndex, String eventAttr, long eventCode, long timeStamp);
}
