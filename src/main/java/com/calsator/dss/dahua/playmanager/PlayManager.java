/*
 * Runs one PlayerStandIn per window of a PlayWindow and keeps, by window index, each window's
 * camera, its shown state and its flags for playing, recording, talk, audio and PTZ. Any method
 * that takes an index creates the window on first use, so an index beyond those made so far grows
 * the list. init must come first because it creates the window listener that every player and
 * setter reports to, and uninit halts every window. Each play call halts the window before
 * starting it, and the show methods move a window between empty, pre-play, playing, stop and
 * error, storing the state that page redraws use.
 */
package com.calsator.dss.dahua.playmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.exception.BusinessException;
import com.android.dahua.playmanager.IMediaPlayListener;
import com.android.dahua.playmanager.IPTZListener;
import com.android.dahua.playmanager.inner.WindowChannelInfo;
import com.calsator.dss.dahua.playmanager.inner.PlayWindowListener;
import com.calsator.dss.view.PlayWindow;
import com.mm.Api.Camera;
import com.mm.Api.DPSRTCamera;
import com.mm.Api.PlayerStandIn;
import com.mm.audiotalk.target.DPSTalkTarget;
import com.mm.audiotalk.target.DpsTalk;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays cameras in the windows of a PlayWindow and keeps each window's state. The window's events
 * come back through a PlayWindowListener, which also calls the listeners set here. Methods that
 * return an int give 0 on success.
 */
public class PlayManager {

    /**
     * The view the windows are drawn in; it is set by init and is null before that.
     */
    private PlayWindow mPlayWindow;
    private PlayWindowListener mWindowListener;
    private ITalkListener mTalkListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One entry per window index, grown by win() and never shrunk, so a window's position in the
     * list is its index.
     */
    private final List<Win> mWins = new ArrayList<>();

    /** One window: its camera, its player and its flags. */
    private static class Win {
        WindowChannelInfo info;
        PlayerStandIn player;
        /**
         * The last state passed to show(); stop() and stopAll read it, and page changes redraw
         * from it.
         */
        int state = PlayWindow.STATE_EMPTY;
        boolean played;
        boolean playing;
        boolean recording;
        boolean talking;
        boolean audio;
        /**
         * A wish to turn audio on; halt leaves it set and openAudio clears it.
         */
        boolean needAudio;
        boolean ptz;
        boolean resume;
        /**
         * Set by stopAll(true) so that replay() knows which windows to restart.
         */
        boolean replay;
    }

    /** Lays out rows x cols windows a page. */
    public void init(Context context, int rows, int cols, PlayWindow playWindow) {
        // Must run before any other call, because the window listener used by every player and
        // setter is created here.
        mPlayWindow = playWindow;
        mWindowListener = new PlayWindowListener(this);
        playWindow.init(rows, cols, mWindowListener);
    }

    public void uninit() {
        // Halts each window made so far but keeps its camera and shown state; the talk listener is
        // dropped.
        for (int i = 0; i < mWins.size(); i++) {
            halt(i);
        }
        mWindowListener.reSetAllState();
        mWindowListener.uninit();
        mTalkListener = null;
    }

    public void setOnTalkListener(ITalkListener listener) {
        mTalkListener = listener;
    }

    /**
     * A stream that has not played within the video time-out is given up: after eStatusTimeOut
     * the listener also gets ePlayFailed.
     */
    public void setOnMediaPlayListener(final IMediaPlayListener listener) {
        // Wraps the caller's listener so that a time-out also puts the window into the error state
        // before the extra ePlayFailed reaches the caller.
        mWindowListener.setOnMediaPlayListener(new IMediaPlayListener() {
            @Override
            public void onPlayeStatusCallback(int winIndex, PlayStatusType type) {
                listener.onPlayeStatusCallback(winIndex, type);
                if (type == PlayStatusType.eStatusTimeOut) {
                    // The window is halted and marked as errored before the caller hears of the
                    // failure, so a caller that checks the window's state then sees the error.
                    showPlayStop(winIndex, PlayStatusType.ePlayFailed);
                    listener.onPlayeStatusCallback(winIndex, PlayStatusType.ePlayFailed);
                }
            }

            @Override
            public void onFileTime(int winIndex, long startTime, long endTime) {
                listener.onFileTime(winIndex, startTime, endTime);
            }

            @Override
            public void onPlayTime(int winIndex, long time) {
                listener.onPlayTime(winIndex, time);
            }

            @Override
            public void onPlayerTimeAndStamp(int winIndex, long timeStamp) {
                listener.onPlayerTimeAndStamp(winIndex, timeStamp);
            }
        });
    }

