/*
 * The listener UpdateManager falls back to. onCheckSuccess returns false, so this listener never
 * opens a dialog or starts a download. A failed check is only logged, and the download address
 * comes from the info map's downloadUrl entry.
 */
package com.eldanor.update;

import android.util.Log;

import java.util.Map;

/**
 * An UpdateListener with plain defaults: no update offered, default dialog and downloader texts.
 */
public class SimpleUpdateListener implements UpdateListener {

    private static final String TAG = SimpleUpdateListener.class.getSimpleName();

    @Override
    public DialogInfo onConfigDialog(Map<String, Object> tag) {
        return new DialogInfo();
    }

    @Override
    public void onPositiveButtonClick(int which, Map<String, Object> tag) {
    }

    @Override
    public void onNegativeButtonClick(int which, Map<String, Object> tag) {
    }

    @Override
    public DownloaderInfo onConfigDownloader(Map<String, Object> tag) {
        return new DownloaderInfo();
    }

    @Override
    public boolean onCheckSuccess(long versionCode, String versionName, Map<String, Object> tag) {
        // Returning false tells UpdateManager to show no dialog, whatever the versions are.
        return false;
    }

    @Override
    public void onCheckFailure(int code) {
        Log.w(TAG, "update check failed: " + code);
    }

    @Override
    public String getDownloadUrl(Map<String, Object> tag) {
        Object url = tag.get("downloadUrl");
        // A missing key gives null, which download() treats as no address; any other value is used
        // in its string form.
        return url == null ? null : url.toString();
    }
}
