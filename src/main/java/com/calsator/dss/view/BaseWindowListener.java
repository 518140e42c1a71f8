/*
 * Gives every IWindowListener callback an empty body, so a listener can extend this class and
 * override only the window, stream, gesture, zoom and playback events it needs. Each void method
 * does nothing and each boolean method returns false, so this class alone reacts to no event. It
 * has no fields and keeps no state. An override takes full charge of its event, and calling super
 * adds nothing because there is no base behavior.
 */
package com.calsator.dss.view;

import android.view.MotionEvent;

import com.mm.Api.Time;

/**
 * <p> Description:  所有的监控画面窗体事件回调<p>
 */
public class BaseWindowListener implements IWindowListener {

    /**
     * 当前窗体的索引发生变化
     */
    @Override
    public void onSelectWinIndexChange(int oldIndex, int newIndex) {
    }

    @Override
    public void onWindowSelected(int windowIndex) {
    }

    @Override
    public void onWindowUnSelected(int windowIndex) {
    }

    @Override
    public void onStreamStartRequest(int windowIndex) {
    }

    @Override
    public void onStreamPlayed(int windowIndex) {
    }

    /**
     * There are two onReceiveData overloads: this one gets only the length, and the next one also
     * gets the byte buffer. Both ignore their arguments here.
     */
    @Override
    public void onReceiveData(int windowIndex, int dataLen) {
    }

    @Override
    public void onReceiveData(int windowIndex, byte[] buff, int dataLen) {
    }

    
    @Override
    public void onPlayReady(int windowIndex) {

    }

    @Override
    public void onPlayFinished(int windowIndex) {

    }

    @Override
    public void onRecordStop(int windowIndex, int errCode) {
    }

    @Override
    public void onSurfaceCreated(CellWindow wnd, int windowIndex) {
    }

    @Override
    public void onSurfaceChanged(CellWindow wnd, int windowIndex) {
    }

    @Override
    public void onControlClick(int windowIndex, ControlType type) {
    }

    @Override
    public void onMoveWindowBegin(int windowIndex) {
    }

    @Override
    public void onMovingWindow(int windowIndex, float translationX, float translationY) {
    }

    /**
     * Ending a window move returns false by default, and a subclass that needs another answer must
     * override it.
     */
    @Override
    public boolean onMoveWindowEnd(int windowIndex, float translationX, float translationY) {
        return false;
    }

    @Override
    public void onPageChange(int hasPrevPage, int hasNextPage, int windowIndex) {
    }

    @Override
    public void onNoMorePage(boolean nextPage) {

    }

    @Override
    public void onSplitNumber(int slitNum, int rows, int cols, int windowIndex) {
    }

    @Override
    public void onResolutionChanged(int windowIndex, int width, int height) {

    }

    /**
     * Starting and ending a translate return false by default. The onTranslate step between them
     * is void and does nothing.
     */
    @Override
    public boolean onTranslateBegin(int windowIndex) {
        return false;
    }

    @Override
    public void onTranslate(int windowIndex, float lastX, float lastY) {
    }

    @Override
    public boolean onTranslateEnd(int windowIndex) {
        return false;
    }

    @Override
    public void onSwapCell(int fromIndex, int toIndex) {

    }

    @Override
    public void onMaximineWindowSize(int windowIndex, int maximineWidth, int maximineHeight) {

    }

    @Override
    public void onResumeWindowSize(int windowIndex, int resumeWidth, int resumeHeight) {

    }

    /**
     * The fling and scroll callbacks both take the two MotionEvents, the velocity or distance, and
     * a Direction, and return false unless overridden.
     */
    @Override
    public boolean onFlingMoveing(int windowIndex, MotionEvent e1, MotionEvent e2, float velocityX, 
                                  float velocityY, Direction direction) {
        return false;
    }

    @Override
    public boolean onDirectionEvent(Direction direction) {
        return false;
    }

    @Override
    public boolean onScrollMoveing(int windowIndex, MotionEvent e1, MotionEvent e2, float distanceX, 
                                   float distanceY, Direction direction) {
        return false;
    }

    @Override
    public void onSlippingBegin(Direction direction) {

    }

    @Override
    public void onSlippingEnd(Direction direction) {

    }

    /**
     * Double click, long press and the long-press begin, continuing and end steps all return false
     * by default.
     */
    @Override
    public boolean onWindowDBClick(int mGestureWindowindex, int type) {
        return false;
    }

    @Override
    public boolean onWindowLongPressed(int mGestureWindowindex) {
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int windowIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int windowIndex, Direction direction) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int windowIndex, Direction direction) {
        return false;
    }

    /**
     * onEvent ignores its event type and both strings and returns false.
     */
    @Override
    public boolean onEvent(EventType type, String eventInfo, String buff) {
        return false;
    }

    /**
     * PTZ zoom and electronic zoom each report a begin, an ongoing zoom value and an end. Only the
     * PTZ end also passes a ZoomType, and none of them act here.
     */
    @Override
    public void onPTZZoomBegin(int windowIndex) {

    }

    @Override
    public void onEZoomBegin(int windowIndex) {

    }

    @Override
    public void onPTZZooming(int windowIndex, float zoom) {

    }

    @Override
    public void onEZooming(int windowIndex, float zoom) {

    }

    @Override
    public void onPTZZoomEnd(int windowIndex, ZoomType type) {
    }

    @Override
    public void onEZoomEnd(int windowIndex) {

    }

    /**
     * Raw touch events return false here, so a subclass must override this to give another result.
     */
    @Override
    public boolean onTouch(int windowIndex, MotionEvent event) {
        return false;
    }

    /**
     * The bad file, frame loss and network disconnect notices are all ignored by default.
     */
    @Override
    public void onBadFile(int windowIndex) {

    }

    @Override
    public void onFrameLost(int windowIndex) {

    }

    @Override
    public void onNetworkDisconnected(int windowIndex) {

    }

    /**
     * File time and player time deliver Time values, which are dropped unless a subclass overrides
     * these methods.
     */
    @Override
    public void onFileTime(int windowIndex, Time beginTime, Time endTime) {

    }

    @Override
    public void onPlayerTime(int windowIndex, Time time, int type) {

    }


    @Override
    public void onPlayerResult(int windowIndex, int errorCode, int type) {

    }

    /**
     * The IVS info and time-stamp callbacks take an event attribute string and long codes, and all
     * of them are ignored here.
     */
    @Override
    public void onIVSInfo(int windowIndex, String eventAttr, long eventCode, long times, long indexFlag) {

    }

    @Override
    public void onPlayerTimeAndStamp(int windowIndex, String eventAttr, long eventCode, long timeStamp) {

    }


}
