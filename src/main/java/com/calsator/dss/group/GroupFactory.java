/*
 * Holds the loaded groups in memory: the root, each group by id, and each parent's children in the
 * order they were added. GroupHelper clears and refills it, while readers use the synchronized
 * getters.
 */
package com.calsator.dss.group;

import com.android.business.entity.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of the loaded organisation tree, with the user's group as root.
 */
public class GroupFactory {

    private static final GroupFactory INSTANCE = new GroupFactory();

    private GroupInfo mRootGroupInfo;
    private final Map<String, GroupInfo> mGroups = new HashMap<>();
    /**
     * Children lists keyed by parent id; the root is set on its own and is not listed here.
     */
    private final Map<String, List<GroupInfo>> mChildren = new HashMap<>();

    public static GroupFactory getInstance() {
        return INSTANCE;
    }

    public synchronized GroupInfo getRootGroupInfo() {
        return mRootGroupInfo;
    }

    public synchronized List<GroupInfo> getChildGroupInfos(String groupId) {
        List<GroupInfo> children = mChildren.get(groupId);
        // Returns a copy, empty for an unknown id, so callers can walk it while the tree reloads.
        return children == null ? new ArrayList<GroupInfo>() : new ArrayList<>(children);
    }

    synchronized void clear() {
        mRootGroupInfo = null;
        mGroups.clear();
        mChildren.clear();
    }

    synchronized void setRootGroupInfo(GroupInfo groupInfo) {
        mRootGroupInfo = groupInfo;
    }

    /** Adds a group after its parent; children keep the order they are added in. */
    synchronized void addGroupInfo(GroupInfo groupInfo) {
        mGroups.put(groupInfo.getGroupId(), groupInfo);
        // A group whose parent id is null is listed under the null key.
        List<GroupInfo> siblings = mChildren.get(groupInfo.getParentId());
        if (siblings == null) {
            siblings = new ArrayList<>();
            mChildren.put(groupInfo.getParentId(), siblings);
        }
        siblings.add(groupInfo);
    }
}
