package com.calsator.dss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsator.dss.database.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the favourite channels, in the rows of DeviceChannelAdapter.
 */
public class CollectChannelAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelBean> mDataSet = new ArrayList<>();

    public CollectChannelAdapter(Context context) {
        this.context = context;
    }

    public void setDataSet(List<ChannelBean> data) {
        mDataSet = data;
    }

    @Override
    public int getCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public ChannelBean getItem(int position) {
        return mDataSet == null ? null : mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DeviceChannelAdapter.getChannelView(context, convertView, getItem(position).newChannelInfo(), false);
    }
}
