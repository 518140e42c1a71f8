/*
 * STAND-IN for the player SDK's window player (no decoder, no renderer). For a DPSRTCamera it
 * opens the channel's live stream from the platform server stand-in through the SDK session the
 * camera names (DataAdapteeImpl.openRealStream) on a thread of its own, and reports to the window's
 * listener on the main thread: onStreamStartRequest, then onStreamPlayed once the first bytes came,
 * or onPlayerResult with RESULT_PLAY_FAILED when refused. The thread goes on reading while the play
 * is current; when the stream fails or ends (server gone) it reports onNetworkDisconnected. The
 * picture is one colour taken from the stream's first bytes. Snapshots write it as a JPEG; a
 * recording writes the first bytes, then the stream's bytes as they come until stopRecord, and a
 * picture.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PlayerStandIn {
    /** Result code of a refused play (STATUS_ePlayFailed of the player's status codes). */
    public static final int RESULT_PLAY_FAILED = 4;
    /** How many of the stream's first bytes make the picture (every stream sends at least 1 KB at once). */
    private static final int FIRST_BYTES = 1024;

    private final int mWindow;
    private final IWindowListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    // Bumped by every play and stop, so that an older play's thread drops its stream and reports nothing
    private volatile int mGeneration;
    // The stream's first bytes and picture, set on the main thread once the stream played
    private byte[] mFirst;
    private Bitmap mFrame;
    // Written by the reading thread, opened and closed on the main thread: guarded by mRecordLock
    private final Object mRecordLock = new Object();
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
                InputStream stream = open(camera);
                if (stream == null) {
                    postPlayFailed(generation);
                    return;
                }
                try {
                    read(generation, stream);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // the connection is dropped either way
                    }
                }
            }
        }, "player-" + mWindow).start();
    }

    /** The camera's stream, null when it is not a DPSRTCamera or the platform refused it. */
    private static InputStream open(Camera camera) {
        if (!(camera instanceof DPSRTCamera)) {
            return null;
        }
        DPSRTCameraParam param = ((DPSRTCamera) camera).getCameraParam();
        try {
            return DataAdapteeImpl.getInstance().openRealStream(param.getDpHandle(),
                    param.getCameraID(), param.getStreamType());
        } catch (BusinessException e) {
            return null;
        }
    }

    /** On the play's thread: the first bytes make the picture, the rest go to the recording. */
    private void read(final int generation, InputStream stream) {
        byte[] buffer = new byte[4096];
        int first = 0;
        try {
            int n;
            while (first < FIRST_BYTES && (n = stream.read(buffer, first, FIRST_BYTES - first)) > 0) {
                first += n;
            }
        } catch (IOException e) {
            first = 0;
        }
        if (first == 0) {
            // opened but nothing came: the play failed
            postPlayFailed(generation);
            return;
        }
        final byte[] firstBytes = Arrays.copyOf(buffer, first);
        post(generation, new Runnable() {
            @Override
            public void run() {
                mFirst = firstBytes;
                mFrame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                mFrame.eraseColor(0xFF000000 | Arrays.hashCode(firstBytes));
                mListener.onStreamPlayed(mWindow);
            }
        });
        try {
            int n;
            while ((n = stream.read(buffer)) >= 0 && generation == mGeneration) {
                record(generation, buffer, n);
            }
        } catch (IOException e) {
            // the connection dropped
        }
        // stop() leaves the stream to this thread: a stopped play ends here without a report
        post(generation, new Runnable() {
            @Override
            public void run() {
                mListener.onNetworkDisconnected(mWindow);
            }
        });
    }

    /** Runs the task on the main thread if the play is still current then. */
    private void post(final int generation, final Runnable task) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    task.run();
                }
            }
        });
    }

    private void postPlayFailed(int generation) {
        post(generation, new Runnable() {
            @Override
            public void run() {
                mListener.onPlayerResult(mWindow, RESULT_PLAY_FAILED, 0);
            }
        });
    }

    /** On the play's thread: appends the bytes to the recording, if one is open for this play. */
    private void record(int generation, byte[] bytes, int length) {
        synchronized (mRecordLock) {
            if (mRecord == null || generation != mGeneration) {
                return;
            }
            try {
                mRecord.write(bytes, 0, length);
            } catch (IOException e) {
                // the recording keeps what it has; stopRecord closes it
            }
        }
    }

    /** Drops the play: its thread closes the stream at its next bytes and reports nothing. */
    public void stop() {
        mGeneration++;
        stopRecord();
        mFirst = null;
        mFrame = null;
    }

    /** The picture being played, null when nothing plays. */
    public Bitmap getFrame() {
        return mFrame;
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

    /**
     * Writes the stream's first bytes, then its bytes as they come until stopRecord, to videoPath,
     * and the picture to picturePath.
     */
    public int startRecord(String videoPath, String picturePath) {
        synchronized (mRecordLock) {
            if (getFrame() == null || mRecord != null) {
                return -1;
            }
            try {
                mRecord = create(videoPath);
                mRecord.write(mFirst);
            } catch (IOException e) {
                stopRecord();
                return -1;
            }
        }
        if (snapShot(picturePath) != 0) {
            stopRecord();
            return -1;
        }
        return 0;
    }

    public int stopRecord() {
        synchronized (mRecordLock) {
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
