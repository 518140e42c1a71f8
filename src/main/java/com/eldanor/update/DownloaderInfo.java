/*
 * Title and description text for the downloader; the no-argument constructor fills in default
 * update and "downloading" texts.
 */
package com.eldanor.update;

public class DownloaderInfo {

    public String title;
    public String description;

    public DownloaderInfo() {
        title = "监管一体化版本更新";
        description = "下载中...";
    }

    public DownloaderInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
