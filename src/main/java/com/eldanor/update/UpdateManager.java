/*
 * Checks for an app update and, if the listener accepts it, offers it in a dialog and downloads
 * the apk. check() starts CheckTask, which fetches a JSON object off the main thread and hands it,
 * with a failure code, to onChecked on the main thread. onChecked reads the installed version and
 * asks the listener whether to show the dialog, and the positive button leads to download(), which
 * queues the file with the system DownloadManager. The listener supplies texts, decisions and the
 * address at each step.
 */
package com.eldanor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calsator.dss.view.GsonSingle;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();
    /** the address could not be read */
    public static final int CODE_NETWORK_ERROR = -1;
    /** the answer was no update information */
    public static final int CODE_PARSE_ERROR = -2;

    private final Activity mActivity;
    private final UpdateConfig mConfig;
    private final UpdateListener mListener;

    private UpdateManager(Builder builder) {
        mActivity = builder.activity;
        // A missing config or listener is replaced by a default; with SimpleUpdateListener the
        // check still runs but nothing is offered.
        mConfig = builder.config != null ? builder.config : new UpdateConfig.Builder().build();
        mListener = builder.listener != null ? builder.listener : new SimpleUpdateListener();
    }

    /**
     * Reads the update information (a JSON object) from url off the main thread; the listener
     * gets it on the main thread.
     */
    public void check(String url) {
        new CheckTask(this).execute(url);
    }

    /**
     * A null info means the task failed, and failureCode says why: an HTTP status other than 200
     * (for example 404), CODE_NETWORK_ERROR or CODE_PARSE_ERROR.
     */
    private void onChecked(Map<String, Object> info, int failureCode) {
        if (info == null) {
            mListener.onCheckFailure(failureCode);
            return;
        }
        // If the package is not found, the listener gets versionCode 0 and versionName null.
        long versionCode = 0;
        String versionName = null;
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // From API 28 the long version code is read; older releases only have the int field.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        // The task may finish after the user has left, so a finishing or destroyed activity gets
        // no dialog even when the listener wants one.
        if (mListener.onCheckSuccess(versionCode, versionName, info)
                && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            showDialog(info);
        }
    }

    private void showDialog(final Map<String, Object> info) {
        DialogInfo dialogInfo = mListener.onConfigDialog(info);
        new AlertDialog.Builder(mActivity)
                .setTitle(dialogInfo.title)
                .setMessage(dialogInfo.message)
                .setPositiveButton(dialogInfo.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onPositiveButtonClick(which, info);
                        // The listener is told first, then the download is queued; the dialog
                        // closes by itself after a button click.
                        if (mConfig.getDownloadMode() == UpdateConfig.DownloadMode.DOWNLOAD_IN_APPLICATION) {
                            download(info);
                        }
                    }
                })
                .setNegativeButton(dialogInfo.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onNegativeButtonClick(which, info);
                    }
                })
                .show();
    }

    private void download(Map<String, Object> info) {
        String url = mListener.getDownloadUrl(info);
        // An empty or null address ends the flow with a log line only; the listener is not told.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "no download url");
            return;
        }
        Context context = mActivity.getApplicationContext();
        // DownloadReceiver installs this file when the download completes
        File file = new File(FileUtils.getCachePath(context) + "/download/temp.apk");
        // Every download uses the same path, so an earlier apk is removed first; a failed delete
        // or mkdirs is only logged, and the request is still queued.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        DownloaderInfo downloaderInfo = mListener.onConfigDownloader(info);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(downloaderInfo.title);
        request.setDescription(downloaderInfo.description);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id that enqueue returns is not kept, so nothing here follows the download after this
        // point.
        manager.enqueue(request);
    }

    /**
     * A static nested class, so it reaches the manager only through mManager. mFailureCode is
     * written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private static class CheckTask extends AsyncTask<String, Void, Map<String, Object>> {
        private final UpdateManager mManager;
        private int mFailureCode;

        CheckTask(UpdateManager manager) {
            mManager = manager;
        }

        @Override
        protected Map<String, Object> doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                // Only the first address is used; the connect and read timeouts are 10 s each.
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                // Any status other than 200 is passed on as the failure code itself.
                if (code != HttpURLConnection.HTTP_OK) {
                    mFailureCode = code;
                    return null;
                }
                try (InputStream in = connection.getInputStream();
                     Reader reader = new InputStreamReader(in, "UTF-8")) {
                    // The whole body is parsed as one JSON object into a map; a body that parses
                    // to null counts as a parse error.
                    Map<String, Object> info = GsonSingle.getGsonInstance().fromJson(reader, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (info == null) {
                        mFailureCode = CODE_PARSE_ERROR;
                    }
                    return info;
                }
            } catch (JsonParseException e) {
                Log.w(TAG, "bad update information", e);
                mFailureCode = CODE_PARSE_ERROR;
                return null;
            } catch (Exception e) {
                Log.w(TAG, "update check failed", e);
                mFailureCode = CODE_NETWORK_ERROR;
                return null;
            } finally {
                // Runs on every path, the early returns included.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> info) {
            // Runs on the main thread, so listener callbacks and the dialog start there.
            mManager.onChecked(info, mFailureCode);
        }
    }

    /**
     * The activity is required; config and listener may be left unset.
     */
    public static class Builder {
        private final Activity activity;
        private UpdateConfig config;
        private UpdateListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUpdateConfig(UpdateConfig config) {
            this.config = config;
            return this;
        }

        public Builder setUpdateListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
