/*
 * Loads, in the background, the organisation tree of the department named by the stored user group
 * id. It fills GroupFactory, then loads channel details group by group into ChannelFactory and
 * device details into its own cache. startLoadGroup starts a thread that parses the tree, builds
 * the groups breadth first, posts LoadGroupCompleteEvent and then runs the queued per-group loads
 * in order. yieldRunnables lets a caller move a group to the front, and isRunnableComplete tells
 * when that group is done. A generation counter guards the shared state: a reset or a new load
 * bumps it, and older threads drop their results and stop.
 */
package com.calsator.dss.group;

import android.content.Context;
import android.text.TextUtils;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.adapter.DeviceWithChannelList;
import com.android.business.adapter.DeviceWithChannelListBean;
import com.android.business.dpsdk.entity.OrgTreeChannel;
import com.android.business.dpsdk.entity.OrgTreeDepartment;
import com.android.business.dpsdk.entity.OrgTreeDevice;
import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DeviceInfo;
import com.android.business.entity.GroupInfo;
import com.calsator.dss.base.DSSApplication;
import com.calsator.dss.event.LoadGroupCompleteEvent;
import com.calsator.dss.utils.LogUtil;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.thoughtworks.xstream.XStream;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's organisation tree on a thread of its own, fills GroupFactory, then loads each
 * group's channel details into ChannelFactory, one group at a time.
 */
public class GroupHelper {

    private static final String TAG = "GroupHelper";
    private static final GroupHelper INSTANCE = new GroupHelper();

    private Context mContext;
    /**
     * True until a load starts; setting it to true forces the next start to load again.
     */
    private boolean mIsFirstLoadGroup = true;
    /**
     * True only while the tree is fetched and built; the channel loads that follow do not count.
     */
    private boolean mIsLoading;
    /**
     * Volatile because it is read and written without the lock. It is set once the tree is built,
     * before any channel details arrive.
     */
    private volatile boolean mIsLoadGroupComplete;
    /** Bumped by each new load and each reset; a loader of an older generation stops. */
    private int mGeneration;
    /** Groups whose channel details are still to load, in the order they will load. */
    private final LinkedList<String> mQueue = new LinkedList<>();
    /** The runnables of the groups whose channel details are not loaded yet, by group id. */
    private final Map<String, Runnable> mPending = new HashMap<>();
    /**
     * Devices loaded so far, by uuid, shared by getDeviceWithChannelList and the group loads.
     */
    private final Map<String, DeviceInfo> mDevices = new HashMap<>();

