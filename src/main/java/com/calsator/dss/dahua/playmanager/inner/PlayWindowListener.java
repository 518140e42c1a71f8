/*
 * Connects the play view's per-window callbacks to the player's public listeners. Playback events
 * become IMediaPlayListener status and time callbacks, window gestures go to IOperationListener,
 * and slide and pinch gestures become PTZ commands on IPTZListener. Most overrides first call the
 * BaseWindowListener version, then use the owning PlayManager to look up the window's
 * WindowChannelInfo or to update its display. A Handler keeps a timeout for each window: a stream
 * start request arms it, and a played, terminal, disconnected, bad-file or finished event cancels
 * it. A window that never produces a stream is therefore reported as eStatusTimeOut after
 * videoTimeOut seconds.
 */
package com.calsator.dss.dahua.playmanager.inner;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.android.dahua.playmanager.IMediaPlayListener;
import com.android.dahua.playmanager.IPTZListener;
import com.android.dahua.playmanager.inner.HlsUtil;
import com.android.dahua.playmanager.inner.RtspUtil;
import com.android.dahua.playmanager.inner.WindowChannelInfo;
import com.velvara.logmodule.LogHelperEx;
import com.calsator.dss.dahua.playmanager.IOperationListener;
import com.calsator.dss.dahua.playmanager.PlayManager;
import com.calsator.dss.utils.LogUtil;
import com.calsator.dss.view.BaseWindowListener;
import com.calsator.dss.view.CellWindow;
import com.calsator.dss.view.IWindowListener;
import com.mm.Api.CloudCamera;
import com.mm.Api.DHHlsCamera;
import com.mm.Api.DPSPBCamera;
import com.mm.Api.DPSRTCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;

public class PlayWindowListener extends BaseWindowListener implements IWindowListener{
    private static final String TAG = "PlayWindowListener";

    /**
     * Set after construction through the setters and cleared by uninit. Every use of these three
     * listeners checks for null, so a missing listener just drops that kind of callback.
     */
    private IPTZListener mIPTZListener = null;
    private IMediaPlayListener mIMediaPlayListener = null;
    private IOperationListener mIOperationListener = null;

    /**
     * Supplies the WindowChannelInfo for each window index and the show* display updates. Its
     * methods are reached directly in several callbacks, so an owner must be supplied before those
     * callbacks arrive.
     */
    private PlayManager mOwner = null;

    /**
     * The handler field initializer runs as part of construction, and a Handler built without a
     * Looper binds to the constructing thread's Looper. Timeout messages are therefore delivered
     * on that thread.
     */
    public PlayWindowListener(PlayManager owner){
        mOwner = owner;

    }

    /**
     * Every handler use checks for null, so after this, timeouts are neither armed nor cancelled.
     * A timeout already queued may still fire, but handleMessage then reports nothing because
     * mIMediaPlayListener is null.
     */
    public void uninit(){
        mIPTZListener = null;
        mIMediaPlayListener = null;
        mIOperationListener = null;
        handler = null;
    }
    private  int videoTimeOut = 20; //视频超时时间
    /**
     * Takes seconds, since the value is multiplied by 1000 when a timeout is armed. Zero or a
     * negative value is ignored and the previous value stays. A new value only affects timeouts
     * armed afterwards.
     */
    public void setVideoTimeOut(int videoTimeOut){
        if(videoTimeOut>0){
            this.videoTimeOut = videoTimeOut;
        }
    }

    /**
     * Cancels the pending timeout for one window, using the same index-plus-one message code that
     * onStreamStartRequest posts.
     */
    public  void reSetState(int windowid) {
        if(handler!= null) {
            handler.removeMessages(windowid+1);
        }
    }

