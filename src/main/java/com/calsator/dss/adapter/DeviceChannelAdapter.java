package com.calsator.dss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DataInfo;
import com.calsator.dss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of channels: name, PTZ or normal icon, black when online, gray otherwise.
 */
public class DeviceChannelAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelInfo> mDataSet = new ArrayList<>();
    private int mSelectedPosition = -1;

    public DeviceChannelAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    public void setDataSet(List<ChannelInfo> data) {
        mDataSet = data;
    }

    @Override
    public int getCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public DataInfo getItem(int position) {
        return mDataSet == null ? null : mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getChannelView(context, convertView, mDataSet.get(position), position == mSelectedPosition);
    }

    /** A row of device_area_list_item showing the channel; shared with CollectChannelAdapter. */
    static View getChannelView(Context context, View convertView, ChannelInfo channelInfo, boolean selected) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_area_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (channelInfo.getVideoInputInfo() != null && channelInfo.getVideoInputInfo().getCameraType() == ChannelInfo.CameraType.CameraPtz) {
            holder.imgArea.setImageResource(R.drawable.common_channel_icon_ptz);
        } else {
            holder.imgArea.setImageResource(R.drawable.common_channel_icon_normal);
        }
        boolean online = channelInfo.getState() == ChannelInfo.ChannelState.Online;
        holder.imgArea.setSelected(online);
        holder.area.setTextColor(online ? Color.BLACK : Color.GRAY);
        holder.area.setText(channelInfo.getName());
        convertView.setBackgroundColor(context.getResources().getColor(selected
                ? R.color.font_full_screen : R.color.background_floating_material_light));
        return convertView;
    }

    static class ViewHolder {
        private ImageView imgArea;
        private TextView area;

        ViewHolder(View view) {
            imgArea = (ImageView) view.findViewById(R.id.img_area);
            area = (TextView) view.findViewById(R.id.device_area_text);
        }
    }
}
