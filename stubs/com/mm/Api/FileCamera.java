/*
 * Replacement for the player API's camera of a local video file. The player stand-in does not
 * serve it.
 */
package com.mm.Api;

public class FileCamera extends Camera {
    private final FileCameraParam param;

    public FileCamera(FileCameraParam param) {
        this.param = param;
    }

    public FileCameraParam getFileCameraParam() {
        return param;
    }
}