    /**
     * Passing null removes every pending message and runnable on this handler, which cancels the
     * timeouts of all windows at once.
     */
    public  void reSetAllState() {
        if(handler!= null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnPTZListener(IPTZListener listener){
        mIPTZListener = listener;
    }
    public void setOnMediaPlayListener(IMediaPlayListener listener){
        mIMediaPlayListener = listener;
    }

    public void setOnOperationListener(IOperationListener listener){
        mIOperationListener = listener;
    }

    /**
     * Lost frames are ignored, and the base class is not called.
     */
    @Override
    public void onFrameLost(int nWinIndex) {
    }

    @Override
    public void onPlayerResult(int nWinIndex, int nErrorCode, int nPrivateErrorCode) {
        LogHelperEx.e("LiveWindowListener", "onPlayerResult---"+nWinIndex+"code:---"+nErrorCode);
        if(mIMediaPlayListener == null || mOwner == null)
            return;

        // Camera types not matched below, such as FileCamera, keep eStatusUnknow. Such a status
        // does not cancel the timeout.
        IMediaPlayListener.PlayStatusType eType = IMediaPlayListener.PlayStatusType.eStatusUnknow;
        // Nothing is reported when the window has no channel info or camera parameter. When
        // mIMediaPlayListener is null, the owner's showPlayStop is skipped as well.
        WindowChannelInfo info = mOwner.getWindowChannelInfo(nWinIndex);
        if(info != null && info.getCameraParam() != null)
        {
            if(info.getCameraParam() instanceof RTSPCamera)
                eType = RtspUtil.changePlayStatus(nErrorCode);
            else if(info.getCameraParam() instanceof DPSRTCamera || info.getCameraParam() instanceof DPSPBCamera)
                eType = DssUtil.changePlayStatus(nErrorCode);
            else if(info.getCameraParam() instanceof CloudCamera || info.getCameraParam() instanceof DHHlsCamera)
                eType = HlsUtil.changePlayStatus(nErrorCode);
            // Only these four terminal statuses cancel the window's pending timeout. Any other
            // mapped status leaves the timer running, so eStatusTimeOut can still follow.
            if (( eType == IMediaPlayListener.PlayStatusType.eNetworkaAbort || eType == IMediaPlayListener.PlayStatusType.ePlayFailed || eType == IMediaPlayListener.PlayStatusType.ePlayEnd || eType == IMediaPlayListener.PlayStatusType.eBadFile) && handler!= null) {
                handler.removeMessages(nWinIndex+1);
            }
            // The listener is told before the owner updates the window's display.
            mIMediaPlayListener.onPlayeStatusCallback(nWinIndex, eType);
            mOwner.showPlayStop(nWinIndex, eType);
        }
    }

    @Override
    public void onStreamStartRequest(int nWinIndex){
        LogHelperEx.e("LiveWindowListener", "onStreamStartRequest---"+nWinIndex);

        if(handler!= null) {
            // Arms the start timeout. With the default of 20 seconds, a request on window 2 posts
            // what 3 with a 20000 ms delay, and handleMessage turns it back into window 2.
            handler.sendEmptyMessageDelayed(nWinIndex+1 , videoTimeOut * 1000);
        }

        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayeStatusCallback(nWinIndex, IMediaPlayListener.PlayStatusType.eStreamStartRequest);
        if(mOwner != null)
            mOwner.showPlayRequest(nWinIndex);
    }

    @Override
    public void onStreamPlayed(int nWinIndex){
        // The stream arrived, so the timeout is cancelled below. The owner then shows the stream
        // and marks the window as both played and playing.
        super.onStreamPlayed(nWinIndex);
        LogHelperEx.e("LiveWindowListener", "onStreamPlayed---"+nWinIndex);
        if(handler!= null) {
            handler.removeMessages(nWinIndex+1);
        }
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayeStatusCallback(nWinIndex, IMediaPlayListener.PlayStatusType.eStreamPlayed);
        if(mOwner != null)
            mOwner.showStreamPlayed(nWinIndex);
        if(mOwner != null)
            mOwner.setPlayed(nWinIndex,true);
        if(mOwner != null)
            mOwner.setPlaying(nWinIndex,true);

    }

    @Override
    public void onPlayReady(int nWinIndex){
        super.onPlayReady(nWinIndex);
    }

    @Override
    public void onNetworkDisconnected(int nWinIndex){
        // The timeout is cancelled first, so a disconnect during the start phase is reported only
        // as eNetworkaAbort and not also as a timeout.
        super.onNetworkDisconnected(nWinIndex);
        LogHelperEx.e("LiveWindowListener", "onNetworkDisconnected"+nWinIndex);
        if(handler!= null) {
            handler.removeMessages(nWinIndex+1);
        }
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayeStatusCallback(nWinIndex, IMediaPlayListener.PlayStatusType.eNetworkaAbort);
        if(mOwner != null)
            mOwner.showPlayStop(nWinIndex, IMediaPlayListener.PlayStatusType.eNetworkaAbort);
    }

    @Override
    public void onBadFile(int nWinIndex){
        // Unlike onPlayerResult and onNetworkDisconnected, this reports the status to the listener
        // but does not ask the owner to show a stop.
        super.onBadFile(nWinIndex);
        if(handler!= null) {
            handler.removeMessages(nWinIndex+1);
        }
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayeStatusCallback(nWinIndex, IMediaPlayListener.PlayStatusType.eBadFile);
    }

    @Override
    public void onFileTime(int nWinIndex, Time startTime,Time endTime){
        super.onFileTime(nWinIndex, startTime, endTime);
        // Start and end are forwarded as Time.toSeconds() values.
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onFileTime(nWinIndex, startTime.toSeconds(), endTime.toSeconds());
        WindowChannelInfo info = mOwner.getWindowChannelInfo(nWinIndex);
        // The "mp4" test is a lowercase substring match anywhere in the file path. A match stores
        // the start seconds, which switches onPlayerTime to timestamp-based time for this window.
        // A start of 0 seconds leaves getMp4StartTime() at 0, so the timestamp mode stays off.
        if(info != null && info.getCameraParam() != null && info.getCameraParam() instanceof FileCamera) {
            FileCamera m = (FileCamera)(info.getCameraParam());
            if(m.getFileCameraParam().getFilePath().toLowerCase().contains("mp4")) {
                info.setMp4StartTime(startTime.toSeconds());
            }
        }
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex){
        LogHelperEx.e("LiveWindowListener", "onMoveWindowBegin"+nWinIndex);
        super.onMoveWindowBegin(nWinIndex);
        if(mIOperationListener != null) {
            mIOperationListener.onMoveWindowBegin(nWinIndex);
        }
    }
    @Override
    public void onMovingWindow(int nWinIndex, float x, float y){
        LogHelperEx.e("LiveWindowListener", "onMovingWindow"+nWinIndex+"x:"+x+"y:"+y);
        super.onMovingWindow(nWinIndex, x, y);
        if(mIOperationListener != null) {
            mIOperationListener.onMovingWindow(nWinIndex, x, y);
        }
    }
    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float x, float y){
        LogHelperEx.e("LiveWindowListener", "onMoveWindowEnd"+nWinIndex+"x:"+x+"y:"+y);
        super.onMoveWindowEnd(nWinIndex, x, y);
        if(mIOperationListener != null)
            return mIOperationListener.onMoveWindowEnd(nWinIndex, x, y);
        return false;
    }

    @Override
    public void onWindowSelected(int nWinIndex){
        super.onWindowSelected(nWinIndex);
        LogHelperEx.e("LiveWindowListener", "onWindowSelected"+nWinIndex);
        if(mIOperationListener != null)
            mIOperationListener.onWindowSelected(nWinIndex);
    }

    @Override
    public void onWindowUnSelected(int nWinIndex){
        super.onWindowUnSelected(nWinIndex);
    }

    @Override
    public void onPageChange(int nNewPage, int nPrePage, int nCount){
        super.onPageChange(nNewPage, nPrePage, nCount);
        LogHelperEx.e("LiveWindowListener", "onPageChange---prePage:"+nPrePage+"---newPage:"+nNewPage);
        // The owner redraws the current page before the operation listener hears of the change. A
        // split change below makes the same call but passes 0 as the count.
        mOwner.showRanderCurPage(nNewPage, nPrePage, nCount);
        if(mIOperationListener != null)
            mIOperationListener.onPageChange(nNewPage, nPrePage, nCount);
    }
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nCurrentCellNumber){

        LogHelperEx.e("LiveWindowListener", "onWindowDBClick---nWinIndex:"+nWinIndex);
        if(mIOperationListener != null) {
            mIOperationListener.onWindowDBClick(nWinIndex, nCurrentCellNumber);
        }
        // The operation listener is notified first, but the value returned comes from the base
        // class.
        return super.onWindowDBClick(nWinIndex, nCurrentCellNumber);
    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nNewPage, int nPreCellNumber, int nPrePage){
        super.onSplitNumber(nCurCellNumber, nNewPage, nPreCellNumber, nPrePage);
        LogHelperEx.e("LiveWindowListener", "onSplitNumber---prePage:"+nPrePage+"---newPage:"+nNewPage);
        LogHelperEx.e("LiveWindowListener", "onSplitNumber---nPreCellNumber:"+nPreCellNumber+"---nCurCellNumber"+nCurCellNumber);
        mOwner.showRanderCurPage(nNewPage, nPrePage, 0);
        if(mIOperationListener != null)
            mIOperationListener.onSplitNumber(nCurCellNumber, nNewPage, nPreCellNumber, nPrePage);
    }
    @Override
    public void onControlClick(int winIndex, ControlType controlType){
        super.onControlClick(winIndex, controlType);
        LogHelperEx.e("LiveWindowListener", "onControlClick"+winIndex);
        if(mIOperationListener != null)
            mIOperationListener.onControlClick(winIndex, controlType);
    }
    @Override
    public void onSelectWinIndexChange(int winIndex,int oldWinIndex){
        super.onSelectWinIndexChange(winIndex, oldWinIndex);
        LogHelperEx.e("LiveWindowListener", "oldWinIndex:---"+oldWinIndex+"---newWinIndex:"+winIndex);
        // The base class sees every selection, including re-selecting the same window, but the
        // operation listener only hears of an actual change.
        if(winIndex != oldWinIndex)
        {
            if(mIOperationListener != null)
                mIOperationListener.onSelectWinIndexChange(winIndex,oldWinIndex);
        }
    }

