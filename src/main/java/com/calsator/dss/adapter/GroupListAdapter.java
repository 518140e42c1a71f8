/*
 * This adapter fills a ListView from one untyped list that mixes GroupInfo and ChannelInfo items,
 * using a single row layout with an icon and a label. getView picks the rendering by each item's
 * runtime class. Group rows get a fixed icon and black text. Channel rows choose the icon by
 * camera type and show online state through the icon's selected flag and the text colour. The row
 * at mSelectedPosition gets a highlight background. None of the setters calls
 * notifyDataSetChanged, so the list refreshes only when the caller does.
 */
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
import com.android.business.entity.GroupInfo;
import com.calsator.dss.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds GroupInfo and ChannelInfo objects. Items of any other type leave the row as it was
     * inflated or recycled.
     */
    private List mDataSet = new ArrayList();
    /**
     * -1 highlights nothing, because positions start at 0.
     */
    private int mSelectedPosition = -1; // 是否选中

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    public void setDataSet(List data) {
        // Keeps the caller's list reference, so later addData calls modify that same list; null is
        // reported as zero rows.
        mDataSet = data;
    }

    public void addData(List data) {
        mDataSet.addAll(data);
    }

    @Override
    public int getCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet == null ? null : mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to reuse; the holder is cached in the tag so lookups
        // run once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_area_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object obj = getItem(position);
        if(obj instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) getItem(position);
            holder.area.setText(groupInfo.getGroupName());
            holder.imgArea.setImageResource(R.mipmap.device_area_list_normal);
            // a recycled channel row may have left its selected icon and gray text
            holder.imgArea.setSelected(false);
            holder.area.setTextColor(Color.BLACK);
            // The highlight background is set on every bind, so a recycled row never keeps another
            // position's highlight.
            if (position == mSelectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.font_full_screen));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.background_floating_material_light));
            }
        } else if(obj instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) getItem(position);
            if (channelInfo != null) {
                // PTZ cameras get their own icon; a channel without video input info falls back to
                // the normal icon.
                if (channelInfo.getVideoInputInfo() != null && channelInfo.getVideoInputInfo().getCameraType() == ChannelInfo.CameraType.CameraPtz) {
                    holder.imgArea.setImageResource(R.drawable.common_channel_icon_ptz);
                } else {
                    holder.imgArea.setImageResource(R.drawable.common_channel_icon_normal);
                }
                // The selected flag is true only for online channels, and the text is black when
                // online and gray otherwise.
                holder.imgArea.setSelected(channelInfo.getState() == ChannelInfo.ChannelState.Online);

                if (channelInfo.getState() == ChannelInfo.ChannelState.Online) {
                    holder.area.setTextColor(Color.BLACK);
                } else {
                    holder.area.setTextColor(Color.GRAY);
                }
            }
            holder.area.setText(channelInfo.getName());
            // Same highlight rule as for group rows.
            if (position == mSelectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.font_full_screen));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.background_floating_material_light));
            }
        }
        return convertView;
    }

    /**
     * Caches the row's icon and label views for reuse.
     */
    class ViewHolder {
        private ImageView imgArea;
        private TextView area;

        public ViewHolder(View view) {
            imgArea = (ImageView) view.findViewById(R.id.img_area);
            area = (TextView) view.findViewById(R.id.device_area_text);
        }
    }
}
