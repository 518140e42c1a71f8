/*
 * Replacement for the player API's camera of a platform channel's real-time stream.
 */
package com.mm.Api;

public class DPSRTCamera extends Camera {
    private final DPSRTCameraParam param;

    public DPSRTCamera(DPSRTCameraParam param) {
        this.param = param;
    }

    public DPSRTCameraParam getCameraParam() {
        return param;
    }
}
