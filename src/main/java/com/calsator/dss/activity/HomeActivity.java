/*
 * Drives the home screen. Server address, ports and credentials come from the launching URI and
 * are saved to preferences. A login chain runs next: an HTTP trial login on the web port, a
 * phone-state permission request, then a data-adapter login. After that the organisation tree is
 * shown from its root, loading it through GroupHelper first if needed. Each group tap pushes the
 * group onto mGroupInfoList and the row index onto mSelectedPositionList, and AsyncTasks fetch
 * child groups or channels and swap the list adapter. Back navigation pops both stacks to restore
 * the previous level and highlight, and online channels open PlayOnlineActivity with the group
 * path.
 */
package com.calsator.dss.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.adapter.DataAdapterInterface;
import com.android.business.adapter.DeviceWithChannelList;
import com.android.business.adapter.DeviceWithChannelListBean;
import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DataInfo;
import com.android.business.entity.DeviceInfo;
import com.android.business.entity.GroupInfo;
import com.android.business.entity.LogicalInfo;
import com.android.business.entity.UserInfo;
import com.android.business.exception.BusinessException;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.calsator.dss.R;
import com.calsator.dss.adapter.DeviceChannelAdapter;
import com.calsator.dss.adapter.GroupListAdapter;
import com.calsator.dss.base.BaseActivity;
import com.calsator.dss.base.DSSApplication;
import com.calsator.dss.event.LoadGroupCompleteEvent;
import com.calsator.dss.group.ChannelFactory;
import com.calsator.dss.group.GroupFactory;
import com.calsator.dss.group.GroupHelper;
import com.calsator.dss.permission.SchPermission;
import com.calsator.dss.permission.callback.IPermissionCallback;
import com.calsator.dss.utils.Des;
import com.calsator.dss.utils.LogUtil;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {
    private static final String TAG=HomeActivity.class.getSimpleName();
    private static final int MILLS_COUNT = 2000;
    private long mLastMills;

    /**
     * Which adapter the list shows: GROUP_TYPE uses mGroupListAdapter, while CHANNEL_TYPE and
     * SEARCH_TYPE use mDeviceChannelAdapter. Item clicks and back presses branch on it.
     */
    private static final int GROUP_TYPE = 1;
    private static final int CHANNEL_TYPE=2;
    private static final int SEARCH_TYPE=3;
    private int mShowType=GROUP_TYPE;

    /**
     * Values of the "level" extra read in onNewIntent; each is the number of tapped-position
     * entries kept when jumping back up the tree.
     */
    protected static final int GROUP_LEVEL_1 = 1;
    protected static final int GROUP_LEVEL_2 = 2;
    protected static final int GROUP_LEVEL_3 = 3;
    /**
     * Path of groups from the root to the level being shown; the last element is the group whose
     * children GetChildAsyncTask lists. The root is added without a tap position, so this list is
     * normally one longer than mSelectedPositionList, and each forward tap or back step changes
     * both together.
     */
    private List<GroupInfo> mGroupInfoList = new ArrayList<>();

    private ListView mListView;
    private GroupListAdapter mGroupListAdapter;
    private DeviceChannelAdapter mDeviceChannelAdapter;
    private EditText mSearchEdt;
    private String mSearchStr;
    private ImageView mImgBack;
    /**
     * Depth in mGroupInfoList of the group whose children are listed, e.g. 0 for the root;
     * GetChildAsyncTask writes its position argument back here.
     */
    private int currentPosition = 0;
    /**
     * Leaf group whose channels GetDeviceListAsyncTask loads; getGroupDeviceList sets it before
     * starting the task.
     */
    private GroupInfo groupInfo=null;
    /**
     * Channels of the last loaded group, replaced on the background thread by the device-list
     * tasks; in search mode a non-empty list makes back return to this channel list.
     */
    private List<ChannelInfo> mChannelInfoList=new ArrayList<>();

    /**
     * Stack of tapped row indices, one per level descended; its top restores the highlight and
     * scroll position on back. Channel taps push and immediately pop their index, so only group
     * taps remain.
     */
    private List<Integer> mSelectedPositionList=new ArrayList<>();
    /**
     * Timestamps used by onTouchEvent to drop touches that arrive within 500 ms of the previous
     * one.
     */
    private long mCurrentTouchMillis;
    private long mLastTouchMills;
    /**
     * Row to highlight and scroll to when a group list is redrawn; -1 means none and is set on
     * every forward tap, so new levels start unhighlighted.
     */
    private int mSelectedPosition=-1;

    /**
     * Connection settings parsed from the intent URI; each stays null when there is no URI or the
     * parameter is absent. mWebPort is used only by checkUser.
     */
    private String mIp=null;
    private String mPort=null;
    private String mUserName=null;
    private String mPassword=null;
    private String mWebPort=null;

    private SchPermission mSchPermission;
    /**
     * 数据访问接口
     */
    private DataAdapterInterface mDataAdapterInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initView();
        initData();

    }

    private void initView() {
        mSearchEdt=(EditText) findViewById(R.id.search_et);
        mImgBack=(ImageView) findViewById(R.id.img_back);

        // Only the keyboard's search action is handled: the trimmed text, which may be empty, goes
        // to SearchActivity as "search_keyword". Returning false leaves other actions to default
        // handling.
        mSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener()  {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchStr=mSearchEdt.getText().toString().trim();
                    Intent intent=new Intent(HomeActivity.this, SearchActivity.class);
                    intent.putExtra("search_keyword", mSearchStr);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        mListView=(ListView) findViewById(R.id.deviceChannellist);

        mGroupListAdapter=new GroupListAdapter(this);

        mDeviceChannelAdapter=new DeviceChannelAdapter(this);

        mListView.setAdapter(mGroupListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap first pushes its row index and clears the pending highlight; group
                // taps keep the index as a new level, channel taps pop it again below.
                LogUtil.e(TAG,"position="+position);
                mSelectedPositionList.add(position);
                mSelectedPosition=-1;
                // In group mode, rows can be groups or channels, because
                // refreshChannelListJoinGroupData appends a group's own channels to the same
                // adapter.
                if(mShowType==GROUP_TYPE){
                    Object object=mGroupListAdapter.getItem(position);
                    if(object instanceof GroupInfo){
                        GroupInfo groupInfo=(GroupInfo)object;
                        mGroupInfoList.add(groupInfo);
                        //判断是否有子组织，如果有，获取子组织列表，否则获取设备通道列表
                        if(groupInfo.isHasChild()){
                            // New depth of the tapped group in mGroupInfoList, e.g. root at 0 and
                            // first tapped group at 1.
                            currentPosition=currentPosition+1;
                            getChildInfo(currentPosition);
                            //查询设备列表
                            if(groupInfo.getChannelList()!=null&&groupInfo.getChannelList().size()>0){
                                getGroupDeviceListJoinGroup(groupInfo);
                            }

                        }else{
                            getGroupDeviceList(groupInfo);
                        }
                    }else if(object instanceof ChannelInfo){
                        // A channel opens no new level, so the pushed index only sets the
                        // highlight on the played row and is then popped.
                        mGroupListAdapter.setSelectedPosition(mSelectedPositionList.get(mSelectedPositionList.size()-1));
                        mGroupListAdapter.notifyDataSetChanged();
                        mSelectedPositionList.remove(mSelectedPositionList.size()-1);
                        ChannelInfo channelInfo=(ChannelInfo)object;
                        // Only online channels play; a one-element channel list and the current
                        // group path are passed as Serializable extras.
                        if(channelInfo.getState()== ChannelInfo.ChannelState.Online){
                            List<ChannelInfo> channelInfoList=new ArrayList<>();
                            channelInfoList.add(channelInfo);
                            Intent intent=new Intent(HomeActivity.this,PlayOnlineActivity.class);
                            intent.putExtra("channel_info_list", (Serializable) channelInfoList);
                            intent.putExtra("group_info_list",(Serializable) mGroupInfoList);
                            startActivity(intent);
                        }else{
                            toast(R.string.device_channel_null);
                        }
                    }

                }else{
                    onClickDevice(position);
                }
            }
        });

        findViewById(R.id.img_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored password is cleared before returning to LoginActivity; ip, port
                // and user name stay in preferences.
                PreferencesHelper.getInstance(DSSApplication.getApplication()).set("password", null);
                Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        findViewById(R.id.img_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,CollectionActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Handles taps in channel or search mode. As with channel taps in group mode, the pushed index
     * becomes the highlight and is popped. Rows are plain ChannelInfo or LogicalInfo wrappers
     * whose data is a ChannelInfo.
     */
    private void onClickDevice(int position) {

        mDeviceChannelAdapter.setSelectedPosition(mSelectedPositionList.get(mSelectedPositionList.size() - 1));
        mDeviceChannelAdapter.notifyDataSetChanged();
        mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
        DataInfo object = mDeviceChannelAdapter.getItem(position);
        ChannelInfo channelInfo = null;
        if (object instanceof ChannelInfo) {
            channelInfo = (ChannelInfo) object;
        } else if (object instanceof LogicalInfo) {
            channelInfo = (ChannelInfo) ((LogicalInfo) object).getDataInfo();
        }

        if(channelInfo.getState()== ChannelInfo.ChannelState.Online) {
            List<ChannelInfo> channelInfoList = new ArrayList<>();
            channelInfoList.add(channelInfo);
            Intent intent = new Intent(HomeActivity.this, PlayOnlineActivity.class);
            intent.putExtra("channel_info_list", (Serializable) channelInfoList);
            intent.putExtra("group_info_list", (Serializable) mGroupInfoList);
            startActivity(intent);
        }else{
            toast(R.string.device_channel_null);
        }
    }

    /**
     * Dismisses the dialog that getChildInfo has just shown before showing one for the channel
     * task.
     */
    private void getGroupDeviceListJoinGroup(GroupInfo groupInfo) {
        dissmissProgressDialog();
        showProgressDialog();
        new GetDeviceListJoinGroupAsyncTask(groupInfo).execute();
    }

    /**
     * Filters every channel known to ChannelFactory with a case-sensitive substring match on its
     * name, e.g. "Gate" matches "Gate 2" but not "gate". Hits are shown in the device adapter
     * under SEARCH_TYPE, and empty input or no hits only show a toast.
     */
    private void doSearch() {
        mSearchStr=mSearchEdt.getText().toString().trim();
        if(TextUtils.isEmpty(mSearchStr)){
            toast("请输入搜索内容");
            return;
        }

        showProgressDialog();
        List<ChannelInfo> channelInfoList=ChannelFactory.getInstance().getAllChannelInfo();
        List<ChannelInfo> searchChannelInfoList=new ArrayList<>();
        for(ChannelInfo channelInfo:channelInfoList){
            if(channelInfo.getName().contains(mSearchStr)){
                searchChannelInfoList.add(channelInfo);
            }
        }
        dissmissProgressDialog();
        if(searchChannelInfoList.size()==0){
            toast("搜索无结果");
            return;
        }
        if(mDeviceChannelAdapter!=null){
            mShowType=SEARCH_TYPE;
            mListView.setAdapter(mDeviceChannelAdapter);
            mDeviceChannelAdapter.setDataSet(searchChannelInfoList);
            mDeviceChannelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the GroupHelper flags so the next HomeActivity loads the organisation tree
        // afresh, then logs out of the data adapter; a logout failure is only printed.
        GroupHelper.getInstance().setIsFirstLoadGroup(true);
        GroupHelper.getInstance().setIsLoadGroupComplete(false);
        try{
            mDataAdapterInterface.logout();
        }catch (BusinessException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initData() {

        mSchPermission=new SchPermission(this);

        /* 创建数据访问对象 */
        mDataAdapterInterface=DataAdapteeImpl.getInstance();

        GroupHelper.getInstance().setContext(this.getApplicationContext());

        // Settings come only from the query of the intent's data URI. Without a URI they stay null
        // and are still written to preferences; checkUser then throws while encoding the null user
        // name, returns 0, and the screen closes through checkUserFailed.
        Intent intent=getIntent();
        Uri uri=null;
        if(intent!=null){
            uri=intent.getData();
        }
        if(uri!=null){
            mIp=uri.getQueryParameter("ip");
            mPort=uri.getQueryParameter("port");
            mUserName=uri.getQueryParameter("username");
            mPassword=uri.getQueryParameter("password");
            mWebPort=uri.getQueryParameter("webPort");
        }
        LogUtil.i(TAG,"ip="+mIp);
        LogUtil.i(TAG,"port="+mPort);
        LogUtil.i(TAG,"webPort="+mWebPort);
        LogUtil.i(TAG,"userName="+mUserName);

        // Written before any check is made, so these values persist even when the login later
        // fails.
        PreferencesHelper.getInstance(getApplicationContext()).set("ip",mIp);
        PreferencesHelper.getInstance(getApplicationContext()).set("port",mPort);
        PreferencesHelper.getInstance(getApplicationContext()).set("userName",mUserName);
        PreferencesHelper.getInstance(getApplicationContext()).set("password",mPassword);

        // Login runs as a chain: CheckUserAsynTask must get HTTP 200, then the permission request,
        // login(), LoginAsynTask and finally getGroupList.
        showProgressDialog();
        new CheckUserAsynTask().execute();

    }



    /**
     * If GroupHelper has finished loading, the root is pushed and its children listed at once.
     * Otherwise loading starts, and onMessageEvent repeats the same two steps when
     * LoadGroupCompleteEvent arrives.
     */
    private void getGroupList() {

        if(GroupHelper.getInstance().isIsLoadGroupComplete()){
            //获取跟Group
            mGroupInfoList.add(GroupFactory.getInstance().getRootGroupInfo());
            getChildInfo(0);
        }else{
            //等待组织加载完成
            showProgressDialog();
            GroupHelper.getInstance().startLoadGroup();
        }
    }

    /**
     * 加载组织完成后调用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadGroupCompleteEvent event) {
        // Runs on the main thread because it updates the list views; it is received only while
        // registered between onStart and onStop.
        dissmissProgressDialog();
        //获取跟Group
        mGroupInfoList.add(GroupFactory.getInstance().getRootGroupInfo());
        //获取子组织
        getChildInfo(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * position is the depth recorded as currentPosition, but the task always lists the children of
     * the last group in mGroupInfoList, so callers trim that list to the wanted depth first.
     */
    private void getChildInfo(int position){
        showProgressDialog();
        new GetChildAsyncTask(position).execute();

    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same level-by-level navigation as the on-screen back
        // image.
        onClickBack();
    }

    /**
     * 返回键点击事件
     */
    private void onClickBack(){
        // With only the root left, back closes the activity. Otherwise the top tapped index is
        // popped into mSelectedPosition, so the restored list highlights and scrolls to the row
        // the user came from. In search mode the earlier channel list returns if one was loaded,
        // else the group list.
        if(mGroupInfoList!=null&&mGroupInfoList.size()>1){
            mSelectedPosition=mSelectedPositionList.get(mSelectedPositionList.size()-1);
            mSelectedPositionList.remove(mSelectedPositionList.size()-1);
            if(mShowType==SEARCH_TYPE){
                //有可播放设备列表
                if(mChannelInfoList!=null&&mChannelInfoList.size()!=0){
                    refreshChannelListData(true);
                }else{
                    backToGroup();
                }

            }else if(mShowType==CHANNEL_TYPE){
                // The leaf group was pushed when its channel list opened, so backToGroup drops it
                // and returns to its siblings.
                backToGroup();
            }else{
                // Drops the current group and reloads its parent's children, e.g. path [root, A,
                // B] becomes [root, A] with currentPosition 1, listing A's children again.
                mGroupInfoList.remove(mGroupInfoList.size()-1);
                currentPosition=mGroupInfoList.size()-1;
                getChildInfo(currentPosition);
            }
        }else{
            exit();
        }
    }

    /**
     * The group adapter still holds the rows shown before the leaf was tapped, so it is reattached
     * without a reload. mChannelInfoList is cleared so a later back in search mode does not return
     * to these channels.
     */
    private void backToGroup() {
        mGroupInfoList.remove(mGroupInfoList.size() - 1);
        mListView.setAdapter(mGroupListAdapter);
        mGroupListAdapter.setSelectedPosition(mSelectedPosition);
        mGroupListAdapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(mSelectedPosition);
        mShowType = GROUP_TYPE;
        mChannelInfoList.clear();
    }

    private void exit() {
        finish();
    }

    private void getGroupDeviceList(GroupInfo groupInfo){
        // Stored in a field because GetDeviceListAsyncTask, unlike the join-group task, takes no
        // constructor argument and reads the group from here.
        this.groupInfo=groupInfo;
        mChannelInfoList.clear();
        dissmissProgressDialog();
        showProgressDialog();

        new GetDeviceListAsyncTask().execute();
    }

    private void refreshChannelListJoinGroupData(boolean needUpdate){
        // Appends to the group adapter's current rows rather than replacing them, so subgroups
        // stay listed above the group's own channels.
        mGroupListAdapter.addData(mChannelInfoList);
        mGroupListAdapter.notifyDataSetChanged();
    }

    private void refreshChannelListData(boolean needUpdate){
        // An empty result undoes the tap that led here: the pushed index and group are popped,
        // leaving the group list and stacks as before the tap.
        if(mChannelInfoList.size()==0){
            toast("该组织下无设备");
            mSelectedPositionList.remove(mSelectedPositionList.size()-1);
            mGroupInfoList.remove(mGroupInfoList.size()-1);
            return;
        }
        if(mDeviceChannelAdapter!=null){
            mShowType=CHANNEL_TYPE;
            mListView.setAdapter(mDeviceChannelAdapter);
            // A new channel list starts with no highlighted row.
            mDeviceChannelAdapter.setSelectedPosition(-1);
            mDeviceChannelAdapter.setDataSet(mChannelInfoList);
            mDeviceChannelAdapter.notifyDataSetChanged();
        }


    }

    private void checkChannelState(List<ChannelInfo> channelInfoList){
        //按设备查询其最后一个通道的状态
        DeviceWithChannelList deviceWithChannelListBeans=GroupHelper.getInstance().getDeviceWithChannelList(channelInfoList);
        if(deviceWithChannelListBeans!=null&&deviceWithChannelListBeans.getDevWithChannelList()!=null){
            for(DeviceWithChannelListBean bean:deviceWithChannelListBeans.getDevWithChannelList()){
                DeviceInfo deviceInfo=bean.getDeviceInfo();
                if(bean.getChannelList()!=null&&bean.getChannelList().size()>0){
                    ChannelInfo channelInfo=(ChannelInfo) bean.getChannelList().get(bean.getChannelList().size()-1);
                    try{
                        mDataAdapterInterface.queryChannelStatus(deviceInfo.getSnCode(),channelInfo.getIndex()+1);
                    }catch (BusinessException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches within 500 ms of the previous one are consumed and ignored, and every touch,
        // dropped or not, restarts the timer. For example, events at 0, 300 and 900 ms: 300 is
        // dropped, and 900 passes because it is 600 ms after 300.
        mCurrentTouchMillis= System.currentTimeMillis();
        if(mCurrentTouchMillis-mLastTouchMills<500){
            mLastTouchMills=mCurrentTouchMillis;
            return true;
        }
        mLastTouchMills=mCurrentTouchMillis;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            int level=intent.getIntExtra("level",0);
            switch (level){
                case GROUP_LEVEL_1:
                    mGroupInfoList.remove(mGroupInfoList.size()-1);
                    while (mSelectedPositionList.size()>1){
                        mGroupInfoList.remove(mGroupInfoList.size()-1);
                        mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    }
                    currentPosition=mGroupInfoList.size()-1;
                    mSelectedPosition=mSelectedPositionList.get(mSelectedPositionList.size()-1);
                    mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    getChildInfo(currentPosition);

                    break;
                case GROUP_LEVEL_2:
                    mGroupInfoList.remove(mGroupInfoList.size()-1);
                    while (mSelectedPositionList.size()>2){
                        mGroupInfoList.remove(mGroupInfoList.size()-1);
                        mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    }
                    currentPosition=mGroupInfoList.size()-1;
                    mSelectedPosition=mSelectedPositionList.get(mSelectedPositionList.size()-1);
                    mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    getChildInfo(currentPosition);
                    break;
                case GROUP_LEVEL_3:
                    mGroupInfoList.remove(mGroupInfoList.size()-1);
                    while (mSelectedPositionList.size()>3){
                        mGroupInfoList.remove(mGroupInfoList.size()-1);
                        mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    }
                    currentPosition=mGroupInfoList.size()-1;
                    mSelectedPosition=mSelectedPositionList.get(mSelectedPositionList.size()-1);
                    mSelectedPositionList.remove(mSelectedPositionList.size() - 1);
                    getChildInfo(currentPosition);
                    break;

            }
        }
    }

    /**
     * Trial login over HTTP GET on the web port. The user name, and the password transformed by
     * Des.strEnc with the user name and two fixed arguments, are URL-encoded into the query, and
     * only the response code is kept. Any exception, including a connect timeout after 10 s,
     * returns 0. Must run off the main thread, as CheckUserAsynTask does.
     */
    private int checkUser(){
        try{
            String api = "/admin/rest/userlogin/trylogin";
            URL url = new URL("http://" + mIp + ":" + mWebPort + api +"?loginName="+URLEncoder.encode(mUserName,"UTF-8")+"&password="+ URLEncoder.encode(Des.getDESInstance().strEnc(mPassword,mUserName,"dahua","qq3j"),"UTF-8")+"&loginSerName="+mIp);
            LogUtil.i(TAG,"url="+"http://" + mIp + ":" + mWebPort + api);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            /* 设置超时时间 */
            conn.setConnectTimeout(1000*10);
            /* 连接服务器 */
            int code=conn.getResponseCode();
            LogUtil.i(TAG,"code="+code);
            conn.disconnect();
            return code;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取权限
     */
    private void requestPermission(String[] strings){
        // The first grant result decides: if granted, login continues; if denied, a toast is shown
        // and the chain stops here without retrying.
        mSchPermission.request(strings, new IPermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if(grantResults==null||grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                    toast("登录需要读取手机信息，请同意权限申请");

                }else{
                    login();
                }
            }
        });
    }

    /**
     * Every failure in the login chain ends here, closing the home screen after a toast.
     */
    private void checkUserFailed(){
        toast("登陆失败");
        finish();
    }


    private void login(){
        // Needs a non-empty ip and a numeric port. The adapter is created, pointed at the server
        // and logged out, so any earlier session ends before LoginAsynTask logs in. The
        // credentials are checked only after that.
        if(TextUtils.isEmpty(mIp)||TextUtils.isEmpty(mPort)){
            checkUserFailed();
            return;
        }
        try{
            mDataAdapterInterface.createDataAdapter("com.android.business.adapter.DataAdapteeImpl");
            mDataAdapterInterface.initServer(mIp, Integer.parseInt(mPort));
            mDataAdapterInterface.logout();
        }catch (BusinessException e){
            e.printStackTrace();
            checkUserFailed();
            return;
        }


        //判断用户密码是否为空
        if(TextUtils.isEmpty(mUserName)||TextUtils.isEmpty(mPassword)){
            checkUserFailed();
            return;
        }
        showProgressDialog();
        new LoginAsynTask().execute();

    }


    /**
     * Logs in with the device identifier from TelephonyManager, which is why READ_PHONE_STATE is
     * requested first; any exception leaves userInfo null, which counts as failure. On success the
     * "groupId" extension, if it is a String or Long, is stored as text under USER_GROUPID (an
     * empty string otherwise), along with the credentials.
     */
    class LoginAsynTask extends AsyncTask<Void,Void,Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            UserInfo userInfo=null;
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String identifyCode=mTelephonyManager.getDeviceId();
            try {
                userInfo = mDataAdapterInterface.login(mUserName, mPassword, "1", identifyCode, 2);
            }catch (BusinessException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }



            if (userInfo != null) {
                Object object=userInfo.getExtandAttributeValue("groupId");
                String result="";
                if(object instanceof String){
                    result=(String)object;
                }else if(object instanceof Long){
                    result=((Long)object).toString();
                }

                PreferencesHelper.getInstance(getApplicationContext()).set("USER_GROUPID", result);
                PreferencesHelper.getInstance(getApplicationContext()).set("userName", mUserName);
                PreferencesHelper.getInstance(getApplicationContext()).set("password", mPassword);

                return true;
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dissmissProgressDialog();
            if(aBoolean){
                getGroupList();
            } else {
                checkUserFailed();
            }
        }
    }

    /**
     * Only HTTP 200 moves on to the permission request; any other code, including 0 from an
     * exception, ends in checkUserFailed.
     */
    class CheckUserAsynTask extends AsyncTask<Void,Void,Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return checkUser();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            dissmissProgressDialog();
            if(integer==200){
                requestPermission(new String[]{android.Manifest.permission.READ_PHONE_STATE});
            }else{
                checkUserFailed();
            }
        }
    }

    /**
     * Channel load for a leaf group, run on the background thread. onPostExecute ignores its
     * argument and reads mChannelInfoList, which doInBackground assigns.
     */
    class GetDeviceListAsyncTask extends AsyncTask<Void,Void,List<ChannelInfo>> {

        @Override
        protected List<ChannelInfo> doInBackground(Void... params) {
            // Calls GroupHelper.yieldRunnables for the group, then spins until isRunnableComplete
            // reports true for it, so the channels are read only after the group's loading has
            // finished.
            GroupHelper.getInstance().yieldRunnables(groupInfo.getGroupId());
            while (true){
                if(GroupHelper.getInstance().isRunnableComplete(groupInfo.getGroupId())){
                    break;
                }}
            mChannelInfoList=ChannelFactory.getInstance().getAllChannelInfo(groupInfo);
            if(mChannelInfoList!=null&&mChannelInfoList.size()>0){
                checkChannelState(mChannelInfoList);
                return mChannelInfoList;
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChannelInfo> channelInfoList) {
            super.onPostExecute(channelInfoList);
            dissmissProgressDialog();
            refreshChannelListData(false);
        }
    }

    /**
     * Same wait as GetDeviceListAsyncTask, but takes its group as an argument and reads channels
     * through getGroupChannelInfo. The result is appended beneath the subgroups in the group
     * adapter instead of switching adapters.
     */
    class GetDeviceListJoinGroupAsyncTask extends AsyncTask<Void,Void,List<ChannelInfo>> {

        private GroupInfo groupInfo;

        public GetDeviceListJoinGroupAsyncTask(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        @Override
        protected List<ChannelInfo> doInBackground(Void... params) {
            GroupHelper.getInstance().yieldRunnables(groupInfo.getGroupId());
            while (true){
                if(GroupHelper.getInstance().isRunnableComplete(groupInfo.getGroupId())){
                    break;
                }}
            mChannelInfoList=ChannelFactory.getInstance().getGroupChannelInfo(groupInfo);
            if(mChannelInfoList!=null&&mChannelInfoList.size()>0){
                checkChannelState(mChannelInfoList);
                return mChannelInfoList;
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChannelInfo> channelInfoList) {
            super.onPostExecute(channelInfoList);
            dissmissProgressDialog();
            refreshChannelListJoinGroupData(false);
        }
    }

    /**
     * Loads the children of the last group in mGroupInfoList on the background thread and records
     * position as currentPosition. A non-empty result replaces the group adapter's rows and
     * restores the highlight.
     */
    class GetChildAsyncTask extends AsyncTask<Void,Void,List<GroupInfo>> {
        private int position;
        public GetChildAsyncTask(int position) {
            this.position=position;
        }

        @Override
        protected List<GroupInfo> doInBackground(Void... params) {
            GroupInfo groupInfo=mGroupInfoList.get(mGroupInfoList.size()-1);
            List<GroupInfo> groupInfoList=null;

            if(groupInfo!=null){
                groupInfoList= GroupFactory.getInstance().getChildGroupInfos(groupInfo.getGroupId());
            }
            currentPosition=position;
            return groupInfoList;
        }

        @Override
        protected void onPostExecute(List<GroupInfo> groupInfoList) {
            super.onPostExecute(groupInfoList);
            dissmissProgressDialog();
            // An empty or null result shows a toast and pops the tap index and the group that led
            // here, so the stacks match the list still on screen.
            if(groupInfoList!=null&&groupInfoList.size()>0){
                mShowType=GROUP_TYPE;
                mListView.setAdapter(mGroupListAdapter);
                mGroupListAdapter.setSelectedPosition(mSelectedPosition);
                mGroupListAdapter.setDataSet(groupInfoList);
                mGroupListAdapter.notifyDataSetChanged();
                // Scrolls only to a real row; -1 after a forward tap leaves the list at the top.
                if(mSelectedPosition>=0){
                    mListView.smoothScrollToPosition(mSelectedPosition);
                }
            }else{
                toast(R.string.device_group_is_null);
                if(mSelectedPositionList!=null&&mSelectedPositionList.size()>0){
                    mSelectedPositionList.remove(mSelectedPositionList.size()-1);
                }
                if(mGroupInfoList!=null&&mGroupInfoList.size()>0){
                    mGroupInfoList.remove(mGroupInfoList.size()-1);

                }
            }
        }
    }
}
