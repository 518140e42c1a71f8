/*
 * Replacement (stand-in) for the platform SDK's pairing of a device with some of its channels.
 */
package com.android.business.adapter;

import com.android.business.entity.DataInfo;
import com.android.business.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceWithChannelListBean {
    private DeviceInfo deviceInfo;
    private List<DataInfo> channelList = new ArrayList<>();

    public DeviceWithChannelListBean(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public List<DataInfo> getChannelList() {
        return channelList;
    }
}