    /**
     * This and the following window-size, paging, swap, translate, surface, touch and long-press
     * overrides only delegate or log. onTranslateBegin and onTranslateEnd always return true,
     * whatever the base class does.
     */
    @Override
    public void onMaximineWindowSize(int winIndex, int width, int height){
        super.onMaximineWindowSize(winIndex,width,height);
    }
    @Override
    public void onResumeWindowSize(int winIndex, int width, int height){
        super.onResumeWindowSize(winIndex,width,height);
    }
    @Override
    public void onNoMorePage(boolean isNoMore){
        super.onNoMorePage(isNoMore);
    }
    @Override
    public void onSwapCell(int winIndex, int otherWinIndex){
        super.onSwapCell(winIndex,otherWinIndex);
    }
    /**
     * Maps the eight slide directions to PTZ moves. Any other Direction value leaves the result
     * null, and that null is passed on to onPTZControl.
     */
    private IPTZListener.PtzOperation direction2Ptz(Direction em){
        IPTZListener.PtzOperation ptz = null;
        switch (em) {
            case Up:
                ptz = IPTZListener.PtzOperation.up;
                break;

            case Down:
                ptz = IPTZListener.PtzOperation.down;
                break;

            case Left:
                ptz = IPTZListener.PtzOperation.left;
                break;

            case Right:
                ptz = IPTZListener.PtzOperation.right;
                break;

            case Left_up:
                ptz = IPTZListener.PtzOperation.leftUp;
                break;

            case Left_down:
                ptz = IPTZListener.PtzOperation.leftDown;
                break;

            case Right_up:
                ptz = IPTZListener.PtzOperation.rightUp;
                break;

            case Right_down:
                ptz = IPTZListener.PtzOperation.rightDown;
                break;
        }
        return  ptz;
    }

