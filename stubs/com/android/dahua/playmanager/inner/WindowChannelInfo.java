/*
 * Replacement for the player manager's per-window channel record: the camera a window plays and
 * the play-time bookkeeping the window listener keeps for it.
 */
package com.android.dahua.playmanager.inner;

import com.mm.Api.Camera;

public class WindowChannelInfo {
    private final Camera camera;
    private long mp4StartTime;
    private boolean firstPlayResult = true;
    // Set by record playback, which this stand-in does not serve.
    private long recordStartTime;
    private long recordEndTime;
    private long baseStamp;
    private boolean tsFlow;
    private long currentProgress;

    public WindowChannelInfo(Camera camera) {
        this.camera = camera;
    }

    public Camera getCameraParam() {
        return camera;
    }

    public long getMp4StartTime() {
        return mp4StartTime;
    }

    public void setMp4StartTime(long mp4StartTime) {
        this.mp4StartTime = mp4StartTime;
    }

    public boolean isFirstPlayResult() {
        return firstPlayResult;
    }

    public void setFirstPlayResult(boolean firstPlayResult) {
        this.firstPlayResult = firstPlayResult;
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    public long getRecordEndTime() {
        return recordEndTime;
    }

    public long getBaseStamp() {
        return baseStamp;
    }

    public void setBaseStamp(long baseStamp) {
        this.baseStamp = baseStamp;
    }

    public boolean isTsFlow() {
        return tsFlow;
    }

    public void setTsFlow(boolean tsFlow) {
        this.tsFlow = tsFlow;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }
}
