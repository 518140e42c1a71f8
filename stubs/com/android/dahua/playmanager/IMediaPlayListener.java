/*
 * Replacement for the player manager's media-play listener: play status and play time callbacks
 * of a window. Only onPlayeStatusCallback must be overridden.
 */
package com.android.dahua.playmanager;

public abstract class IMediaPlayListener {

    public enum PlayStatusType {
        eStreamStartRequest, eStreamPlayed, ePlayFirstFrame, eNetworkaAbort, ePlayFailed, ePlayEnd,
        eBadFile, eSeekFailed, eSeekSuccess, eSeekCrossBorder, eStatusTimeOut, eStatusUnknow
    }

    public abstract void onPlayeStatusCallback(int winIndex, PlayStatusType type);

    public void onFileTime(int winIndex, long startTime, long endTime) {
    }

    public void onPlayTime(int winIndex, long time) {
    }

    public void onPlayerTimeAndStamp(int winIndex, long timeStamp) {
    }
}
