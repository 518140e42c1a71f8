/*
 * Shows live video from one or more camera channels in a single player window and drives that
 * player from the screen's controls. The channel and area lists arrive as intent extras. Each
 * channel becomes a camera description handed to PlayManager, which starts them as a batch.
 * Player, talk, PTZ and window-gesture callbacks are turned into Handler messages or handled
 * directly, and then refresh the button states. The screen also toggles fullscreen by resizing the
 * window and switching orientation, saves snapshots and recordings to external storage, switches
 * stream quality, turns PTZ control on and off, and stores the first channel as a favourite in a
 * local database.
 */
package com.calsator.dss.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.adapter.DataAdapterInterface;
import com.android.business.entity.ChannelInfo;
import com.android.business.entity.GroupInfo;
import com.android.business.exception.BusinessException;
import com.android.dahua.playmanager.IMediaPlayListener;
import com.android.dahua.playmanager.IPTZListener;
import com.example.dhcommonlib.util.FileStorageUtil;
import com.example.dhcommonlib.util.MicHelper;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.calsator.dss.R;
import com.calsator.dss.base.BaseActivity;
import com.calsator.dss.base.DSSApplication;
import com.calsator.dss.dahua.playmanager.IOperationListener;
import com.calsator.dss.dahua.playmanager.ITalkListener;
import com.calsator.dss.dahua.playmanager.PlayManager;
import com.calsator.dss.database.ChannelBean;
import com.calsator.dss.database.DatabaseHelper;
import com.calsator.dss.permission.SchPermission;
import com.calsator.dss.permission.callback.IPermissionCallback;
import com.calsator.dss.utils.LogUtil;
import com.calsator.dss.view.IWindowListener;
import com.calsator.dss.view.PlayWindow;
import com.mm.Api.Camera;
import com.mm.Api.DPSRTCamera;
import com.mm.Api.DPSRTCameraParam;
import com.mm.audiotalk.target.DPSTalkTarget;
import com.mm.audiotalk.target.DpsTalk;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayOnlineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = PlayOnlineActivity.class.getSimpleName();
    /****************************
     *     播放窗口相关      *
     ****************************/
    private PlayWindow mPlayWin;// 播放窗口
    /**
     * Stream type codes. They are written into DPSRTCameraParam, compared against
     * PlayManager.getStreamType, and used as levels by setSupportStreamTag.
     */
    public static final int Stream_Main_Type = 1;// 主码流
    public static final int Stream_Assist_Type = 2;// 辅码流
    public static final int Stream_Third_Type = 3;// 第三码流

    /**
     * Values of Message.what that the player and talk listeners post to mPlayOnlineHander.
     */
    public static final int KEY_Handler_Stream_Played = 1;
    /**
     * Posted on the first decoded frame. The handler has no case for it, so its only effect is the
     * progress dialog dismissal that runs for every message.
     */
    public static final int KEY_Handler_First_Frame = 2;
    /**
     * Posted when the network drops during playback. The handler shows a toast and then falls
     * through to stop that window.
     */
    public static final int KEY_Handler_Net_Error = 3;
    public static final int KEY_Handler_Play_Failed = 4;
    public static final int KEY_Handler_Talk_Success = 7;
    public static final int KEY_Handler_Talk_failed = 8;

    /**
     * Maps a window index to its channel. getIntentData fills it in list order, so key 0 holds the
     * first channel, key 1 the second, and so on.
     */
    protected Map<Integer, ChannelInfo> channelInfoMap = new HashMap<>();// <窗口,通道>
    /**
     * 录像路径
     */
    protected String[] recordPath;
    /**
     * 该activity针对多个通道的播放进行处理
     */
    private List<ChannelInfo> mChannelInfoList;
    /**
     * 数据数据处理接口
     */
    private DataAdapterInterface dataAdapterInterface;

    /**
     * Declared for click timing, but nothing in this class reads or writes it.
     */
    private long mCurrentClickPlayMillis;

    private long mLastClickPlayMillis;

    /**
     * Runtime-permission helper created in initData. Both capture and record ask it for storage
     * access.
     */
    private SchPermission mSchPermission;
    /**
     * Window index captured by the stream-type buttons before each check. It is only read inside
     * those branches.
     */
    private int mWinIndex;

    /**
     * 全屏状态
     */
    private boolean isFull = false;
    /**
     * View references bound in initView. onCreate calls initView before initData, so all of these
     * are set before playback or listener callbacks can touch them.
     */
    private TextView mTvChannelName;
    private TextView mTvStreamMain;
    private TextView mTvStreamAssist;
    private TextView mTvStreamThird;
    private ImageView mImgPlayPause;
    private ImageView mImgSound;
    private TextView mTvStreamMode;
    private ImageView mImgFavorite;
    private ImageView mImgFull;
    private TextView mTvRecord;
    /**
     * Panel holding the three stream-type buttons. The stream-mode button swaps it with
     * mLinearOperate and mLinearFull.
     */
    private LinearLayout mLinearStream;
    private LinearLayout mLinearControl;
    private RelativeLayout rlTitle;
    private LinearLayout mLinearOperate;
    private LinearLayout mLinearFull;
    private TextView mTvCollect;
    private TextView mTvControlCloud;
    /**
     * Breadcrumb bar of area names. It is visible only when a group list arrived in the intent.
     */
    private LinearLayout mLinearArea;
    private TextView mTvArea1;
    private TextView mTvArea2;
    private TextView mTvArea3;
    private TextView mTvArea4;
    /**
     * Name of the first channel in the list. It is shown both in the title and as the last
     * breadcrumb.
     */
    private String mChannelName;
    /**
     * Screen size in pixels, read once in initData. initCommonWindow treats these values as
     * portrait dimensions and swaps them for fullscreen.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * User name read from preferences after getIntentData. It is stored with each favourite row.
     */
    private String mUserName;
    /**
     * Mirrors whether a favourite row exists for the first channel. Its value comes from the
     * database lookup in getIntentData, and each successful collect or uncollect click flips it.
     */
    private boolean mIsCollected;
    /**
     * Area groups from the intent. Null here means the breadcrumb bar stays hidden, and exitFull
     * also checks it.
     */
    private List<GroupInfo> mGroupInfoList;

    /**
     * 播放器管理类
     */
    protected PlayManager mPlayManager;
    /**
     * Receives player and talk status on the main thread. The Handler is bound to the looper of
     * the thread that creates the activity, so the posted callbacks can safely update views here.
     */
    protected Handler mPlayOnlineHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including first-frame and unhandled ones. Any dialog shown
            // while waiting for playback or talk is therefore closed by the first status that
            // arrives.
            dissmissProgressDialog();
            switch (msg.what) {
                case KEY_Handler_Stream_Played:
                    // 播放成功
                    int playWndIndex = (int) msg.obj;
                    // A stream that starts in a window the user has not selected is ignored. Its
                    // audio and the buttons are left alone.
                    if (playWndIndex != mPlayManager.getSelectedWindowIndex()) {
                        return;
                    }
                    // When exactly one channel was passed in, the playing window is maximised and
                    // pinch zoom is enabled on it.
                    if(mChannelInfoList!=null&&mChannelInfoList.size()==1){
                        mPlayManager.maximizeWindow(playWndIndex);
                        mPlayManager.setEnableElectronZoom(playWndIndex, true);
                    }

                    // The flag is set by onSelectWinIndexChange when audio was moved away from
                    // this window. Reopening it here restores sound once the stream is running
                    // again.
                    if (mPlayManager.isNeedOpenAudio(playWndIndex)) {
                        openAudio(playWndIndex);
                    }
                    refreshBtnState();
                    break;
                case KEY_Handler_Net_Error:
                    // There is no break after this case, so a network abort also runs the
                    // play-failed branch and stops that window.
                    toast(R.string.play_net_error);
                case KEY_Handler_Play_Failed:
                    // msg.obj holds the window index boxed by iMediaPlayListener, and the cast
                    // here unboxes it.
                    int index = (int) msg.obj;
                    stopPlay(index);
                    break;
                case KEY_Handler_Talk_Success:
                    dissmissProgressDialog();
                    toast(R.string.play_talk_start);
                    break;
                case KEY_Handler_Talk_failed:
                    dissmissProgressDialog();
                    // After a failed talk start, the handler asks the player to stop talk on the
                    // currently selected window. This assumes the selection has not changed since
                    // the talk was opened.
                    closeTalk(mPlayManager.getSelectedWindowIndex());
                    toast(R.string.play_talk_failed);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 对讲
     */
    private ITalkListener iTalkListener = new ITalkListener() {
        @Override
        public void onTalkResult(int i, TalkResultType talkResultType) {
            // Only success and failure are forwarded. Any other result type posts nothing, so the
            // progress dialog stays open until some other message arrives.
            if (talkResultType == TalkResultType.eTalkSuccess) {
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendEmptyMessage(KEY_Handler_Talk_Success);
                }
            } else if (talkResultType == TalkResultType.eTalkFailed) {
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendEmptyMessage(KEY_Handler_Talk_failed);
                }
            }
        }
    };
    /**
     * 媒体监听，主要是播放回调监听
     */
    private IMediaPlayListener iMediaPlayListener = new IMediaPlayListener() {
        /**
         * 播放视频文件回调监听
         * @param windowIndex 窗口索引
         * @param stateType 监听状态
         */
        @Override
        public void onPlayeStatusCallback(int windowIndex, PlayStatusType stateType) {
            // Called by the player, possibly off the main thread. Each recognised state is
            // therefore posted to the handler rather than handled here.
            LogUtil.d(TAG, "onPlayeStatusCallback:" + stateType + " winIndex: " + windowIndex);
            // The message comes from the shared pool. It is only sent for the four recognised
            // states, and for any other state it is never dispatched.
            Message message = Message.obtain();
            message.obj = windowIndex;
            if (stateType == PlayStatusType.eStreamPlayed) {
                // 流PLAY成功回调
                message.what = KEY_Handler_Stream_Played;
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendMessage(message);
                }

            } else if (stateType == PlayStatusType.ePlayFirstFrame) {
                // 第一帧回调
                message.what = KEY_Handler_First_Frame;
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendMessage(message);
                }
            } else if (stateType == PlayStatusType.eNetworkaAbort) {
                //视频播放过程中网络中断
                message.what = KEY_Handler_Net_Error;
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendMessage(message);
                }
            } else if (stateType == PlayStatusType.ePlayFailed) {
                //播放失败回调
                message.what = KEY_Handler_Play_Failed;
                if (mPlayOnlineHander != null) {
                    mPlayOnlineHander.sendMessage(message);
                }
            }
        }

    };
    /**
     * 窗口页面操作监听，主要是页面操作回调监听
     */
    private IOperationListener iOperationListener = new IOperationListener() {
        /**
         * 窗口选中监听
         */
        @Override
        public void onWindowSelected(int windowIndex) {
            // Selecting a window only refreshes the control buttons to match that window's state.
            LogUtil.d(TAG, "onWindowSelected" + windowIndex);
            refreshBtnState();
        }

        /**
         * 界面翻页动作
         */
        @Override
        public void onPageChange(int currentPageIndex, int newPageIndex, int state) {
            LogUtil.d(TAG, "onPageChange" + currentPageIndex + newPageIndex + state);
            // State 0 is the only state acted on. With one cell per page, zoom is disabled for
            // newPageIndex and enabled for currentPageIndex, and then the buttons are refreshed.
            if (state == 0) {
                if (mPlayManager.getPageCellNumber() == 1) {
                    mPlayManager.setEnableElectronZoom(newPageIndex, false);
                    mPlayManager.setEnableElectronZoom(currentPageIndex, true);
                }
                refreshBtnState();
            }
        }

        /**
         * 分割面板
         */
        @Override
        public void onSplitNumber(int pageCellNumber, int widthCellNumber, int heightCellNumber, int state) {
            LogUtil.d(TAG, "onSplitNumber" + pageCellNumber);
        }

        /**
         * 监听点击窗口
         */
        @Override
        public void onControlClick(int windowIndex, IWindowListener.ControlType controlType) {
            LogUtil.d(TAG, "onControlClick" + controlType);
            // Only the refresh control restarts playback in its window. Control_Open and every
            // other control type end here without effect.
            if (controlType != IWindowListener.ControlType.Control_Open) {
                if (controlType == IWindowListener.ControlType.Control_Reflash) {
                    startPlay(windowIndex);
                }
                return;
            }
        }

        /**
         * 选择窗口改变监听
         * @param newWindowIndex 即将切换的窗口
         * @param currentWindowIndex 当前窗口
         */
        @Override
        public void onSelectWinIndexChange(int newWindowIndex, int currentWindowIndex) {
            LogUtil.d(TAG, "onSelectWinIndexChange:" + newWindowIndex + ":" + currentWindowIndex);
            // 切换窗口前,如果正在语音对讲,则不切换声音,否则会中断对讲
            if (!mPlayManager.hasTalking()) {
                // Audio moves with the selection. The old window is muted and flagged, so that it
                // is reopened when it is selected again or when its stream is next reported as
                // played.
                if (mPlayManager.isOpenAudio(currentWindowIndex)) {
                    mPlayManager.closeAudio(currentWindowIndex);
                    mPlayManager.setNeedOpenAudio(currentWindowIndex, true);
                }
                // The new window gets audio only if it is playing and was flagged earlier. A
                // window that never had sound stays silent.
                if (mPlayManager.isPlaying(newWindowIndex)) {
                    if (mPlayManager.isNeedOpenAudio(newWindowIndex)) {
                        mPlayManager.openAudio(newWindowIndex);
                    }
                }
                refreshBtnState();
            }
        }

        /**
         *  监听双击窗口，切换全屏
         */
        @Override
        public void onWindowDBClick(int windowIndex, int state) {
            LogUtil.d(TAG, "onWindowDBClick" + state + " winIndex:" + windowIndex + " isWindowMax:" + mPlayManager.isWindowMax());
            // Double-clicking a window toggles fullscreen in both directions, using the same paths
            // as the full button and the back key.
            if (isFull) {
                exitFull();
            } else {
                changeToFull();
            }
        }

        /**
         * 监听拖动开始
         */
        @Override
        public void onMoveWindowBegin(int winIndex) {

            LogUtil.d(TAG, "onMoveWindowBegin");
        }

        /**
         * 监听拖动中
         */
        @Override
        public void onMovingWindow(int winIndex, float f, float g) {
            LogUtil.d(TAG, "onMovingWindow x:" + f + " y:" + g);
        }

        /**
         * 监听结束拖动
         */
        @Override
        public boolean onMoveWindowEnd(int winIndex, float f, float g) {
            LogUtil.d(TAG, "onMoveWindowEnd x:" + f + " y:" + g);
            // Returning false leaves the end of a drag to the player's default handling.
            return false;
        }
    };
    /**
     * Forwards PTZ gestures from the window to the device. The listener's operation enum is
     * translated into ChannelInfo's enum first.
     */
    private IPTZListener iptzListener = new IPTZListener() {

        /**
         * PTZ点击监听
         */
        @Override
        public void onPTZControl(int winIndex, PtzOperation oprType, boolean isStart, boolean res) {
            LogUtil.d(TAG, "onPTZControl oprType:" + oprType.toString());
            // isStart is passed straight through, so pressing a direction starts the movement and
            // releasing it stops it.
            sendPTZOperation(getPtzOperation(oprType), isStart);
        }

        /**
         * PTZ电子放大监听
         */
        @Override
        public void onPTZZooming(int winIndex, float scale, PtzOperation oprType, PtzZoomState state) {
            LogUtil.d(TAG, "onPTZZooming oprType:" + (oprType == null ? "nul" : oprType.toString()) + " state:" + (state == null ? "nul" : state.toString()) + " scale:" + scale);
            LogUtil.i(TAG, "onPTZZooming===scale=" + scale + ",oprType=" + oprType + ",state=" + state);
            // For zoom gestures, the flag passed as isStart is true only when the gesture reaches
            // zoomEnd. Every other zoom state sends the same operation with false.
            sendPTZOperation(getPtzOperation(oprType), state == PtzZoomState.zoomEnd);// 松开是响应事件
        }
    };


    /**
     * Views must exist before initData, because initData sizes mPlayWin and starts playback, and
     * playback callbacks refresh these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_online);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }

    /**
     * Queued messages are removed before the player is released, so none of them reach the handler
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // Status messages still queued are dropped, as they would use the released player.
        mPlayOnlineHander.removeCallbacksAndMessages(null);
        if (mPlayManager != null) {
            mPlayManager.uninit();
            mPlayManager = null;
        }
    }

    /**
     * Pairs with onPause. Every stream stopped when the screen left the foreground is asked to
     * play again.
     */
    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume();
        replay();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * Stops all windows while the screen is not visible. onResume restarts them.
     */
    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();
        stopAll();
    }

    /**
     * Binds the views and routes every clickable one to onClick. mTvArea4 gets no listener, so the
     * channel name at the end of the breadcrumb cannot be clicked.
     */
    private void initView() {
        mTvChannelName = (TextView) findViewById(R.id.tv_channel_name);
        rlTitle = (RelativeLayout) findViewById(R.id.playonline_title);
        mPlayWin = (PlayWindow) findViewById(R.id.play_window);
        mTvStreamMain = (TextView) findViewById(R.id.stream_main);
        mTvStreamAssist = (TextView) findViewById(R.id.stream_assist);
        mTvStreamThird = (TextView) findViewById(R.id.stream_third);
        mImgPlayPause = (ImageView) findViewById(R.id.play_online_ver_control_replay);
        mImgSound = (ImageView) findViewById(R.id.play_online_ver_control_sound);
        mTvStreamMode = (TextView) findViewById(R.id.play_online_ver_control_stream_mode);
        mImgFavorite = (ImageView) findViewById(R.id.play_online_ver_control_favorite);
        mImgFull = (ImageView) findViewById(R.id.play_online_ver_control_full);
        mLinearArea = (LinearLayout) findViewById(R.id.linear_area);
        mTvArea1 = (TextView) findViewById(R.id.tv_area_1);
        mTvArea2 = (TextView) findViewById(R.id.tv_area_2);
        mTvArea3 = (TextView) findViewById(R.id.tv_area_3);
        mTvArea4 = (TextView) findViewById(R.id.tv_area_4);
        mTvRecord = (TextView) findViewById(R.id.play_online_ver_control_record);
        mLinearStream = (LinearLayout) findViewById(R.id.linear_stream);
        mLinearControl = (LinearLayout) findViewById(R.id.play_online_ver_control_tool_layout);
        mLinearOperate = (LinearLayout) findViewById(R.id.linear_operate);
        mLinearFull = (LinearLayout) findViewById(R.id.linear_full);
        mTvCollect = (TextView) findViewById(R.id.tv_collect);
        mTvControlCloud = (TextView) findViewById(R.id.tv_control_cloud);

        mImgPlayPause.setOnClickListener(this);
        mImgSound.setOnClickListener(this);
        mTvStreamMode.setOnClickListener(this);
        mImgFavorite.setOnClickListener(this);
        mImgFull.setOnClickListener(this);
        mTvStreamMain.setOnClickListener(this);
        mTvStreamAssist.setOnClickListener(this);
        mTvStreamThird.setOnClickListener(this);
        mLinearFull.setOnClickListener(this);
        mTvCollect.setOnClickListener(this);
        mTvControlCloud.setOnClickListener(this);
        mTvArea1.setOnClickListener(this);
        mTvArea2.setOnClickListener(this);
        mTvArea3.setOnClickListener(this);
        findViewById(R.id.play_online_ver_control_capture).setOnClickListener(this);// 截图
        mTvRecord.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * The order of steps matters. The player must be initialised and its listeners attached before
     * getIntentData, because getIntentData ends by starting playback, and the window is sized
     * before any stream arrives.
     */
    private void initData() {
        mSchPermission = new SchPermission(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        dataAdapterInterface = DataAdapteeImpl.getInstance();

        mPlayManager = new PlayManager();

        mPlayManager.init(this, 1, 1, mPlayWin);
        // Sets the player's video timeout to 10, in whatever unit PlayManager uses.
        mPlayManager.setVideoTimeOut(10);
        mPlayManager.setOnTalkListener(iTalkListener);
        mPlayManager.setOnMediaPlayListener(iMediaPlayListener);
        mPlayManager.setOnPTZListener(iptzListener);
        mPlayManager.setOnOperationListener(iOperationListener);
        initCommonWindow();
        getIntentData();
        // Read after playback has started. The value is only used later, when the collect button
        // is clicked.
        mUserName = PreferencesHelper.getInstance(getApplicationContext()).getString("userName");
    }

    /**
     * Reads the area and channel extras and sets up the breadcrumb, the favourite state and
     * playback. onNewIntent also calls it, so it must tolerate running again on the same activity.
     */
    private void getIntentData() {
        mGroupInfoList = (List<GroupInfo>) getIntent().getSerializableExtra("group_info_list");
        if (mGroupInfoList != null) {
            mLinearArea.setVisibility(View.VISIBLE);
            // Only indexes 1 to 3 have a case. Element 0 is never shown, labels 1 to 3 take
            // elements 1 to 3, and any further elements are skipped. With a list of two, for
            // example, area 1 shows element 1 and areas 2 and 3 keep their old text.
            for (int i = 0; i < mGroupInfoList.size(); i++) {
                switch (i) {
                    case 1:
                        mTvArea1.setText(mGroupInfoList.get(i).getGroupName());
                        break;
                    case 2:
                        mTvArea2.setText(mGroupInfoList.get(i).getGroupName());
                        break;
                    case 3:
                        mTvArea3.setText(mGroupInfoList.get(i).getGroupName());
                        break;
                }
            }
        } else {
            mLinearArea.setVisibility(View.GONE);
            mTvArea1.setText("--");
            mTvArea2.setText("--");
            mTvArea3.setText("--");
        }
        mChannelInfoList = (List<ChannelInfo>) getIntent().getSerializableExtra("channel_info_list");
        // With no channels there is nothing to play. The title, favourite state and player are
        // left untouched.
        if(mChannelInfoList==null || mChannelInfoList.size()==0){
            return;
        }
        ChannelInfo channelInfo = mChannelInfoList.get(0);
        mChannelName = channelInfo.getName();
        if (!TextUtils.isEmpty(mChannelName)) {
            mTvChannelName.setText(mChannelName);
            mTvArea4.setText(mChannelName);
        }
        try {
            // A channel counts as a favourite when a ChannelBean row exists whose id equals the
            // first channel's serial code. On an SQLException the flag and the button keep their
            // previous state.
            ChannelBean channelBean = DatabaseHelper.getInstance(DSSApplication.getApplication())
                    .getDao(ChannelBean.class)
                    .queryForId(channelInfo.getChnSncode());
            mIsCollected = channelBean != null;
            if (mIsCollected) {
                mTvCollect.setSelected(true);
            } else {
                mTvCollect.setSelected(false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Window index keys follow list order. This matches the order getCameras gives playBatch,
        // so window i shows channel i.
        int keyIndex = 0;
        for (ChannelInfo channelBean : mChannelInfoList) {
            channelInfoMap.put(keyIndex++, channelBean);
        }
        playBatch();
    }

    /**
     * 初始化窗口
     */
    public void initCommonWindow() {
        // Portrait mode uses the full screen width with a 4:3 height, so a 1080-pixel width gives
        // 1080 x 810. Fullscreen swaps the stored portrait sizes for landscape, so a 1080 x 1920
        // screen gives 1920 x 1080. isFull must already hold the target mode before this method is
        // called.
        int windowWidth;
        int windowHeight;
        if (!isFull) {
            windowWidth = mScreenWidth;
            windowHeight = mScreenWidth * 3 / 4;
        } else {
            windowWidth = mScreenHeight;
            windowHeight = mScreenWidth;
        }
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mPlayWin.getLayoutParams();
        param.width = windowWidth;
        param.height = windowHeight;
        mPlayWin.setLayoutParams(param);
        // Passes the new size to the window directly as well as through its layout params.
        mPlayWin.forceLayout(windowWidth, windowHeight);
    }

    /**
     * 播放多个通道视频
     */
    private void playBatch() {
        // Hands all channels to the player at once. The player reports each window's result
        // through iMediaPlayListener.
        mPlayManager.playBatch(getCameras());
    }

    /**
     * 获取所有通道
     */
    private List<Camera> getCameras() {
        // Builds one camera per channel in list order, so camera i lands in window i.
        List<Camera> cameras = new ArrayList<Camera>();
        for (ChannelInfo channelBean : mChannelInfoList) {
            cameras.add(getCamera(channelBean));
        }
        return cameras;
    }

    /**
     * Builds the realtime camera description for one channel. If the SDK handle lookup throws, the
     * exception is only printed and the handle is left unset on the parameter.
     */
    private DPSRTCamera getCamera(ChannelInfo channelBean) {
        DPSRTCameraParam dpsrtCameraParam = new DPSRTCameraParam();
        dpsrtCameraParam.setCameraID(channelBean.getChnSncode());
        try {
            dpsrtCameraParam.setDpHandle(String.valueOf(dataAdapterInterface.getDPSDKEntityHandle()));// 句柄
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        ChannelInfo.ChannelStreamType.getValue(channelBean.getStreamType());
        // 默认使用主码流
        dpsrtCameraParam.setStreamType(Stream_Main_Type);
        //视频和音频
        dpsrtCameraParam.setMediaType(3);
        // The start-channel index, separate number and track ID values are copied unchanged into
        // changeModeStream. Both builders must agree on them.
        dpsrtCameraParam.setCheckPermission(true);
        dpsrtCameraParam.setStartChannleIndex(-1);
        dpsrtCameraParam.setSeparateNum(0);
        //视频源类型==》601
        dpsrtCameraParam.setTrackID("601");
        DPSRTCamera camera = new DPSRTCamera(dpsrtCameraParam);
        return camera;
    }

    /**
     * Starts playback of whatever is already assigned to the window at this index.
     */
    private void startPlay(int index) {
        mPlayManager.play(index);
    }

    /**
     * Asks the player to restart its windows. onResume calls this after onPause has stopped
     * everything.
     */
    private void replay() {
        mPlayManager.replay();
    }

    private void stopPlay(int index) {
        mPlayManager.stop(index);
    }

    /**
     * Stops all windows. The true argument is passed through to PlayManager.stopAll unchanged.
     */
    private void stopAll() {
        mPlayManager.stopAll(true);
    }

    /**
     * 发送PTZ控制指令
     */
    private void sendPTZOperation(final ChannelInfo.PtzOperation oprType, final boolean isStart) {
        // getPtzOperation falls back to stop for anything unmatched, so the operation it returns
        // is never null.
        LogUtil.i(TAG, "sendPTZOperation===operation=" + oprType.name() + "  ,isStop=" + isStart);
        if (oprType == null) {
            return;
        } else {
            // The adapter call runs on a new background thread instead of the UI thread. Each
            // gesture event starts its own thread, so two commands may reach the device in either
            // order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The channel is looked up in mChannelInfoList by selected window index,
                        // which relies on the list order matching the window order. The value 4 is
                        // passed through unchanged.
                        dataAdapterInterface.operatePTZ(oprType, mChannelInfoList.get(mPlayManager.getSelectedWindowIndex()).getUuid(), 4, isStart);
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Each line overwrites the result only when its constant matches, so the single match wins.
     * Anything not listed, including null, maps to stop. For example, zoomin becomes zoomAdd, and
     * an unlisted operation becomes stop.
     */
    public static ChannelInfo.PtzOperation getPtzOperation(IPTZListener.PtzOperation oprType) {
        ChannelInfo.PtzOperation operation = ChannelInfo.PtzOperation.stop;
        operation = oprType == IPTZListener.PtzOperation.up ? ChannelInfo.PtzOperation.up : operation;
        operation = oprType == IPTZListener.PtzOperation.down ? ChannelInfo.PtzOperation.down : operation;
        operation = oprType == IPTZListener.PtzOperation.left ? ChannelInfo.PtzOperation.left : operation;
        operation = oprType == IPTZListener.PtzOperation.right ? ChannelInfo.PtzOperation.right : operation;
        operation = oprType == IPTZListener.PtzOperation.leftUp ? ChannelInfo.PtzOperation.leftUp : operation;
        operation = oprType == IPTZListener.PtzOperation.leftDown ? ChannelInfo.PtzOperation.leftDown : operation;
        operation = oprType == IPTZListener.PtzOperation.rightUp ? ChannelInfo.PtzOperation.rightUp : operation;
        operation = oprType == IPTZListener.PtzOperation.rightDown ? ChannelInfo.PtzOperation.rightDown : operation;
        operation = oprType == IPTZListener.PtzOperation.zoomin ? ChannelInfo.PtzOperation.zoomAdd : operation;
        operation = oprType == IPTZListener.PtzOperation.zoomout ? ChannelInfo.PtzOperation.zoomReduce : operation;
        return operation;
    }

    /**
     * Dispatches all clicks by view id. Each stream button first rejects a switch to the current
     * type and then a switch on a window that is not playing, before changeModeStream restarts the
     * stream.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stream_main) {
            mWinIndex = mPlayManager.getSelectedWindowIndex();
            if (mPlayManager.getStreamType(mWinIndex) == Stream_Main_Type) {
                toast("当前已是该模式");
                return;
            }
            if (!mPlayManager.isPlaying(mWinIndex)) {
                toast("请在播放后切换");
                return;
            }
            changeModeStream(Stream_Main_Type);

        } else if (id == R.id.stream_assist) {
            mWinIndex = mPlayManager.getSelectedWindowIndex();
            if (mPlayManager.getStreamType(mWinIndex) == Stream_Assist_Type) {
                toast("当前已是该模式");
                return;
            }
            if (!mPlayManager.isPlaying(mWinIndex)) {
                toast("请在播放后切换");
                return;
            }
            changeModeStream(Stream_Assist_Type);

        } else if (id == R.id.stream_third) {
            mWinIndex = mPlayManager.getSelectedWindowIndex();
            if (mPlayManager.getStreamType(mWinIndex) == Stream_Third_Type) {
                toast("当前已是该模式");
                return;
            }
            if (!mPlayManager.isPlaying(mWinIndex)) {
                toast("请在播放后切换");
                return;
            }
            changeModeStream(Stream_Third_Type);

        } else if (id == R.id.play_online_ver_control_replay) {
            playOrPause();

        } else if (id == R.id.play_online_ver_control_sound) {
            // The sound button routes to the PTZ toggle, the same as the cloud button.
            // onClickCloud keeps the selected state of both buttons in step.
            onClickCloud();

        } else if (id == R.id.play_online_ver_control_stream_mode) {
            // The stream panel and the operate and full panels take turns. Showing one hides the
            // other.
            if (mLinearStream.getVisibility() == View.GONE) {
                mLinearStream.setVisibility(View.VISIBLE);
                mLinearOperate.setVisibility(View.GONE);
                mLinearFull.setVisibility(View.GONE);
            } else {
                mLinearStream.setVisibility(View.GONE);
                mLinearOperate.setVisibility(View.VISIBLE);
                mLinearFull.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.play_online_ver_control_favorite) {
            startActivity(new Intent(PlayOnlineActivity.this, CollectionActivity.class));

        } else if (id == R.id.play_online_ver_control_full) {
            changeToFull();

        } else if (id == R.id.linear_full) {
            changeToFull();

        } else if (id == R.id.play_online_ver_control_capture) {
            onClickCapture();

        } else if (id == R.id.play_online_ver_control_record) {
            onClickRecord();

        } else if (id == R.id.img_back) {
            finish();

        } else if (id == R.id.tv_collect) {
            try {
                // The local flag and the button change only after the database call returns. If it
                // throws an SQLException, both keep their old value. The row is built from
                // mUserName and the first channel, whatever window is selected.
                if (mIsCollected) {
                    DatabaseHelper.getInstance(DSSApplication.getApplication())
                            .getDao(ChannelBean.class)
                            .delete(new ChannelBean(mUserName, mChannelInfoList.get(0)));
                    mTvCollect.setSelected(false);
                    toast("取消收藏");
                    mIsCollected = false;
                } else {
                    DatabaseHelper.getInstance(DSSApplication.getApplication())
                            .getDao(ChannelBean.class)
                            .create(new ChannelBean(mUserName, mChannelInfoList.get(0)));
                    mTvCollect.setSelected(true);
                    toast("收藏成功");
                    mIsCollected = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.tv_control_cloud) {
            onClickCloud();

        } else if (id == R.id.tv_area_1) {
            // The three area buttons each open HomeActivity at one group level and then close this
            // screen.
            Intent intent = new Intent(PlayOnlineActivity.this, HomeActivity.class);
            intent.putExtra("level", HomeActivity.GROUP_LEVEL_1);
            startActivity(intent);
            finish();

        } else if (id == R.id.tv_area_2) {
            Intent intent = new Intent(PlayOnlineActivity.this, HomeActivity.class);
            intent.putExtra("level", HomeActivity.GROUP_LEVEL_2);
            startActivity(intent);
            finish();

        } else if (id == R.id.tv_area_3) {
            Intent intent = new Intent(PlayOnlineActivity.this, HomeActivity.class);
            intent.putExtra("level", HomeActivity.GROUP_LEVEL_3);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 暂停继续
     */
    private void playOrPause() {
        // Acts on the selected window. A window with no channel assigned cannot be started, so the
        // click is ignored.
        int index = mPlayManager.getSelectedWindowIndex();
        if (mPlayManager.isPlaying(index)) {// 正在播放，点击暂停
            stopPlay(index);
            mImgPlayPause.setSelected(false);
        } else {// 未播放，点击播放
            if (null == mPlayManager.getWindowChannelInfo(index)) {
                return;
            }
            startPlay(index);// 播放
            mImgPlayPause.setSelected(true);
        }
    }

    /**
     * The guard makes a second call harmless. isFull is set before initCommonWindow so that method
     * computes landscape sizes. The bars are hidden before the window grows to fill the screen.
     */
    private void changeToFull() {
        if (isFull) {
            return;
        }
        isFull = true;
        rlTitle.setVisibility(View.GONE);
        mLinearArea.setVisibility(View.GONE);
        mLinearControl.setVisibility(View.GONE);
        mLinearOperate.setVisibility(View.GONE);
        mLinearFull.setVisibility(View.GONE);
        //切换为全屏
        setFullScreen(this);
        //设置播放窗口
        initCommonWindow();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 拍照
     */
    private void onClickCapture() {
        //申请存储权限
        mSchPermission.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCallback() {
            // Runs when the user answers the storage permission request. Only the first grant
            // result is checked, since exactly one permission is requested.
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capture();
                } else {
                    toast("拍照需要存储权限");
                }
            }
        });
    }

    /**
     * 拍照
     */
    private void capture() {
        // A snapshot is only taken from a window the player reports as played. Otherwise the call
        // quietly does nothing.
        if (!mPlayManager.isPlayed(mPlayManager.getSelectedWindowIndex())) {
            return;
        }
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        // Files are named by timestamp to the second, so two captures in the same second use the
        // same path.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + "/Pictures/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        int result = mPlayManager.snapShot(selectedWindowIndex, path, true);
        if (result == 0) {
            toast(getText(R.string.play_capture_success) + path);
            // Registering the file with the media scanner makes it appear in gallery apps without
            // a full rescan.
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);// 相当于发送广播
        } else {
            toast(R.string.play_capture_failed);
        }
    }

    /**
     * 录像
     */
    private void onClickRecord() {
        //申请存储权限
        mSchPermission.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCallback() {
            // Recording needs the same storage permission as capture, requested through the same
            // helper.
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    record();
                } else {
                    toast("录像需要存储权限");
                }
            }
        });
    }

    /**
     * 录像
     */
    private void record() {
        // Toggles recording on the selected window. Only one window may record at a time, so
        // starting is refused while any other window is recording.
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        if (mPlayManager.isRecording(selectedWindowIndex)) {// 正在录像,点击停止
            stopRecord();
            mTvRecord.setSelected(false);
        } else {
            if (mPlayManager.hasRecording()) {// 其它窗口正在录像,不可以
                toast(R.string.play_back_recording);
                return;
            }
            // 开始录像
            startRecord();
            // The button reflects the player's actual recording state rather than assuming
            // startRecord succeeded, so a failed start leaves it unselected.
            mTvRecord.setSelected(mPlayManager.isRecording(selectedWindowIndex));
        }
    }

    /**
     * 开始录像
     */
    private void startRecord() {
        // recordPath is replaced only after the played check passes. Until a recording starts, the
        // array keeps the paths of the previous recording.
        if (!mPlayManager.isPlayed(mPlayManager.getSelectedWindowIndex())) {
            return;
        }
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        // 创建文件,路径
        recordPath = new String[2];
        // Index 0 holds the .dav video and index 1 the .jpg picture, both under external storage.
        // Each path formats the time separately, so the two names can differ by one second.
        recordPath[0] = Environment.getExternalStorageDirectory().getPath() + "/Records/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".dav";
        LogUtil.i(TAG, "recordPath[0]=" + recordPath[0]);
        recordPath[1] = Environment.getExternalStorageDirectory().getPath() + "/Pictures/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        LogUtil.i(TAG, "recordPath[1]=" + recordPath[1]);
        // Directories are created before the player writes to these paths.
        FileStorageUtil.createFilePath(null, recordPath[0]);
        FileStorageUtil.createFilePath(null, recordPath[1]);
        // 开始
        int result = mPlayManager.startRecord(selectedWindowIndex, recordPath, 0);
        if (result == 0) {
            toast(R.string.play_record_start);
            MediaScannerConnection.scanFile(this, recordPath, null, null);
        }
    }

    /**
     * 停止录像
     */
    protected void stopRecord() {
        // Relies on recordPath still holding the paths from the startRecord call that began this
        // recording. The toast shows the video path.
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        int result = mPlayManager.stopRecord(selectedWindowIndex);
        if (result == 0) {// 成功
            toast(getText(R.string.play_record_stop) + recordPath[0]);
            MediaScannerConnection.scanFile(this, recordPath, null, null);// 相当于发送广播
        }
    }

    @SuppressWarnings("unused")
    private void onClickSound() {
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        if (!mPlayManager.isPlaying(selectedWindowIndex)) {// 播放状态下才能执行
            return;
        }
        if (mPlayManager.isOpenAudio(selectedWindowIndex)) {// 声音是开着的,点击关闭
            boolean success = closeAudio(selectedWindowIndex);
            if (success) {
                return;
            }
        }

        if (mPlayManager.hasTalking()) {
            toast(R.string.play_talk_close);
        }
        openAudio(selectedWindowIndex);
    }

    /**
     * 打开声音
     */
    public boolean openAudio(int mSelectedWnd) {
        // The player returns 0 on success, so any other value gives false.
        return 0 == mPlayManager.openAudio(mSelectedWnd);
    }


    /**
     * 关闭声音
     */
    public boolean closeAudio(int mSelectedWnd) {
        // Returns true only when the player reports 0.
        if (0 == mPlayManager.closeAudio(mSelectedWnd)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    private void onClickTalk() {
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        if (!mPlayManager.isPlaying(selectedWindowIndex)) {// 播放状态下才能执行
            return;
        }
        if (mPlayManager.isTalking(selectedWindowIndex)) {// 正在对讲,点击关闭
            // 关闭对讲
            closeTalk(selectedWindowIndex);
        } else {
            // 检查录音权限
            if (!MicHelper.isVoicePermission()) {
                toast(R.string.play_talk_no_permission);
                return;
            }
            // 开启语音对讲
            openTalk(selectedWindowIndex);
        }
    }

    /**
     * 打开语音对讲
     */
    private void openTalk(int selectedWindowIndex) {
        // The guard checks the selected window, while containsKey uses the argument. Callers pass
        // the selected index, so both refer to the same window.
        if (!mPlayManager.isPlayed(mPlayManager.getSelectedWindowIndex())) {
            return;
        }
        if (channelInfoMap.containsKey(selectedWindowIndex)) {
            DpsTalk dpsTalk = null;
            try {
                dpsTalk = new DpsTalk();
                // Talk targets the channel's device UUID rather than the channel code used for
                // video.
                dpsTalk.setCameraID(channelInfoMap.get(mPlayManager.getSelectedWindowIndex()).getDeviceUuid());
                dpsTalk.setDpHandle(String.valueOf(dataAdapterInterface.getDPSDKEntityHandle()));// 句柄
                dpsTalk.setTalkType(1);
                dpsTalk.setTransMode(1);
                // Audio is 8000 Hz at 16 bits per sample. The talk type, transfer mode and encode
                // type values are passed through unchanged.
                dpsTalk.setSampleRate(8000);// 采样率
                dpsTalk.setSampleDepth(16);// 采样精度
                dpsTalk.setEncodeType(14);
                DPSTalkTarget dAudioTarget = new DPSTalkTarget(dpsTalk);
                mPlayManager.startTalk(selectedWindowIndex, dAudioTarget);
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            // The dialog is shown even if building the target threw. It closes on the next handler
            // message, which the talk listener posts on success or failure.
            showProgressDialog();
        }
    }

    /**
     * In fullscreen, back returns to portrait instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (isFull) {
            exitFull();
        } else {
            finish();
        }
    }

    /**
     * Reverses changeToFull. isFull is cleared before initCommonWindow so the portrait size is
     * used. The area bar comes back only if a group list exists, matching getIntentData.
     */
    private void exitFull() {
        isFull = false;
        //退出全屏状态
        quitFullScreen(this);
        //界面竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rlTitle.setVisibility(View.VISIBLE);
        mLinearArea.setVisibility(mGroupInfoList != null ? View.VISIBLE : View.GONE);
        mLinearControl.setVisibility(View.VISIBLE);
        mLinearOperate.setVisibility(View.VISIBLE);
        mLinearFull.setVisibility(View.VISIBLE);
        //初始化播放窗口
        initCommonWindow();
    }

    /**
     * 全屏
     *
     * @param activity
     */
    public static void setFullScreen(Activity activity) {
        // Adding FLAG_FULLSCREEN and clearing the forcing flag hides the status bar.
        // quitFullScreen does the opposite.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * 退出全屏
     *
     * @param activity
     */
    public static void quitFullScreen(Activity activity) {
        // Forces the status bar back and removes the fullscreen flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 停止语音对讲
     */
    private void closeTalk(int selectedWindowIndex) {
        // The toast appears only when the player reports 0. A failed stop is silent.
        int result = mPlayManager.stopTalk(selectedWindowIndex);
        if (result == 0) {// 成功
            toast(R.string.play_talk_close);
        }
    }

    /**
     * 云台
     */
    private void onClickCloud() {
        // PTZ is only toggled on a window that has both played and is still playing.
        if (mPlayManager.isPlayed(mPlayManager.getSelectedWindowIndex()) == false) {// 未播放状态下不可以
            return;
        }
        int selectedWindowIndex = mPlayManager.getSelectedWindowIndex();
        if (!mPlayManager.isPlaying(selectedWindowIndex)) {
            return;
        }
        if (mPlayManager.isOpenPtz(selectedWindowIndex)) {// 已打开，点击关闭
            // Enabling PTZ on a window that is not maximised maximises it and sets a resume flag.
            // Disabling PTZ uses that flag to restore the earlier layout only if this toggle
            // caused the maximise. Both buttons change only when the player returns 0.
            if (0 == mPlayManager.setEnablePtz(selectedWindowIndex, false)) {
                mTvControlCloud.setSelected(false);
                mImgSound.setSelected(false);
                // 恢复成原来状态
                if (mPlayManager.isResumeFlag(selectedWindowIndex)) {
                    mPlayManager.setResumeFlag(selectedWindowIndex, false);
                    mPlayManager.resumeWindow(selectedWindowIndex);
                }
            }
        } else {
            if (0 == mPlayManager.setEnablePtz(selectedWindowIndex, true)) {
                mTvControlCloud.setSelected(true);
                mImgSound.setSelected(true);
                // 本窗口不是最大化的，先最大化，等关闭云台时再恢复成原来大小
                if (mPlayManager.isWindowMax() == false) {
                    mPlayManager.setResumeFlag(selectedWindowIndex, true);
                    mPlayManager.maximizeWindow(selectedWindowIndex);
                }
            }
        }

    }

    /**
     * 码流切换
     *
     * @param streamType 码流类型
     */
    private void changeModeStream(int streamType) {
        // 码流切换,去掉云台
        if (mPlayManager.isOpenPtz(mPlayManager.getSelectedWindowIndex())) {
            // Only the button is cleared here. This method does not disable PTZ itself.
            mTvControlCloud.setSelected(false);
        }
        // 码流切换,去掉录像
        if (mPlayManager.hasRecording()) {
            // Warns that recording ends and clears the record button before the stream is stopped.
            toast(R.string.play_record_stop_tips);
            mTvRecord.setSelected(false);
        }
        int mSelectedWnd = mPlayManager.getSelectedWindowIndex();
        // The window is stopped and then replayed with a new camera. Callers must ensure it has a
        // channel, because getWindowChannelInfo is dereferenced on the next line.
        mPlayManager.stop(mSelectedWnd);
        DPSRTCamera cameraBean = (DPSRTCamera) mPlayManager.getWindowChannelInfo(mSelectedWnd).getCameraParam();
        DPSRTCameraParam dpsrtCameraParam = new DPSRTCameraParam();
        // Camera ID and media type are copied from the window's current camera. Only the stream
        // type changes. The SDK handle is fetched again, and the remaining fields repeat the
        // values from getCamera.
        dpsrtCameraParam.setCameraID(cameraBean.getCameraParam().getCameraID());
        try {
            dpsrtCameraParam.setDpHandle(String.valueOf(dataAdapterInterface.getDPSDKEntityHandle()));// 句柄
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        dpsrtCameraParam.setStreamType(streamType);
        int mediaType = cameraBean.getCameraParam().getMediaType();
        dpsrtCameraParam.setMediaType(mediaType);
        dpsrtCameraParam.setCheckPermission(true);
        dpsrtCameraParam.setStartChannleIndex(-1);
        dpsrtCameraParam.setSeparateNum(0);
        dpsrtCameraParam.setTrackID("601");
        DPSRTCamera mCameraBean = new DPSRTCamera(dpsrtCameraParam);
        // Replays only the selected window. The result comes back through iMediaPlayListener,
        // which then refreshes the stream buttons.
        mPlayManager.playSingle(mSelectedWnd, mCameraBean);

    }

    /**
     * Removes the channel at this index from the map and, by position, from the list, then stops
     * and removes its window.
     */
    private void removePlay(int index) {
        if (channelInfoMap.containsKey(index)) {
            channelInfoMap.remove(index);
            mChannelInfoList.remove(index);
            mPlayManager.removeStop(index);
            refreshBtnState();
        }
    }

    /**
     * 刷新按钮状态（主要控制视频菜单按钮）
     */
    private void refreshBtnState() {
        // Rebuilds the button states for the selected window. The enabled stream buttons come from
        // the channel's supported type, while the selected button and mode label come from the
        // stream actually playing.
        int windowIndex = mPlayManager.getSelectedWindowIndex();
        mTvControlCloud.setSelected(mPlayManager.isOpenPtz(windowIndex));
        mImgPlayPause.setSelected(mPlayManager.isPlaying(windowIndex));
        if (channelInfoMap.containsKey(windowIndex)) {
            // A window with no mapped channel gets -1, which disables all three stream buttons.
            setSupportStreamTag(ChannelInfo.ChannelStreamType.getValue(channelInfoMap.get(windowIndex).getStreamType()));
        } else {
            setSupportStreamTag(-1);
        }
        // If any link in the chain from window to camera parameter is missing, all three are
        // deselected and the mode label keeps its old text.
        if (mPlayManager.getWindowChannelInfo(windowIndex) == null
                || mPlayManager.getWindowChannelInfo(windowIndex).getCameraParam() == null
                || ((DPSRTCamera) mPlayManager.getWindowChannelInfo(windowIndex).getCameraParam()).getCameraParam() == null) {
            mTvStreamMain.setSelected(false);
            mTvStreamAssist.setSelected(false);
            mTvStreamThird.setSelected(false);
            return;
        }
        DPSRTCameraParam camera = ((DPSRTCamera) mPlayManager.getWindowChannelInfo(windowIndex).getCameraParam()).getCameraParam();
        switch (camera.getStreamType()) {
            case Stream_Main_Type:
                mTvStreamMain.setSelected(true);
                mTvStreamAssist.setSelected(false);
                mTvStreamThird.setSelected(false);
                mTvStreamMode.setText("高清");
                break;
            case Stream_Assist_Type:
                mTvStreamMain.setSelected(false);
                mTvStreamAssist.setSelected(true);
                mTvStreamThird.setSelected(false);
                mTvStreamMode.setText("标清");
                break;
            case Stream_Third_Type:
                mTvStreamMain.setSelected(false);
                mTvStreamAssist.setSelected(false);
                mTvStreamThird.setSelected(true);
                mTvStreamMode.setText("流畅");
                break;
            // An unknown stream type leaves both the selection and the label unchanged.
            default:
                break;
        }
    }

    /**
     * 设置码流按钮的支持情况
     *
     * @param supportedStream 支持的码流 1-主码流，2-辅码流，3-第三码流
     */
    public void setSupportStreamTag(int supportedStream) {
        // Support levels add up. Level n enables the first n buttons, so 2 enables main and
        // assist. Any other value, including -1, disables all three.
        switch (supportedStream) {
            case Stream_Main_Type:
                mTvStreamMain.setEnabled(true);
                mTvStreamAssist.setEnabled(false);
                mTvStreamThird.setEnabled(false);
                break;
            case Stream_Assist_Type:
                mTvStreamMain.setEnabled(true);
                mTvStreamAssist.setEnabled(true);
                mTvStreamThird.setEnabled(false);
                break;
            case Stream_Third_Type:
                mTvStreamMain.setEnabled(true);
                mTvStreamAssist.setEnabled(true);
                mTvStreamThird.setEnabled(true);
                break;
            default:
                mTvStreamMain.setEnabled(false);
                mTvStreamAssist.setEnabled(false);
                mTvStreamThird.setEnabled(false);
                break;
        }
    }

    /**
     * setIntent must come first, because getIntentData reads getIntent(). Without it, the old
     * extras would be parsed again and played again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        getIntentData();
    }



}
