/*
 * Replacement for the talk library's platform talk parameters: the device to talk with, the SDK
 * session handle and the audio format.
 */
package com.mm.audiotalk.target;

public class DpsTalk {
    private String cameraID;
    private String dpHandle;
    private int talkType;
    private int transMode;
    private int sampleRate;
    private int sampleDepth;
    private int encodeType;

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public String getDpHandle() {
        return dpHandle;
    }

    public void setDpHandle(String dpHandle) {
        this.dpHandle = dpHandle;
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }
}