    public static GroupHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        // The application context is kept so the helper does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public boolean isIsLoadGroupComplete() {
        return mIsLoadGroupComplete;
    }

    /**
     * Setting false lets the next startLoadGroup load again when no load is running.
     */
    public void setIsLoadGroupComplete(boolean isLoadGroupComplete) {
        mIsLoadGroupComplete = isLoadGroupComplete;
    }

    /** true starts a new session: a load still running is dropped and the next start loads anew. */
    public synchronized void setIsFirstLoadGroup(boolean isFirstLoadGroup) {
        mIsFirstLoadGroup = isFirstLoadGroup;
        if (isFirstLoadGroup) {
            // Bumping the generation makes a running loader drop its work and stop at its next
            // check.
            mGeneration++;
            mIsLoading = false;
            mQueue.clear();
            mPending.clear();
        }
    }

    /** Starts loading unless a load is running or done. */
    public synchronized void startLoadGroup() {
        // For example, after a finished load a second call returns at once, but after
        // setIsFirstLoadGroup(true) it loads again even while a load is running.
        if (!mIsFirstLoadGroup && (mIsLoading || mIsLoadGroupComplete)) {
            return;
        }
        mIsFirstLoadGroup = false;
        mIsLoading = true;
        mIsLoadGroupComplete = false;
        mQueue.clear();
        mPending.clear();
        // The new generation is fixed for this thread, so any later reset or start makes its work
        // stale.
        final int generation = ++mGeneration;
        // Falls back to the application object when setContext was never called.
        final Context context = mContext != null ? mContext : DSSApplication.getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loadGroup(context, generation)) {
                    // The event is posted before any channel details load, so at that point
                    // ChannelFactory is still empty.
                    EventBus.getDefault().post(new LoadGroupCompleteEvent());
                    runRunnables(generation);
                }
            }
        }, TAG).start();
    }

    /** Makes the group's channel loading the next one to run. */
    public synchronized void yieldRunnables(String groupId) {
        // Moves a group that is still waiting to the front, so [A, B, C] with C becomes [C, A, B].
        // A group already taken or never queued is left alone, and the load that is running is not
        // interrupted.
        if (mQueue.remove(groupId)) {
            mQueue.addFirst(groupId);
        }
    }

    /** True once the group's channels are loaded, or nothing is left to load for it. */
    public synchronized boolean isRunnableComplete(String groupId) {
        // Also true for unknown ids, for groups whose load failed, and for every group after a
        // reset clears the pending map.
        return !mPending.containsKey(groupId);
    }

    /** The channels grouped by their device, each device's channels by index. */
    public DeviceWithChannelList getDeviceWithChannelList(List<ChannelInfo> channelInfoList) {
        DeviceWithChannelList result = new DeviceWithChannelList();
        // A LinkedHashMap keeps devices in the order in which their first channel appears.
        Map<String, List<ChannelInfo>> byDevice = new LinkedHashMap<>();
        for (ChannelInfo channelInfo : channelInfoList) {
            List<ChannelInfo> list = byDevice.get(channelInfo.getDeviceUuid());
            if (list == null) {
                list = new ArrayList<>();
                byDevice.put(channelInfo.getDeviceUuid(), list);
            }
            list.add(channelInfo);
        }
        // Fetches the devices not cached yet, on the calling thread.
        loadDevices(new ArrayList<>(byDevice.keySet()));
        for (Map.Entry<String, List<ChannelInfo>> entry : byDevice.entrySet()) {
            DeviceInfo deviceInfo;
            synchronized (this) {
                deviceInfo = mDevices.get(entry.getKey());
            }
            // Channels whose device is unknown, including those with no device uuid, are left out
            // of the result.
            if (deviceInfo == null) {
                continue;
            }
            List<ChannelInfo> channels = entry.getValue();
            Collections.sort(channels, new Comparator<ChannelInfo>() {
                @Override
                public int compare(ChannelInfo lhs, ChannelInfo rhs) {
                    // Ascending index, so channels 3 and 1 of one device come out as 1, 3.
                    return lhs.getIndex() - rhs.getIndex();
                }
            });
            DeviceWithChannelListBean bean = new DeviceWithChannelListBean(deviceInfo);
            bean.getChannelList().addAll(channels);
            result.getDevWithChannelList().add(bean);
        }
        return result;
    }

    /**
     * Returns true only when this generation built the tree; on false no event is posted and no
     * channel loads run.
     */
    private boolean loadGroup(Context context, int generation) {
        OrgTreeDepartment tree;
        try {
            tree = parseTree(DataAdapteeImpl.getInstance().loadOrgTree());
        } catch (Exception e) {
            LogUtil.e(TAG, "load tree failed: " + e);
            // Only the current generation may clear the loading flag, so a stale failure cannot
            // mark a newer load as stopped.
            synchronized (this) {
                if (generation == mGeneration) {
                    mIsLoading = false;
                }
            }
            return false;
        }
        String userGroupId = PreferencesHelper.getInstance(context).getString("USER_GROUPID");
        // An empty stored id selects the whole tree, and an id that is not found falls back to the
        // whole tree too.
        OrgTreeDepartment root = findDepartment(tree, userGroupId);
        if (root == null) {
            root = tree;
        }
        synchronized (this) {
            // A reset or new load that came in during the fetch takes over, and this result is
            // dropped.
            if (generation != mGeneration) {
                return false;
            }
            // The old groups, channels and devices are cleared before the refill.
            GroupFactory.getInstance().clear();
            ChannelFactory.getInstance().clear();
            mDevices.clear();
            // The root gets no parent and is stored only as the root, not in the children map.
            GroupInfo rootInfo = newGroupInfo(root, null);
            GroupFactory.getInstance().setRootGroupInfo(rootInfo);
            // breadth first, so that the upper levels load first
            LinkedList<OrgTreeDepartment> departments = new LinkedList<>();
            LinkedList<GroupInfo> groupInfos = new LinkedList<>();
            departments.add(root);
            groupInfos.add(rootInfo);
            while (!departments.isEmpty()) {
                OrgTreeDepartment department = departments.removeFirst();
                GroupInfo groupInfo = groupInfos.removeFirst();
                // Queue order follows this walk, so a group's channel load runs after those of
                // every shallower group unless it is yielded.
                addRunnable(groupInfo.getGroupId(), department, generation);
                if (department.departmentList == null) {
                    continue;
                }
                List<OrgTreeDepartment> children = new ArrayList<>(department.departmentList);
                // Siblings are sorted by the department's own ordering before they are added and
                // queued.
                Collections.sort(children);
                for (OrgTreeDepartment child : children) {
                    GroupInfo childInfo = newGroupInfo(child, groupInfo.getGroupId());
                    GroupFactory.getInstance().addGroupInfo(childInfo);
                    departments.add(child);
                    groupInfos.add(childInfo);
                }
            }
            // The tree part is finished; channel details still follow on this thread.
            mIsLoading = false;
            mIsLoadGroupComplete = true;
        }
        return true;
    }

    private void addRunnable(String groupId, OrgTreeDepartment department, int generation) {
        List<String> channelIds = department.getChannelIdList();
        List<String> deviceIds = department.getDeviceIdList();
        // A department with no channel id list gets no load, so isRunnableComplete is true for it
        // at once.
        if (channelIds == null) {
            return;
        }
        mPending.put(groupId, new GroupRunnable(groupId, channelIds, deviceIds, generation));
        mQueue.add(groupId);
    }

    private void runRunnables(int generation) {
        while (true) {
            Runnable runnable;
            synchronized (this) {
                // Stops as soon as the generation changes or the queue is empty.
                if (generation != mGeneration || mQueue.isEmpty()) {
                    return;
                }
                runnable = mPending.get(mQueue.removeFirst());
            }
            // Runs outside the lock so that yieldRunnables and isRunnableComplete can act while a
            // group loads.
            runnable.run();
        }
    }

    /** Queries the devices not known yet. */
    private void loadDevices(List<String> deviceIds) {
        if (deviceIds == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        // Missing ids are picked under the lock, with null ids skipped; the query runs outside the
        // lock.
        synchronized (this) {
            for (String id : deviceIds) {
                if (id != null && !mDevices.containsKey(id)) {
                    missing.add(id);
                }
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        try {
            List<DeviceInfo> devices = DataAdapteeImpl.getInstance().queryDevices(missing);
            synchronized (this) {
                for (DeviceInfo deviceInfo : devices) {
                    mDevices.put(deviceInfo.getUuid(), deviceInfo);
                }
            }
        } catch (Exception e) {
            // On failure the devices stay uncached, so a later call asks for them again.
            LogUtil.e(TAG, "load devices failed: " + e);
        }
    }

    private static OrgTreeDepartment parseTree(String xml) {
        XStream xStream = new XStream();
        Class<?>[] types = {OrgTreeDepartment.class, OrgTreeDevice.class, OrgTreeChannel.class};
        xStream.processAnnotations(types);
        // XStream will build only these three types, and unknown elements are skipped instead of
        // failing the parse. A root of another type fails the cast, which loadGroup treats as a
        // load failure.
        xStream.allowTypes(types);
        xStream.ignoreUnknownElements();
        return (OrgTreeDepartment) xStream.fromXML(xml);
    }

    private static OrgTreeDepartment findDepartment(OrgTreeDepartment department, String coding) {
        // Pre-order depth-first search by coding. An empty coding matches the first department
        // reached, the tree root, and null means not found.
        if (TextUtils.isEmpty(coding) || coding.equals(department.coding)) {
            return department;
        }
        if (department.departmentList != null) {
            for (OrgTreeDepartment child : department.departmentList) {
                OrgTreeDepartment found = findDepartment(child, coding);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static GroupInfo newGroupInfo(OrgTreeDepartment department, String parentId) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupId(department.coding);
        groupInfo.setGroupName(department.name);
        groupInfo.setParentId(parentId);
        // A department has children only when its list is non-empty; a missing channel list
        // becomes an empty one so readers need no null check.
        groupInfo.setHasChild(department.departmentList != null && !department.departmentList.isEmpty());
        List<String> channelIds = department.getChannelIdList();
        groupInfo.setChannelList(channelIds == null ? new ArrayList<String>() : channelIds);
        return groupInfo;
    }

    /** Loads one group's channel and device details. */
    private class GroupRunnable implements Runnable {
        private final String groupId;
        private final List<String> channelIds;
        private final List<String> deviceIds;
        private final int generation;

        GroupRunnable(String groupId, List<String> channelIds, List<String> deviceIds, int generation) {
            this.groupId = groupId;
            this.channelIds = channelIds;
            this.deviceIds = deviceIds;
            this.generation = generation;
        }

        @Override
        public void run() {
            try {
                List<ChannelInfo> channels = DataAdapteeImpl.getInstance().queryChannels(channelIds);
                synchronized (GroupHelper.this) {
                    // Channels are stored only for the current generation, so a reset during the
                    // query discards them.
                    if (generation == mGeneration) {
                        for (ChannelInfo channelInfo : channels) {
                            ChannelFactory.getInstance().addChannelInfo(channelInfo);
                        }
                    }
                }
                // Devices load after channels; loadDevices logs its own failures, which do not
                // mark the group as failed.
                loadDevices(deviceIds);
            } catch (Exception e) {
                LogUtil.e(TAG, "load channels of " + groupId + " failed: " + e);
            } finally {
                // The group is marked done even on failure, so being complete does not mean its
                // channels arrived.
                synchronized (GroupHelper.this) {
                    if (generation == mGeneration) {
                        mPending.remove(groupId);
                    }
                }
            }
        }
    }
}
