/*
 * Replacement for the player manager's PTZ listener: slide and pinch gestures of a window with
 * PTZ enabled, as PTZ operations.
 */
package com.android.dahua.playmanager;

public interface IPTZListener {

    enum PtzOperation {
        deFault, up, down, left, right, leftUp, leftDown, rightUp, rightDown, zoomin, zoomout, stop
    }

    enum PtzZoomState {
        zoomBegin, zooming, zoomEnd
    }

    void onPTZControl(int winIndex, PtzOperation oprType, boolean isStart, boolean res);

    void onPTZZooming(int winIndex, float scale, PtzOperation oprType, PtzZoomState state);
}
