/*
 * Walks the home screen's group tree against the server's fixed data: opening groups and channels,
 * toasts for offline channels and empty groups, back navigation, a level link, search, favourites
 * and logout. Each step waits with await until the list shows the expected rows and then asserts
 * them, so a wait that runs out still fails with the rows actually shown.
 */
package com.calsator.dss;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.GroupInfo;
import com.calsator.dss.activity.CollectionActivity;
import com.calsator.dss.activity.HomeActivity;
import com.calsator.dss.activity.LoginActivity;
import com.calsator.dss.activity.PlayOnlineActivity;
import com.calsator.dss.activity.SearchActivity;
import com.calsator.dss.group.ChannelFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BrowseTest extends AppTestBase {

    /**
     * The top-level groups in the server's data; openHome waits for exactly these rows.
     */
    private static final List<String> ROOT = asList("东区园区", "西区园区");

    private HomeActivity home;
    private ListView list;

    private void openHome() throws Exception {
        home = start(HomeActivity.class, link("home", "admin123"));
        list = home.findViewById(R.id.deviceChannellist);
        await(() -> rows(list).equals(ROOT));
        assertEquals(ROOT, rows(list));
    }

    private void openGroup(int position, List<String> expected) throws Exception {
        click(list, position);
        await(() -> rows(list).equals(expected));
        assertEquals(expected, rows(list));
    }

    @Test
    public void browsesGroupsAndChannelsAndGoesBack() throws Exception {
        openHome();
        // The channel is set offline on the server before its level is opened, so the rows loaded
        // for that level carry the new state.
        server.setChannelOnline("1000001$1$0$1", false);
        openGroup(0, asList("一号楼", "二号楼", "大门入口", "大门出口"));
        click(list, 3);
        // The fourth row at this level is expected to toast device_channel_null instead of opening
        // anything.
        assertEquals(home.getString(R.string.device_channel_null), ShadowToast.getTextOfLatestToast());
        server.setChannelOnline("1000002$1$0$2", false);
        openGroup(0, asList("一号楼大厅球机", "一号楼走廊", "一号楼电梯"));
        // Online channel rows are drawn black and offline ones gray.
        assertEquals(Color.BLACK, rowText(list, 0).getCurrentTextColor());
        assertEquals(Color.GRAY, rowText(list, 2).getCurrentTextColor());
        // This gray row is kept so it can be passed back later as a recycled view.
        View offlineRow = list.getAdapter().getView(2, null, list);

        click(list, 2);
        assertEquals(home.getString(R.string.device_channel_null), ShadowToast.getTextOfLatestToast());
        // A click on an online channel starts PlayOnlineActivity at once, with no await.
        click(list, 0);
        Intent play = nextStarted();
        assertEquals(PlayOnlineActivity.class.getName(), play.getComponent().getClassName());
        List<ChannelInfo> channels = (List<ChannelInfo>) play.getSerializableExtra("channel_info_list");
        assertEquals("1000002$1$0$0", channels.get(0).getChnSncode());
        List<GroupInfo> groups = (List<GroupInfo>) play.getSerializableExtra("group_info_list");
        assertEquals("一号楼", groups.get(2).getGroupName());

        // The first back is asserted without waiting, so the parent level must be redrawn at once;
        // the step back to the root after it is awaited.
        home.onBackPressed();
        assertEquals(asList("一号楼", "二号楼", "大门入口", "大门出口"), rows(list));
        // Passing offlineRow as convertView checks that the adapter resets the gray color it set
        // on that view.
        TextView groupRow = list.getAdapter().getView(1, offlineRow, list).findViewById(R.id.device_area_text);
        assertEquals(Color.BLACK, groupRow.getCurrentTextColor()); // a group row drawn on a recycled channel row
        home.onBackPressed();
        await(() -> rows(list).equals(ROOT));
        assertEquals(ROOT, rows(list));
        // At the root, one more back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void emptyGroupToasts() throws Exception {
        openHome();
        openGroup(1, asList("仓库", "空置楼"));
        click(list, 1);
        // The toast comes after a background load, so it is awaited; the list must stay on the
        // same level.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该组织下无设备", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("仓库", "空置楼"), rows(list));
    }

    @Test
    public void levelLinkOfLiveScreenReturnsToThatLevel() throws Exception {
        openHome();
        openGroup(0, asList("一号楼", "二号楼", "大门入口", "大门出口"));
        openGroup(0, asList("一号楼大厅球机", "一号楼走廊", "一号楼电梯"));
        click(list, 0);
        // The new intent reaches the running activity through the controller; the list must settle
        // on the two rows given, and back must then return to the root.
        controllerOf(home).newIntent(new Intent(app, HomeActivity.class).putExtra("level", 2));
        await(() -> rows(list).equals(asList("一号楼", "二号楼")));
        assertEquals(asList("一号楼", "二号楼"), rows(list));
        home.onBackPressed();
        await(() -> rows(list).equals(ROOT));
        assertEquals(ROOT, rows(list));
    }

    @Test
    public void searchListsMatchingChannelsAndPlaysOnlineOne() throws Exception {
        openHome();
        // Search on the home screen waits until all 11 channels of the server's data are loaded.
        await(() -> ChannelFactory.getInstance().getAllChannelInfo().size() == 11);
        EditText homeSearch = home.findViewById(R.id.search_et);
        homeSearch.setText("大门");
        // The search action is expected to start another activity carrying the keyword.
        homeSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = nextStarted();
        assertEquals("大门", intent.getStringExtra("search_keyword"));

        // SearchActivity is started with that same intent, and its results are asserted at once,
        // with no await.
        SearchActivity search = start(SearchActivity.class, intent);
        ListView results = search.findViewById(R.id.deviceChannellist);
        assertEquals(asList("大门入口", "大门出口", "大门停车场"), rows(results));
        // The third result is expected to toast device_channel_null, and the first to open the
        // player with that channel first in its list.
        click(results, 2);
        assertEquals(search.getString(R.string.device_channel_null), ShadowToast.getTextOfLatestToast());
        click(results, 0);
        List<ChannelInfo> channels = (List<ChannelInfo>) nextStarted().getSerializableExtra("channel_info_list");
        assertEquals("大门入口", channels.get(0).getName());

        EditText searchEdit = search.findViewById(R.id.search_et);
        // Empty text and text with no match each give their own toast.
        searchEdit.setText("");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        searchEdit.setText("不存在");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索无结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starOpensFavouritesAndLogoutClearsPassword() throws Exception {
        openHome();
        // The star opens CollectionActivity; logout removes the saved password, opens
        // LoginActivity and finishes home.
        home.findViewById(R.id.img_collection).performClick();
        assertEquals(CollectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.img_logout).performClick();
        assertNull(pref("password"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
