/*
 * Holds UpdateManager's settings, made through Builder and not changed afterwards; the one setting
 * is the download mode, which defaults to DOWNLOAD_IN_APPLICATION.
 */
package com.eldanor.update;

public class UpdateConfig {

    public enum DownloadMode {
        /** downloads with the system's DownloadManager; DownloadReceiver installs the apk */
        DOWNLOAD_IN_APPLICATION
    }

    private final DownloadMode downloadMode;

    private UpdateConfig(Builder builder) {
        downloadMode = builder.downloadMode;
    }

    public DownloadMode getDownloadMode() {
        return downloadMode;
    }

    public static class Builder {
        private DownloadMode downloadMode = DownloadMode.DOWNLOAD_IN_APPLICATION;

        /**
         * Accepts null, and then the positive button starts no download.
         */
        public Builder downloadMode(DownloadMode downloadMode) {
            this.downloadMode = downloadMode;
            return this;
        }

        public UpdateConfig build() {
            return new UpdateConfig(this);
        }
    }
}
