package com.calsator.dss.adapter;

import android.content.Context;

import com.android.business.entity.DataInfo;

/**
 * Adapter for a list of channels; GroupListAdapter draws each row: name, PTZ or normal icon, black
 * when online, gray otherwise.
 */
public class DeviceChannelAdapter extends GroupListAdapter {

    public DeviceChannelAdapter(Context context) {
        super(context);
    }

    @Override
    public DataInfo getItem(int position) {
        return (DataInfo) super.getItem(position);
    }
}
