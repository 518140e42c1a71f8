/*
 * Drives the single-channel live view against the local platform server: open logs the SDK in,
 * fetches the channel through it and starts PlayOnlineActivity with that channel and a three-level
 * group path. The tests then read playback state from the activity's play manager, the views'
 * selected flags and the server's recorded stream and PTZ requests. They cover pause and resume,
 * stream switching, a refused channel, PTZ gestures against electronic zoom, snapshot and
 * recording, and full screen. Touches are built with MotionEvent.obtain and dispatched straight to
 * the play window's first cell, whose children are reached by index. Most effects arrive
 * asynchronously, so checks wait with await first.
 */
package com.calsator.dss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.entity.GroupInfo;
import com.calsator.dss.AppTestBase;
import com.calsator.dss.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The live view, as HomeActivity opens it for one channel, against the platform stand-in. */
public class PlayOnlineActivityTest extends AppTestBase {
    /**
     * Stream requests come back from the server as this code, a colon and the stream number, ":1"
     * being the main stream.
     */
    private static final String PTZ_CHANNEL = "1000002$1$0$0"; // online, PTZ, up to the third stream
    /**
     * Set by open and read by every view lookup, so each test calls open first.
     */
    private PlayOnlineActivity activity;

    private void open(String channelId) throws Exception {
        DataAdapteeImpl sdk = DataAdapteeImpl.getInstance();
        // The SDK is set up, pointed at the server's SDK port and logged in here so the channel
        // can be queried from the server.
        sdk.createDataAdapter(DataAdapteeImpl.class.getName());
        sdk.initServer("127.0.0.1", server.getSdkPort());
        sdk.login("admin", "admin123", "1", "imei", 2);
        ArrayList<GroupInfo> groups = new ArrayList<>();
        // The three names form the breadcrumb: the second is shown in tv_area_1, and tv_area_2
        // links back to home at level 2.
        for (String name : new String[]{"监控中心", "东区园区", "一号楼"}) {
            GroupInfo group = new GroupInfo();
            group.setGroupName(name);
            groups.add(group);
        }
        Intent intent = new Intent(app, PlayOnlineActivity.class)
                .putExtra("channel_info_list", new ArrayList<>(sdk.queryChannels(Collections.singletonList(channelId))))
                .putExtra("group_info_list", groups);
        activity = start(PlayOnlineActivity.class, intent);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ViewGroup cell() {
        // The first child of the play window is the single cell; its children are used by
        // position, with the picture at 0 and the replay image at 3.
        return (ViewGroup) ((ViewGroup) view(R.id.play_window)).getChildAt(0);
    }

    private ImageView picture() {
        return (ImageView) cell().getChildAt(0);
    }

    private void awaitPlaying() throws Exception {
        // Playing is read from the play manager for window 0 and must be mirrored by the replay
        // button's selected state.
        await(() -> activity.mPlayManager.isPlaying(0));
        assertTrue(view(R.id.play_online_ver_control_replay).isSelected());
    }

    private void clickAndAwaitToast(int id) throws Exception {
        // Clearing toasts first makes the wait below end only on a toast raised by this click.
        ShadowToast.reset();
        view(id).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Sends one touch event with the given pointers (x, y, x, y, ...) to the cell. */
    private void touch(long downTime, long offset, int action, float... xy) {
        // Pointers arrive as x,y pairs, so n is half the array length; each pointer's id is its
        // index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, n, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        cell().dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it is returned after dispatch.
        event.recycle();
    }

    private void pinch(float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The pointer index is shifted into the action so POINTER_DOWN and POINTER_UP refer to the
        // second finger, index 1.
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers stay symmetric about (160, 120); pinch(20, 60) spreads them from 40 to 120
        // pixels apart through 80, a zoom in, while pinch(60, 20) reverses it.
        touch(t, 0, MotionEvent.ACTION_DOWN, 160 - from, 120);
        touch(t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << second), 160 - from, 120, 160 + from, 120);
        touch(t, 20, MotionEvent.ACTION_MOVE, 160 - (from + to) / 2, 120, 160 + (from + to) / 2, 120);
        touch(t, 30, MotionEvent.ACTION_MOVE, 160 - to, 120, 160 + to, 120);
        touch(t, 40, MotionEvent.ACTION_POINTER_UP | (1 << second), 160 - to, 120, 160 + to, 120);
        touch(t, 50, MotionEvent.ACTION_UP, 160 - to, 120);
    }

    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t, 50, MotionEvent.ACTION_UP, 100, 100);
        // The second tap follows 150 ms after the first, close enough for the pair to be a double
        // tap.
        touch(t + 150, 0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t + 150, 50, MotionEvent.ACTION_UP, 100, 100);
    }

    @Test
    public void playsPausesReplaysStopsOnNetworkLossAndLinksBack() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        assertEquals("一号楼大厅球机", ((TextView) view(R.id.tv_channel_name)).getText().toString());
        assertEquals("东区园区", ((TextView) view(R.id.tv_area_1)).getText().toString());
        assertEquals(View.VISIBLE, picture().getVisibility());
        assertNotNull(picture().getDrawable());
        assertTrue(view(R.id.stream_main).isSelected());
        assertEquals("高清", ((TextView) view(R.id.play_online_ver_control_stream_mode)).getText().toString());

        // The replay button toggles: this click stops playback and hides the picture, the next
        // plays again.
        view(R.id.play_online_ver_control_replay).performClick();
        assertFalse(view(R.id.play_online_ver_control_replay).isSelected());
        assertFalse(activity.mPlayManager.isPlaying(0));
        assertEquals(View.INVISIBLE, picture().getVisibility());
        view(R.id.play_online_ver_control_replay).performClick();
        awaitPlaying();

        // Pausing the activity stops the stream and resuming starts it again.
        controllerOf(activity).pause();
        assertFalse(activity.mPlayManager.isPlaying(0));
        controllerOf(activity).resume();
        awaitPlaying();
        // The first play, the replay and the resume each requested the main stream, giving three
        // identical requests.
        assertEquals(Collections.nCopies(3, PTZ_CHANNEL + ":1"), server.getStreamRequests());

        ShadowToast.reset();
        server.stop(); // the live stream's connection drops
        // Idling the main looper and sleeping in turn gives the network thread up to 5 seconds to
        // notice the drop and post the error toast.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.play_net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mPlayManager.isPlaying(0));
        assertEquals(View.VISIBLE, cell().getChildAt(3).getVisibility()); // the replay image

        // The area link returns home at level 2 and finishes this screen.
        view(R.id.tv_area_2).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("level", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusStillQueuedAtDestroyIsDropped() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        // With the looper paused, a stream-played message stays queued while the activity is
        // destroyed; idling then delivers it, and the test passes only if handling it after
        // destroy does not throw.
        shadowOf(Looper.getMainLooper()).pause();
        activity.mPlayOnlineHander.obtainMessage(PlayOnlineActivity.KEY_Handler_Stream_Played, 0).sendToTarget();
        controllerOf(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesStreams() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        // Choosing the stream that is already playing only toasts.
        clickAndAwaitToast(R.id.stream_main);
        assertEquals("当前已是该模式", ShadowToast.getTextOfLatestToast());
        view(R.id.stream_assist).performClick();
        await(() -> view(R.id.stream_assist).isSelected());
        assertEquals("标清", ((TextView) view(R.id.play_online_ver_control_stream_mode)).getText().toString());
        view(R.id.stream_third).performClick();
        await(() -> view(R.id.stream_third).isSelected());
        // After main (":1") and assist (":2"), the third request is the switch to stream 3.
        assertEquals(PTZ_CHANNEL + ":3", server.getStreamRequests().get(2));

        // Once playback is stopped, stream switches are refused until it plays again.
        view(R.id.play_online_ver_control_replay).performClick();
        clickAndAwaitToast(R.id.stream_main);
        assertEquals("请在播放后切换", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedChannelStopsAndReplaysFromItsImage() throws Exception {
        // The offline channel is refused, so no stream is requested, the cell shows the replay
        // image and the replay button stays unselected.
        server.setChannelOnline(PTZ_CHANNEL, false);
        open(PTZ_CHANNEL);
        View replay = cell().getChildAt(3);
        await(() -> replay.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell().getChildAt(4).getVisibility());
        assertFalse(activity.mPlayManager.isPlayed(0));
        assertFalse(view(R.id.play_online_ver_control_replay).isSelected());
        assertTrue(server.getStreamRequests().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Recording is refused while nothing plays, even with storage permission.
        view(R.id.play_online_ver_control_record).performClick();
        assertFalse(view(R.id.play_online_ver_control_record).isSelected());

        server.setChannelOnline(PTZ_CHANNEL, true);
        // With the channel back online, tapping the replay image hides it and plays with exactly
        // one stream request.
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        awaitPlaying();
        assertEquals(1, server.getStreamRequests().size());
    }

    @Test
    public void ptzGesturesAndElectronicZoom() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        // Turning PTZ on maximizes the window and selects window 0.
        view(R.id.tv_control_cloud).performClick();
        assertTrue(view(R.id.tv_control_cloud).isSelected());
        assertTrue(activity.mPlayManager.isWindowMax());
        assertEquals(0, activity.mPlayManager.getSelectedWindowIndex());

        // A drag from (200, 200) up and left to (100, 100) is recorded as a leftUp command, once
        // with flag false and once with true; the spread that follows adds zoomAdd.
        long t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN, 200, 200);
        touch(t, 20, MotionEvent.ACTION_MOVE, 150, 150);
        touch(t, 40, MotionEvent.ACTION_MOVE, 100, 100);
        touch(t, 60, MotionEvent.ACTION_UP, 100, 100);
        pinch(20, 60);
        List<String> expected = Arrays.asList(PTZ_CHANNEL + ":leftUp:false", PTZ_CHANNEL + ":leftUp:true",
                PTZ_CHANNEL + ":zoomAdd:true");
        // PTZ commands reach the server asynchronously, so the test waits for all three before
        // checking them.
        await(() -> server.getPtzCommands().containsAll(expected));
        assertTrue(server.getPtzCommands().containsAll(expected));

        // With PTZ off the same pinch scales the picture locally, above 1 on spreading and back to
        // 1 on closing.
        view(R.id.tv_control_cloud).performClick();
        assertFalse(view(R.id.tv_control_cloud).isSelected());
        assertFalse(activity.mPlayManager.isOpenPtz(0));
        int sent = server.getPtzCommands().size();
        pinch(20, 60);
        assertTrue(picture().getScaleX() > 1f);
        pinch(60, 20);
        assertEquals(1f, picture().getScaleX(), 0.01f);
        // The pause gives any late command time to arrive, so an unchanged count shows the zoom
        // sent no PTZ command.
        Thread.sleep(200);
        assertEquals(sent, server.getPtzCommands().size());
    }

    @Test
    public void snapshotAndRecordingNeedStorage() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        // Without storage permission, capture requests it, and a denial toasts.
        view(R.id.play_online_ver_control_capture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拍照需要存储权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickAndAwaitToast(R.id.play_online_ver_control_capture);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(app.getString(R.string.play_capture_success)));
        // The success toast ends with the file path, which starts at its first '/'; the file must
        // begin with the JPEG start marker FF D8.
        byte[] jpeg = Files.readAllBytes(new File(toast.substring(toast.indexOf('/'))).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        clickAndAwaitToast(R.id.play_online_ver_control_record);
        assertEquals(app.getString(R.string.play_record_start), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.play_online_ver_control_record).isSelected());
        clickAndAwaitToast(R.id.play_online_ver_control_record);
        toast = ShadowToast.getTextOfLatestToast();
        // Stopping the recording toasts the path of a .dav file; it is read as ISO-8859-1 so each
        // byte maps to one char, and must start with a header naming the channel and stream 1.
        assertTrue(toast, toast.startsWith(app.getString(R.string.play_record_stop)) && toast.endsWith(".dav"));
        String video = new String(Files.readAllBytes(new File(toast.substring(toast.indexOf('/'))).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(video.startsWith("DAV " + PTZ_CHANNEL + " stream 1"));
    }

    @Test
    public void fullScreenEntersAndLeaves() throws Exception {
        open(PTZ_CHANNEL);
        awaitPlaying();
        View title = view(R.id.playonline_title);
        View window = view(R.id.play_window);
        // Three ways into full screen: the control button, the full-screen bar and a double tap,
        // marked by 0; the buttons leave by back press, the double tap by another double tap.
        int[] enter = {R.id.play_online_ver_control_full, R.id.linear_full, 0};
        for (int id : enter) {
            if (id != 0) {
                view(id).performClick();
            } else {
                doubleTap();
            }
            assertEquals(View.GONE, title.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            // Full screen is landscape, hides the title and lets the cell fill the window's width.
            assertTrue(window.getWidth() > window.getHeight());
            assertEquals(window.getWidth(), cell().getWidth());
            if (id != 0) {
                activity.onBackPressed();
            } else {
                doubleTap();
            }
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            // Back in portrait the window is 4:3, so 320 wide gives 240 high.
            assertEquals(window.getWidth() * 3 / 4, window.getHeight());
        }
        // A back press that leaves full screen must not close the activity.
        assertFalse(activity.isFinishing());
    }
}