    public void setOnPTZListener(IPTZListener listener) {
        mWindowListener.setOnPTZListener(listener);
    }

    public void setOnOperationListener(IOperationListener listener) {
        mWindowListener.setOnOperationListener(listener);
    }

    /** Seconds a requested stream may take before it counts as timed out. */
    public void setVideoTimeOut(int seconds) {
        mWindowListener.setVideoTimeOut(seconds);
    }

    private Win win(int index) {
        // Makes sure the view has the window, then appends empty windows until the index exists.
        // For example, index 2 on an empty list creates windows 0, 1 and 2, and each player is
        // given its own index.
        mPlayWindow.ensureWindow(index);
        while (mWins.size() <= index) {
            Win win = new Win();
            win.player = new PlayerStandIn(mWins.size(), mWindowListener);
            mWins.add(win);
        }
        return mWins.get(index);
    }

    /** Plays the cameras in windows 0, 1, ... */
    public void playBatch(List<Camera> cameras) {
        // Camera i goes to window i; windows past the end of the list are left as they are.
        for (int i = 0; i < cameras.size(); i++) {
            playSingle(i, cameras.get(i));
        }
    }

    public int playSingle(int index, Camera camera) {
        // The old stream is halted before its camera is replaced; the return value is the one
        // play() gives.
        halt(index);
        win(index).info = new WindowChannelInfo(camera);
        return play(index);
    }

    /** Plays the window's camera again; -1 when it has none. */
    public int play(int index) {
        Win win = win(index);
        if (win.info == null) {
            return -1;
        }
        // Returns 0 once the player is asked to play, not when the stream starts.
        halt(index);
        // A manual play cancels any pending replay() restart of this window.
        win.replay = false;
        win.player.play(win.info.getCameraParam());
        return 0;
    }

    /** Plays again the windows that stopAll(true) stopped. */
    public void replay() {
        for (int i = 0; i < mWins.size(); i++) {
            if (mWins.get(i).replay) {
                // Cleared before play(), which also clears it, so each stopAll(true) restarts a
                // window only once.
                mWins.get(i).replay = false;
                play(i);
            }
        }
    }

    /** Stops the window and keeps its camera; a failed window keeps offering its replay image. */
    public void stop(int index) {
        halt(index);
        Win win = win(index);
        // A window with no camera goes empty. One with a camera shows stopped unless it is in
        // error, which is kept so that its replay image stays up.
        if (win.info == null) {
            show(index, PlayWindow.STATE_EMPTY);
        } else if (win.state != PlayWindow.STATE_ERROR) {
            show(index, PlayWindow.STATE_STOP);
        }
    }

    /** Stops every window that plays or waits for its stream; replay() restarts them if keep. */
    public void stopAll(boolean keep) {
        for (int i = 0; i < mWins.size(); i++) {
            Win win = mWins.get(i);
            // Windows that are already stopped, empty or in error are skipped, so replay() never
            // restarts them.
            if (win.state == PlayWindow.STATE_PREPLAY || win.state == PlayWindow.STATE_PLAYING) {
                stop(i);
                // Set after stop(), which leaves the flag alone, so the mark survives.
                win.replay = keep;
            }
        }
    }

    /** Stops the window and forgets its camera. */
    public void removeStop(int index) {
        // The camera is cleared first so that stop() shows the window as empty.
        win(index).info = null;
        stop(index);
    }

