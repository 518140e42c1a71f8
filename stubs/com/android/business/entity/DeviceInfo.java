/*
 * Replacement (stand-in) for the platform SDK's device entity.
 */
package com.android.business.entity;

public class DeviceInfo extends DataInfo {
    private String uuid;
    private String snCode;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
