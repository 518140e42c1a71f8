/*
 * Exercises the favourites feature end to end for the user saved under "userName": the collect
 * button on the live screen adds or removes the shown channel, and the collection screen lists,
 * filters and plays only that user's saved channels. One test drives the toggle through
 * PlayOnlineActivity and reads the result back through fresh CollectionActivity instances. The
 * other seeds the database directly with ChannelBean rows for two users, then checks list order,
 * the offline-channel toast, the play intent and the three search outcomes. Both set the user name
 * before any screen starts, since favourites are kept per user.
 */
package com.calsator.dss;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.business.entity.ChannelInfo;
import com.calsator.dss.activity.CollectionActivity;
import com.calsator.dss.activity.PlayOnlineActivity;
import com.calsator.dss.base.DSSApplication;
import com.calsator.dss.database.ChannelBean;
import com.calsator.dss.database.DatabaseHelper;
import com.example.dhcommonlib.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CollectionTest extends AppTestBase {

    /**
     * Builds a channel with only the fields these tests read: serial code, display name and state,
     * with the stream type fixed to main, which the play test later expects to find in the
     * launched intent.
     */
    private static ChannelInfo channel(String id, String name, ChannelInfo.ChannelState state) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChnSncode(id);
        channelInfo.setName(name);
        channelInfo.setState(state);
        channelInfo.setStreamType(ChannelInfo.ChannelStreamType.Main);
        return channelInfo;
    }

    @Test
    public void collectButtonOfLiveScreenAddsAndRemovesTheFavourite() throws Exception {
        PreferencesHelper.getInstance(app).set("userName", "admin");
        ArrayList<ChannelInfo> channels = new ArrayList<>(asList(channel("1000001$1$0$0", "大门入口", ChannelInfo.ChannelState.Online)));
        Intent intent = new Intent(app, PlayOnlineActivity.class).putExtra("channel_info_list", channels);
        View collect = start(PlayOnlineActivity.class, intent).findViewById(R.id.tv_collect);
        collect.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collect.isSelected());

        // A second launch of the same intent must show the button already selected, so the
        // favourite was stored and not just held in the first activity's views.
        View again = start(PlayOnlineActivity.class, intent).findViewById(R.id.tv_collect);
        assertTrue(again.isSelected());
        // A fresh collection screen lists the new favourite by name.
        assertEquals(asList("大门入口"), rows((ListView) start(CollectionActivity.class, null).findViewById(R.id.deviceChannellist)));
        // Clicking the selected button removes the favourite, and the empty list afterwards shows
        // the removal reached storage too.
        again.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isSelected());
        assertEquals(asList(), rows((ListView) start(CollectionActivity.class, null).findViewById(R.id.deviceChannellist)));
    }

    @Test
    public void listsSearchesAndPlaysTheUsersFavourites() throws Exception {
        PreferencesHelper.getInstance(app).set("userName", "admin");
        DatabaseHelper db = DatabaseHelper.getInstance(DSSApplication.getApplication());
        // Two rows belong to "admin" and one to "guest"; only the admin rows may be listed, in the
        // order they were created.
        db.getDao(ChannelBean.class).create(new ChannelBean("admin", channel("1000001$1$0$0", "大门入口", ChannelInfo.ChannelState.Online)));
        db.getDao(ChannelBean.class).create(new ChannelBean("admin", channel("1000001$1$0$2", "大门停车场", ChannelInfo.ChannelState.Offline)));
        db.getDao(ChannelBean.class).create(new ChannelBean("guest", channel("1000004$1$0$0", "仓库门口", ChannelInfo.ChannelState.Online)));

        CollectionActivity collection = start(CollectionActivity.class, null);
        ListView list = collection.findViewById(R.id.deviceChannellist);
        assertEquals(asList("大门入口", "大门停车场"), rows(list));

        // Row 1 is the offline channel, so tapping it only toasts and starts nothing.
        click(list, 1);
        assertEquals(collection.getString(R.string.device_channel_null), ShadowToast.getTextOfLatestToast());
        click(list, 0);
        // Tapping the online row starts the live screen with a one-channel list whose code and
        // main stream type match the saved favourite.
        Intent play = nextStarted();
        assertEquals(PlayOnlineActivity.class.getName(), play.getComponent().getClassName());
        ChannelInfo played = ((List<ChannelInfo>) play.getSerializableExtra("channel_info_list")).get(0);
        assertEquals("1000001$1$0$0", played.getChnSncode());
        assertEquals(ChannelInfo.ChannelStreamType.Main, played.getStreamType());

        EditText search = collection.findViewById(R.id.search_et);
        search.setText("停车");
        // Search runs on the IME search action, not on text change, so each query is set and then
        // submitted.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(asList("大门停车场"), rows(list));
        // This text matches only the guest's channel, which is outside admin's favourites, so the
        // search finds nothing.
        search.setText("仓库");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索无结果", ShadowToast.getTextOfLatestToast());
        // An empty query is refused with a prompt.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
