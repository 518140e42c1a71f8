/*
 * Callbacks that drive the update flow: configuring the dialog and the downloader, button clicks,
 * the check result and failure code, and supplying the download URL. Most of them receive a
 * caller-supplied tag map.
 */
package com.eldanor.update;

import java.util.Map;

public interface UpdateListener {
    /**
     * 配置弹框信息
     */
    DialogInfo onConfigDialog(Map<String, Object> tag);

    /**
     * 点击确认按钮
     */
    void onPositiveButtonClick(int which, Map<String, Object> tag);

    /**
     * 点击取消按钮
     */
    void onNegativeButtonClick(int which, Map<String, Object> tag);

    /**
     * 配置下载器信息
     */
    DownloaderInfo onConfigDownloader(Map<String, Object> tag);

    boolean onCheckSuccess(long timestamp, String strUpdateInfo, Map<String, Object> tag);

    void onCheckFailure(int code);

    String getDownloadUrl(Map<String, Object> tag);
}
