/*
 * STAND-IN for the player SDK's window player (no decoder, no renderer). For a DPSRTCamera it
 * opens the channel's stream from the platform server stand-in through the SDK session the camera
 * names (DataAdapteeImpl.openRealStream), off the main thread, and reports to the window's
 * listener on the main thread: onStreamStartRequest, then onStreamPlayed, or onPlayerResult with
 * RESULT_PLAY_FAILED when refused. The picture is one colour taken from the stream's bytes.
 * Snapshots write it as a JPEG; a recording writes the stream's bytes and a picture.
 */
package com.mm.Api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.exception.BusinessException;
import com.calsator.dss.view.IWindowListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class PlayerStandIn {
    /** Result code of a refused play (STATUS_ePlayFailed of the player's status codes). */
    public static final int RESULT_PLAY_FAILED = 4;

    private final int mWindow;
    private final IWindowListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    // Bumped by every play and stop, so that the answer of an older play is dropped
    private volatile int mGeneration;
    private byte[] mStream;
    private Bitmap mFrame;
    private OutputStream mRecord;

    public PlayerStandIn(int window, IWindowListener listener) {
        mWindow = window;
        mListener = listener;
    }

    /** Called on the main thread. */
    public void play(final Camera camera) {
        stop();
        final int generation = ++mGeneration;
        mListener.onStreamStartRequest(mWindow);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] stream = null;
                if (camera instanceof DPSRTCamera) {
                    DPSRTCameraParam param = ((DPSRTCamera) camera).getCameraParam();
                    try {
                        stream = DataAdapteeImpl.getInstance().openRealStream(param.getDpHandle(),
                                param.getCameraID(), param.getStreamType());
                    } catch (BusinessException e) {
                        stream = null;
                    }
                }
                final byte[] result = stream;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (result == null) {
                            mListener.onPlayerResult(mWindow, RESULT_PLAY_FAILED, 0);
                            return;
                        }
                        mStream = result;
                        mFrame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                        mFrame.eraseColor(0xFF000000 | Arrays.hashCode(result));
                        mListener.onStreamPlayed(mWindow);
                    }
                });
            }
        }, "player-" + mWindow).start();
    }

    public void stop() {
        mGeneration++;
        stopRecord();
        mStream = null;
    }

    /** The picture being played, null when nothing plays. */
    public Bitmap getFrame() {
        return mStream == null ? null : mFrame;
    }

    /** 0 when the picture was written to path as a JPEG, -1 otherwise. */
    public int snapShot(String path) {
        if (getFrame() == null) {
            return -1;
        }
        try (OutputStream out = create(path)) {
            return mFrame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes the stream to videoPath until stopRecord, and the picture to picturePath. */
    public int startRecord(String videoPath, String picturePath) {
        if (getFrame() == null || mRecord != null) {
            return -1;
        }
        try {
            mRecord = create(videoPath);
            mRecord.write(mStream);
            mRecord.flush();
        } catch (IOException e) {
            stopRecord();
            return -1;
        }
        if (snapShot(picturePath) != 0) {
            stopRecord();
            return -1;
        }
        return 0;
    }

    public int stopRecord() {
        if (mRecord == null) {
            return -1;
        }
        try {
            mRecord.close();
        } catch (IOException e) {
            return -1;
        } finally {
            mRecord = null;
        }
        return 0;
    }

    private static OutputStream create(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(file);
    }
}
