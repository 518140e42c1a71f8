/*
 * Replacement (stand-in) for the platform SDK's data interface: the calls the app makes on the
 * platform. DataAdapteeImpl does them against the platform server.
 */
package com.android.business.adapter;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DeviceInfo;
import com.android.business.entity.UserInfo;
import com.android.business.exception.BusinessException;

import java.util.List;

public interface DataAdapterInterface {

    void createDataAdapter(String className) throws BusinessException;

    /** Keeps the platform's address for every later call. */
    void initServer(String ip, int port) throws BusinessException;

    UserInfo login(String userName, String password, String clientType, String identifyCode, int loginType) throws BusinessException;

    void logout() throws BusinessException;

    /** Brings the current states of the device's first channelCount channels into the ChannelInfo objects handed out. */
    boolean queryChannelStatus(String deviceSnCode, int channelCount) throws BusinessException;

    /** The session handle of the logged-in user. */
    int getDPSDKEntityHandle() throws BusinessException;

    boolean operatePTZ(ChannelInfo.PtzOperation operation, String channelId, int step, boolean isStop) throws BusinessException;

    /** The logged-in user's organisation tree, as Department/Device/Channel XML. */
    String loadOrgTree() throws BusinessException;

    /** Details of the given channels; the same objects are kept for queryChannelStatus. */
    List<ChannelInfo> queryChannels(List<String> channelIds) throws BusinessException;

    /** Details of the given devices. */
    List<DeviceInfo> queryDevices(List<String> deviceIds) throws BusinessException;
}