    /**
     * Only ZOOM_IN and ZOOM_OUT map. Any other ZoomType yields null.
     */
    private IPTZListener.PtzOperation zoomToPtz(ZoomType em){
        IPTZListener.PtzOperation ptz = null;
        switch (em) {
            case ZOOM_IN:
                ptz = IPTZListener.PtzOperation.zoomin;
                break;

            case ZOOM_OUT:
                ptz = IPTZListener.PtzOperation.zoomout;
                break;

        }
        return ptz;
    }
    @Override
    public void onSlippingBegin(Direction em){
        LogUtil.d(TAG,"onSlippingBegin===em="+em.name());
        LogHelperEx.e("LiveWindowListener", "onSlippingBegin"+em.toString());
        super.onSlippingBegin(em);
        if(mIPTZListener!=null){
            // Begin and end send the same direction with window index -1. They differ only in the
            // third argument, which is false here and true in onSlippingEnd.
            mIPTZListener.onPTZControl(-1, direction2Ptz(em), false, false);
        }
    }
    @Override
    public void onSlippingEnd(Direction em){
        LogUtil.d(TAG,"onSlippingEnd===em="+em.name());
        LogHelperEx.e("LiveWindowListener", "onSlippingEnd"+em.toString());
        super.onSlippingEnd(em);
        if(mIPTZListener!=null){
            mIPTZListener.onPTZControl(-1, direction2Ptz(em), true, false);
        }
    }