    /**
     * Stops the player and resets the window without touching its camera, shown state, audio wish
     * or replay mark.
     */
    private void halt(int index) {
        Win win = win(index);
        win.player.stop();
        mWindowListener.reSetState(index);
        // Clearing playing makes startRecord and openAudio return -1 until the window is marked as
        // playing again.
        win.played = win.playing = win.recording = win.talking = win.audio = false;
        // PTZ is turned off through setEnablePtz so the view leaves PTZ mode too; turning it off
        // is allowed while the window is not playing.
        if (win.ptz) {
            setEnablePtz(index, false);
        }
    }

    private void show(int index, int state) {
        // Every state change goes through here, which keeps the stored state and the view in step.
        win(index).state = state;
        mPlayWindow.showState(index, state);
    }

    public void showPlayRequest(int index) {
        show(index, PlayWindow.STATE_PREPLAY);
    }

    public void showStreamPlayed(int index) {
        // The player's frame is attached to the window before the window is shown as playing.
        mPlayWindow.setFrame(index, win(index).player.getFrame());
        show(index, PlayWindow.STATE_PLAYING);
    }

    /** A failure, abort or bad file stops the player and shows the replay image; an end stops. */
    public void showPlayStop(int index, IMediaPlayListener.PlayStatusType type) {
        // Error types halt the window and show the error state, an end goes through stop() and
        // shows stopped, and any other type changes nothing.
        if (type == IMediaPlayListener.PlayStatusType.ePlayFailed
                || type == IMediaPlayListener.PlayStatusType.eNetworkaAbort
                || type == IMediaPlayListener.PlayStatusType.eBadFile) {
            halt(index);
            show(index, PlayWindow.STATE_ERROR);
        } else if (type == IMediaPlayListener.PlayStatusType.ePlayEnd) {
            stop(index);
        }
    }

    /** Shows the cells of the new page as their windows stand. */
    public void showRanderCurPage(int newPage, int prePage, int count) {
        // Redraws from the stored states only those windows of the new page that exist. With 4
        // cells and newPage 1 that is windows 4 to 7, cut off at the number of windows made so
        // far.
        int cells = getPageCellNumber();
        for (int i = newPage * cells; i < Math.min((newPage + 1) * cells, mWins.size()); i++) {
            mPlayWindow.showState(i, mWins.get(i).state);
        }
    }

    public WindowChannelInfo getWindowChannelInfo(int index) {
        return win(index).info;
    }

    /** The stream type of the window's real-time camera, -1 for none. */
    public int getStreamType(int index) {
        WindowChannelInfo info = win(index).info;
        // Only a real-time camera has a stream type; any other camera, or no camera, gives -1.
        if (info == null || !(info.getCameraParam() instanceof DPSRTCamera)) {
            return -1;
        }
        return ((DPSRTCamera) info.getCameraParam()).getCameraParam().getStreamType();
    }

    public boolean isPlayed(int index) {
        return win(index).played;
    }

    public void setPlayed(int index, boolean played) {
        win(index).played = played;
    }

    public boolean isPlaying(int index) {
        return win(index).playing;
    }

    public void setPlaying(int index, boolean playing) {
        win(index).playing = playing;
    }

    /** Records the stream to recordPath[0] and a picture to recordPath[1]. */
    public int startRecord(int index, String[] recordPath, int type) {
        Win win = win(index);
        // Recording needs a playing window, and a second recording is refused with -1.
        if (!win.playing || win.recording) {
            return -1;
        }
        // recordPath must hold at least two entries.
        int result = win.player.startRecord(recordPath[0], recordPath[1]);
        // The window is marked as recording only when the player returned 0.
        win.recording = result == 0;
        return result;
    }

    public int stopRecord(int index) {
        Win win = win(index);
        if (!win.recording) {
            return -1;
        }
        // Cleared before the player is asked, so a stop that fails still leaves the window marked
        // as not recording.
        win.recording = false;
        return win.player.stopRecord();
    }

    public boolean isRecording(int index) {
        return win(index).recording;
    }

    public boolean hasRecording() {
        for (Win win : mWins) {
            if (win.recording) {
                return true;
            }
        }
        return false;
    }

