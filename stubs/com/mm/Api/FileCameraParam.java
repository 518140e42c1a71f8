/*
 * Replacement for the player API's file camera parameters: the file's path.
 */
package com.mm.Api;

public class FileCameraParam {
    private final String filePath;

    public FileCameraParam(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
