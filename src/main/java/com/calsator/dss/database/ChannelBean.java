/*
 * Stores one favourite channel as a row of the OrmLite channel table, keeping the ChannelInfo
 * fields needed to rebuild it later; the owner's name is a separate indexed column.
 */
package com.calsator.dss.database;

import com.android.business.entity.ChannelInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A favourite channel of a user, with what it takes to play it again.
 */
@DatabaseTable(tableName = "channel")
public class ChannelBean {

    /**
     * The channel code alone is the row key, so there is one row per channel code whatever the
     * userName.
     */
    @DatabaseField(id = true)
    private String chnSncode;
    @DatabaseField(index = true)
    private String userName;
    @DatabaseField
    private String name;
    @DatabaseField
    private ChannelInfo.ChannelState state;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private String deviceUuid;
    @DatabaseField
    private int index;
    @DatabaseField
    private ChannelInfo.ChannelStreamType streamType;
    @DatabaseField
    private ChannelInfo.CameraType cameraType;

    public ChannelBean() {
        // for OrmLite
    }

    public ChannelBean(String userName, ChannelInfo channelInfo) {
        this.userName = userName;
        chnSncode = channelInfo.getChnSncode();
        name = channelInfo.getName();
        state = channelInfo.getState();
        uuid = channelInfo.getUuid();
        deviceUuid = channelInfo.getDeviceUuid();
        index = channelInfo.getIndex();
        streamType = channelInfo.getStreamType();
        // cameraType stays null when the channel has no video input info.
        if (channelInfo.getVideoInputInfo() != null) {
            cameraType = channelInfo.getVideoInputInfo().getCameraType();
        }
    }

    public String getName() {
        return name;
    }

    public ChannelInfo.ChannelState getState() {
        return state;
    }

    /**
     * Builds a new ChannelInfo on each call. Video input info is attached only when a camera type
     * was saved, so a channel saved without it comes back without it.
     */
    public ChannelInfo newChannelInfo() {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChnSncode(chnSncode);
        channelInfo.setName(name);
        channelInfo.setState(state);
        channelInfo.setUuid(uuid);
        channelInfo.setDeviceUuid(deviceUuid);
        channelInfo.setIndex(index);
        channelInfo.setStreamType(streamType);
        if (cameraType != null) {
            channelInfo.setVideoInputInfo(new ChannelInfo.VideoInputInfo(cameraType));
        }
        return channelInfo;
    }
}
