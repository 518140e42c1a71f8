/*
 * Shows stored favourite channels in a list by turning each ChannelBean into a new ChannelInfo and
 * handing them all to an inner GroupListAdapter, which builds every row view. setDataSet has to
 * run before the list draws so that both adapters hold the same count, with positions matching one
 * to one.
 */
package com.calsator.dss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.business.entity.ChannelInfo;
import com.calsator.dss.database.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the favourite channels; GroupListAdapter draws each row from the channel that the
 * favourite stands for.
 */
public class CollectChannelAdapter extends BaseAdapter {

    private GroupListAdapter mRows;
    private List<ChannelBean> mDataSet = new ArrayList<>();

    public CollectChannelAdapter(Context context) {
        mRows = new GroupListAdapter(context);
    }

    /**
     * A null list gives a count of zero and passes an empty channel list to the rows adapter. The
     * list is kept by reference, so later changes to it reach the rows only when this is called
     * again.
     */
    public void setDataSet(List<ChannelBean> data) {
        mDataSet = data;
        List<ChannelInfo> channels = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            channels.add(getItem(i).newChannelInfo());
        }
        mRows.setDataSet(channels);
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
        // Delegates to the rows adapter at the same position, which relies on setDataSet having
        // filled it in the same order.
        return mRows.getView(position, convertView, parent);
    }
}