    /**
     * Electronic zoom callbacks are only logged and passed to the base class. No PTZ command is
     * sent for them.
     */
    @Override
    public void onEZoomBegin(int winIndex){
        LogUtil.d(TAG,"onEZoomBegin===winIndex="+winIndex);
        LogHelperEx.e("LiveWindowListener", "onEZoomBegin");
        super.onEZoomBegin(winIndex);
    }
    @Override
    public void onEZooming(int winIndex, float scale){
        LogUtil.d(TAG,"onEZooming===winIndex="+winIndex+",scale="+scale);
        LogHelperEx.e("LiveWindowListener", "onEZooming"+scale);
        super.onEZooming(winIndex,scale);
    }
    @Override
    public void onEZoomEnd(int winIndex){
        LogUtil.d(TAG,"onEZoomEnd===winIndex="+winIndex);
        LogHelperEx.e("LiveWindowListener", "onEZoomEnd" );
        super.onEZoomEnd(winIndex);
    }

    @Override
    public void onPTZZoomBegin(int winIndex){
        LogUtil.d(TAG,"onPTZZoomBegin===winIndex="+winIndex);
        LogHelperEx.e("LiveWindowListener", "onPTZZoomBegin" );
        super.onPTZZoomBegin(winIndex);
        if(mIPTZListener!=null){
            // Opens a PTZ zoom gesture with scale 1.0 and the deFault operation. The direction is
            // only known once scale updates arrive.
            mIPTZListener.onPTZZooming(winIndex,1.0f, IPTZListener.PtzOperation.deFault, IPTZListener.PtzZoomState.zoomBegin);
        }
    }
    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType){
        LogUtil.d(TAG,"onPTZZoomEnd===winIndex="+winIndex+",zoomType="+zoomType.name());
        LogHelperEx.e("LiveWindowListener", "onPTZZoomEnd"+zoomType.toString());
        super.onPTZZoomEnd(winIndex,zoomType);
        // The zoom gesture is closed with scale 0 and the final direction. A ZoomType other than
        // ZOOM_IN or ZOOM_OUT sends no end message at all.
        switch (zoomType){
            case ZOOM_IN:
                if(mIPTZListener!=null){
                    mIPTZListener.onPTZZooming(winIndex,0, IPTZListener.PtzOperation.zoomin, IPTZListener.PtzZoomState.zoomEnd);
                }
                break;
            case ZOOM_OUT:
                if(mIPTZListener!=null){
                    mIPTZListener.onPTZZooming(winIndex,0, IPTZListener.PtzOperation.zoomout, IPTZListener.PtzZoomState.zoomEnd);
                }
                break;
        }
    }
    @Override
    public void onPTZZooming(int winIndex, float scale){
        LogUtil.d(TAG,"onPTZZooming===winIndex="+winIndex+",scale="+scale);
        LogHelperEx.e("LiveWindowListener", "onPTZZooming"+scale);
        IPTZListener.PtzOperation  zoomType = IPTZListener.PtzOperation.zoomin;
        // The direction comes from the pinch scale. For example, 1.2 gives zoomin and 0.8 gives
        // zoomout, while exactly 1.0 falls to zoomout.
        if(scale>1.0f){
            zoomType = IPTZListener.PtzOperation.zoomin;
        } else {
            zoomType = IPTZListener.PtzOperation.zoomout;

        }
        super.onPTZZooming(winIndex,scale);
        if(mIPTZListener!=null){
            mIPTZListener.onPTZZooming(winIndex,scale, zoomType, IPTZListener.PtzZoomState.zooming);
        }
    }
    @Override
    public boolean onTranslateBegin(int winIndex){
        super.onTranslateBegin(winIndex);
        return true;
    }
    @Override
    public void onTranslate(int winIndex, float x, float y){
        super.onTranslate(winIndex,x,y);
    }
    @Override
    public boolean onTranslateEnd(int winIndex){
        super.onTranslateEnd(winIndex);
        return true;
    }

    @Override
    public boolean onWindowLongPressed(int winIndex){
        LogUtil.d(TAG,"onWindowLongPressed===nWinIndex="+winIndex);
        LogHelperEx.e("LiveWindowListener", "onWindowLongPressed"+winIndex);
        return super.onWindowLongPressed(winIndex);
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction dir){
        LogUtil.d(TAG,"onWindowLongPressBegin===winIndex="+winIndex+",dir="+dir.name());
        LogHelperEx.e("LiveWindowListener", "onWindowLongPressBegin"+winIndex);
        return super.onWindowLongPressBegin(winIndex,dir);
    }
    @Override
    public boolean onWindowLongPressing(int winIndex, Direction dir){
        LogHelperEx.e("LiveWindowListener", "onWindowLongPressing"+winIndex);
        LogUtil.d(TAG,"onWindowLongPressing===winIndex="+winIndex+",dir="+dir.name());
        return super.onWindowLongPressing(winIndex,dir);
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction dir){
        LogUtil.d(TAG,"onWindowLongPressEnd===winIndex="+winIndex+",dir="+dir.name());
        LogHelperEx.e("LiveWindowListener", "onWindowLongPressEnd"+winIndex);
        return super.onWindowLongPressEnd(winIndex,dir);
    }
    @Override
    public void onSurfaceCreated(CellWindow window, int winIndex){
        super.onSurfaceCreated(window,winIndex);
    }

    @Override
    public void onSurfaceChanged(CellWindow window, int winIndex){
        super.onSurfaceChanged(window,winIndex);

    }
    @Override
    public boolean onDirectionEvent(Direction dir){
        return super.onDirectionEvent(dir);
    }

    @Override
    public boolean onEvent(EventType event, String data, String ext){
        return super.onEvent(event,data,ext);
    }
    @Override
    public void onReceiveData( int winIndex,byte[] data, int dataLength){
        super.onReceiveData(winIndex,data,dataLength);

    }
    @Override
    public void onPlayerTime(int winIndex,Time time,int timeStamp){
        super.onPlayerTime(winIndex,time,timeStamp);
        // The whole time conversion, including the first-callback decision for cloud playback,
        // runs only while a media listener is set. Without one, isFirstPlayResult stays true until
        // a later callback.
        if(mIMediaPlayListener != null) {

            WindowChannelInfo info = mOwner.getWindowChannelInfo(winIndex);

            if(info != null && info.getCameraParam() != null){
                // File playback that onFileTime marked as MP4 reports the timestamp divided by
                // 1000 with integer division. For example, 12345 becomes 12.
                if(info.getCameraParam() instanceof FileCamera && info.getMp4StartTime() > 0)
                    mIMediaPlayListener.onPlayTime(winIndex, timeStamp/1000);
                else if(info.getCameraParam() instanceof CloudCamera) {
                    CloudCamera cloudCamera = (CloudCamera) info.getCameraParam();
                    if (info.isFirstPlayResult()) {//首次回调时，按与录像开始时间的偏差决定是否按时间戳计算播放时间
                        // For example, a reported time of 1200 against a record start of 1000
                        // differs by 200, which is more than 150, so this window switches to
                        // timestamp mode. The first timestamp is kept as the base.
                        if (Math.abs(time.toSeconds() - info.getRecordStartTime()) > 150) {
                            info.setBaseStamp(timeStamp);
                            info.setTsFlow(true);
                            LogHelperEx.e("isTsFlow", "true");
                        } else {
                            info.setTsFlow(false);
                            LogHelperEx.e("isTsFlow", "false");
                        }
                        info.setFirstPlayResult(false);
                    }
                    // In timestamp mode, with a record start of 1000, a base of 5000 and a current
                    // stamp of 65000, the time is 1000 + 60000 / 1000 = 1060.
                    long temptime = info.isTsFlow() ? info.getRecordStartTime() + (timeStamp - info.getBaseStamp()) / 1000: time.toSeconds();//基于时间戳的时间
                    // Once the computed time reaches the record end, ePlayEnd is reported instead
                    // of a time. This happens on each later callback that is still past the end,
                    // and this path does not touch the timeout handler.
                    if (temptime < info.getRecordEndTime())
                        mIMediaPlayListener.onPlayTime(winIndex , temptime);
                    else
                        mIMediaPlayListener.onPlayeStatusCallback(winIndex, IMediaPlayListener.PlayStatusType.ePlayEnd);
                }
                else
                    mIMediaPlayListener.onPlayTime(winIndex, time.toSeconds());
            }
        }
    }
    @Override
    public void onPlayFinished( int winIndex){
        // Finishing cancels the window's timeout and reports ePlayEnd. The owner's display is not
        // updated here.
        super.onPlayFinished(winIndex);
        if(handler!= null) {
            handler.removeMessages(winIndex+1);
        }
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayeStatusCallback(winIndex, IMediaPlayListener.PlayStatusType.ePlayEnd);
    }
    @Override
    public boolean onFlingMoveing(int winIndex, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, Direction dir){
        return super.onFlingMoveing(winIndex,e1,e2,velocityX,velocityY,dir);
    }
    @Override
    public boolean onScrollMoveing(int winIndex,MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, Direction dir){
        return super.onScrollMoveing(winIndex,e1,e2,velocityX,velocityY,dir);
    }
    @Override
    public boolean onTouch(int winIndex, MotionEvent ev){
        return super.onTouch(winIndex,ev);
    }

    /**
     * Resolution changes, record stops and byte-count data notices are ignored, and the base class
     * is not called.
     */
    @Override
    public void onResolutionChanged(int nWinIndex, int width, int height){
    }
    @Override
    public void onRecordStop(int nWinIndex, int method){
    }
    @Override
    public void onReceiveData(int winIndex, int length){
    }
    @Override
    public void onPlayerTimeAndStamp(int nWinIndex, String strTime, long lTimeMinTick, long lTimeStamp){
        super.onPlayerTimeAndStamp(nWinIndex,strTime,lTimeMinTick,lTimeStamp);
        WindowChannelInfo windowChannelInfo = mOwner.getWindowChannelInfo(nWinIndex);
        // The tick is stored as the window's current progress before the listener is notified, so
        // the channel info already holds it when the listener runs.
        windowChannelInfo.setCurrentProgress(lTimeMinTick);
        if(mIMediaPlayListener != null)
            mIMediaPlayListener.onPlayerTimeAndStamp(nWinIndex, lTimeMinTick);


    }

    // 消息 what 为窗口索引加一，超时未出流时回调 eStatusTimeOut
    private Handler handler = new Handler(){


        // The message code minus one gives back the window index. A timeout only reports
        // eStatusTimeOut and does not stop playback or update the owner's display.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mIMediaPlayListener != null)
                mIMediaPlayListener.onPlayeStatusCallback(msg.what-1, IMediaPlayListener.PlayStatusType.eStatusTimeOut);
        }
    };
}
