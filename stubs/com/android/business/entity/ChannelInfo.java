/*
 * Replacement (stand-in) for the platform SDK's channel entity: one camera input of a device.
 */
package com.android.business.entity;

import java.io.Serializable;

public class ChannelInfo extends DataInfo {

    public enum ChannelState {
        Online, Offline
    }

    public enum CameraType {
        CameraNormal, CameraPtz
    }

    public enum PtzOperation {
        stop, up, down, left, right, leftUp, leftDown, rightUp, rightDown, zoomAdd, zoomReduce
    }

    /** The richest stream a channel offers: Main only, Main and Assist, or all three. */
    public enum ChannelStreamType {
        Main, Assist, Third;

        /** 1 to 3 for the streams offered, -1 when not known. */
        public static int getValue(ChannelStreamType type) {
            return type == null ? -1 : type.ordinal() + 1;
        }
    }

    public static class VideoInputInfo implements Serializable {
        private CameraType cameraType;

        public VideoInputInfo(CameraType cameraType) {
            this.cameraType = cameraType;
        }

        public CameraType getCameraType() {
            return cameraType;
        }
    }

    private String uuid;
    private String chnSncode;
    private String deviceUuid;
    private String name;
    private int index;
    private ChannelState state = ChannelState.Offline;
    private ChannelStreamType streamType;
    private VideoInputInfo videoInputInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChnSncode() {
        return chnSncode;
    }

    public void setChnSncode(String chnSncode) {
        this.chnSncode = chnSncode;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ChannelState getState() {
        return state;
    }

    public void setState(ChannelState state) {
        this.state = state;
    }

    public ChannelStreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(ChannelStreamType streamType) {
        this.streamType = streamType;
    }

    public VideoInputInfo getVideoInputInfo() {
        return videoInputInfo;
    }

    public void setVideoInputInfo(VideoInputInfo videoInputInfo) {
        this.videoInputInfo = videoInputInfo;
    }
}
