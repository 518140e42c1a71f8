package com.calsator.dss.group;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel details loaded so far, by channel id. The objects are the SDK's, so a status query
 * refreshes them in place.
 */
public class ChannelFactory {

    private static final ChannelFactory INSTANCE = new ChannelFactory();

    private final Map<String, ChannelInfo> mChannels = new HashMap<>();

    public static ChannelFactory getInstance() {
        return INSTANCE;
    }

    /** Every loaded channel of the user's tree, in tree order. */
    public List<ChannelInfo> getAllChannelInfo() {
        GroupInfo root = GroupFactory.getInstance().getRootGroupInfo();
        return root == null ? new ArrayList<ChannelInfo>() : getAllChannelInfo(root);
    }

    /** The group's channels followed by those of its descendants. */
    public List<ChannelInfo> getAllChannelInfo(GroupInfo groupInfo) {
        List<ChannelInfo> result = getGroupChannelInfo(groupInfo);
        for (GroupInfo child : GroupFactory.getInstance().getChildGroupInfos(groupInfo.getGroupId())) {
            for (ChannelInfo channelInfo : getAllChannelInfo(child)) {
                if (!result.contains(channelInfo)) {
                    result.add(channelInfo);
                }
            }
        }
        return result;
    }

    /** The channels directly in the group. */
    public synchronized List<ChannelInfo> getGroupChannelInfo(GroupInfo groupInfo) {
        List<ChannelInfo> result = new ArrayList<>();
        if (groupInfo.getChannelList() == null) {
            return result;
        }
        for (String channelId : groupInfo.getChannelList()) {
            ChannelInfo channelInfo = mChannels.get(channelId);
            if (channelInfo != null && !result.contains(channelInfo)) {
                result.add(channelInfo);
            }
        }
        return result;
    }

    synchronized void clear() {
        mChannels.clear();
    }

    synchronized void addChannelInfo(ChannelInfo channelInfo) {
        mChannels.put(channelInfo.getChnSncode(), channelInfo);
    }
}
