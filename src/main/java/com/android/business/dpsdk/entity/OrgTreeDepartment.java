/*
 * Department node of an organization tree, read from XML by XStream: the attributes of a
 * Department element fill the string and int fields, and repeated child elements are collected
 * into the three lists, so departments nest inside departments. The two id getters sort the device
 * or channel list in place by each item's sort value and return the ids in that order. Departments
 * order themselves by their own sort value through compareTo.
 */
package com.android.business.dpsdk.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@XStreamAlias("Department")
public class OrgTreeDepartment implements Comparable<OrgTreeDepartment> {
    @XStreamAsAttribute
    public String coding;
    @XStreamAsAttribute
    public String name;
    @XStreamAsAttribute
    public String orgType;
    @XStreamAsAttribute
    public int sort;
    @XStreamAsAttribute
    public int depsort;
    @XStreamAsAttribute
    public String memo;
    @XStreamAsAttribute
    public String sn;
    @XStreamAsAttribute
    public String gpsXStr;
    @XStreamAsAttribute
    public String gpsYStr;
    @XStreamAsAttribute
    public String modifytime;
    /**
     * Implicit collections take child elements with no wrapper element; when none are present the
     * list stays null, which the getters check for.
     */
    @XStreamImplicit
    public List<OrgTreeDepartment> departmentList;
    @XStreamImplicit
    public List<OrgTreeChannel> channelList;
    @XStreamImplicit
    public List<OrgTreeDevice> deviceList;

    /**
     * 获取关联的设备ID列表(排序)
     *
     * @return 设备id列表
     */
    public List<String> getDeviceIdList() {
        // Returns null rather than an empty list when there are no devices; the sort reorders
        // deviceList itself, so the stored list stays sorted afterwards.
        if (deviceList != null && deviceList.size() != 0) {
            Collections.sort(deviceList, new DeviceSortComparator());
            List<String> idList = new ArrayList<String>();
            for (OrgTreeDevice data : deviceList) {
                idList.add(data.id);
            }
            return idList;
        }
        return null;
    }

    /**
     * 获取关联的通道ID列表(排序)
     *
     * @return 通道id列表
     */
    public List<String> getChannelIdList() {
        if (channelList != null && channelList.size() != 0) {
            Collections.sort(channelList, new ChannelSortComparator());
            List<String> idList = new ArrayList<String>();
            for (OrgTreeChannel data : channelList) {
                idList.add(data.id);
            }
            return idList;
        }
        return null;
    }

    /**
     * Orders ascending by sort; for example, sort values 5, 2, 9 come out as 2, 5, 9.
     */
    class DeviceSortComparator implements Comparator<OrgTreeDevice> {
        @Override
        public int compare(OrgTreeDevice lhs, OrgTreeDevice rhs) {
            return new Integer(lhs.sort).compareTo(new Integer(rhs.sort));
        }
    }

    class ChannelSortComparator implements Comparator<OrgTreeChannel> {
        @Override
        public int compare(OrgTreeChannel lhs, OrgTreeChannel rhs) {
            return new Integer(lhs.sort).compareTo(new Integer(rhs.sort));
        }
    }

    @Override
    public int compareTo(OrgTreeDepartment another) {
        // A null argument gives -1, so this department sorts before null.
        if (another == null) {
            return -1;
        }
        // Ascending by sort: 3 against 5 gives -2, so 3 comes first.
        return this.sort - another.sort;
    }
}
