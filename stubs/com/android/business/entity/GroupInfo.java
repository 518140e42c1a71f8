/*
 * Replacement (stand-in) for the platform SDK's organisation group: one department of the tree,
 * with the ids of the channels directly in it.
 */
package com.android.business.entity;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends DataInfo {
    private String groupId;
    private String groupName;
    private String parentId;
    private boolean hasChild;
    private List<String> channelList = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<String> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<String> channelList) {
        this.channelList = channelList;
    }
}
