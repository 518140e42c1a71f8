/*
 * Handles system DownloadManager broadcasts. When a download completes, it installs the APK cached
 * at a fixed download path, and when the download notification is tapped, it opens the system
 * downloads screen. It ignores any other action.
 */
package com.eldanor.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //下载完成
            installApk(context);
        } else if (TextUtils.equals(action, DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            //点击通知栏
            viewDownloads(context);
        }
    }

    /**
     * 跳转至下载管理页面
     */
    private void viewDownloads(Context context) {
        Intent viewDownloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // A receiver's context is not an activity, so a new task is required to start one from
        // here.
        viewDownloadsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(viewDownloadsIntent);
    }

    /**
     * 下载完成后,自动安装
     */
    public static void installApk(Context context) {
        // The download id is not checked, so any completed download leads to installing this one
        // temp.apk file.
        AppUtils.installApk(context, FileUtils.getCachePath(context) + "/download/temp.apk");
    }
}
