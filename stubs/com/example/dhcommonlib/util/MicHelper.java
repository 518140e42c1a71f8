/*
 * Replacement (stand-in) for the common library's microphone helper: whether the microphone can be
 * used, found by opening a short recording.
 */
package com.example.dhcommonlib.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicHelper {

    private MicHelper() {
    }

    /** True when a recording from the microphone can be created and started. */
    public static boolean isVoicePermission() {
        AudioRecord record = null;
        try {
            int sampleRate = 8000;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                bufferSize = 2 * sampleRate / 10;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