    /** Writes the window's picture as a JPEG to path; the flag is not used by this player. */
    public int snapShot(int index, String path, boolean flag) {
        // Returns the player's result; this method does not check whether the window is playing.
        return win(index).player.snapShot(path);
    }

    /** Asks the platform for a talk with the target's device; the result goes to the talk listener. */
    public int startTalk(final int index, DPSTalkTarget target) {
        // The talk is read on the calling thread, and the platform request runs on a new thread so
        // the caller is not held up.
        final DpsTalk talk = target.getTalk();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean granted;
                try {
                    DataAdapteeImpl.getInstance().requestTalk(talk.getDpHandle(), talk.getCameraID());
                    granted = true;
                } catch (BusinessException e) {
                    granted = false;
                }
                final boolean success = granted;
                // The flag update and the listener call are posted to the main looper.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The window may not exist yet, because this path does not create it; the
                        // listener is told either way.
                        if (index < mWins.size()) {
                            // Talking is set only if the request succeeded and the window is still
                            // playing at that moment.
                            mWins.get(index).talking = success && mWins.get(index).playing;
                        }
                        if (mTalkListener != null) {
                            mTalkListener.onTalkResult(index, success
                                    ? ITalkListener.TalkResultType.eTalkSuccess : ITalkListener.TalkResultType.eTalkFailed);
                        }
                    }
                });
            }
        }).start();
        // 0 means the request was started, not that it was granted.
        return 0;
    }

    public int stopTalk(int index) {
        Win win = win(index);
        // Only the flag is cleared here; -1 when no talk was on.
        if (!win.talking) {
            return -1;
        }
        win.talking = false;
        return 0;
    }

    public boolean isTalking(int index) {
        return win(index).talking;
    }

    public boolean hasTalking() {
        for (Win win : mWins) {
            if (win.talking) {
                return true;
            }
        }
        return false;
    }

    public int openAudio(int index) {
        Win win = win(index);
        // Audio needs a playing window. Only the flags change here, and the pending wish is
        // cleared.
        if (!win.playing) {
            return -1;
        }
        win.audio = true;
        win.needAudio = false;
        return 0;
    }

    public int closeAudio(int index) {
        Win win = win(index);
        // -1 when audio is already off.
        if (!win.audio) {
            return -1;
        }
        win.audio = false;
        return 0;
    }

    public boolean isOpenAudio(int index) {
        return win(index).audio;
    }

    public boolean isNeedOpenAudio(int index) {
        return win(index).needAudio;
    }

    public void setNeedOpenAudio(int index, boolean need) {
        win(index).needAudio = need;
    }

    /** PTZ can be turned on only while the window plays. */
    public int setEnablePtz(int index, boolean enable) {
        Win win = win(index);
        // Turning PTZ on needs a playing window, but turning it off always succeeds, which halt
        // relies on.
        if (enable && !win.playing) {
            return -1;
        }
        win.ptz = enable;
        mPlayWindow.setEnablePTZ(index, enable);
        return 0;
    }

    public boolean isOpenPtz(int index) {
        return win(index).ptz;
    }

    public boolean isResumeFlag(int index) {
        return win(index).resume;
    }

    public void setResumeFlag(int index, boolean resume) {
        win(index).resume = resume;
    }

    public void setEnableElectronZoom(int index, boolean enable) {
        // Called for its side effect of creating the window.
        win(index);
        mPlayWindow.setEnableEPTZ(index, enable);
    }

    public void maximizeWindow(int index) {
        win(index);
        mPlayWindow.maximize(index);
    }

    public void resumeWindow(int index) {
        // Unlike maximizeWindow, this does not create the window first.
        mPlayWindow.resume(index);
    }

    public boolean isWindowMax() {
        return mPlayWindow.isMaximized();
    }

    public int getPageCellNumber() {
        return mPlayWindow.getPageCellNumber();
    }

    public int getSelectedWindowIndex() {
        return mPlayWindow.getSelectedIndex();
    }
}
