/*
 * Replacement (stand-in) for the platform SDK's list of devices, each with its channels.
 */
package com.android.business.adapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceWithChannelList {
    private List<DeviceWithChannelListBean> devWithChannelList = new ArrayList<>();

    public List<DeviceWithChannelListBean> getDevWithChannelList() {
        return devWithChannelList;
    }
}
