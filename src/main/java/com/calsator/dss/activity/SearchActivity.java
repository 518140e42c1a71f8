/*
 * Searches every channel known to ChannelFactory by name and lets the user open an online match
 * for live playback. It is started with a "search_keyword" extra, which fills the search box, and
 * a search runs at once. initView must come before initData because initData writes into the views
 * it looks up. The adapter is created in initData, and the click listener reads it only when an
 * item is tapped. Tapping an online channel sends it to PlayOnlineActivity as a one-element list.
 */
package com.calsator.dss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DataInfo;
import com.android.business.entity.LogicalInfo;
import com.calsator.dss.R;
import com.calsator.dss.adapter.DeviceChannelAdapter;
import com.calsator.dss.base.BaseActivity;
import com.calsator.dss.group.ChannelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private EditText mSearchEdt;
    private ListView mListView;

    private String mSearchKeyword;
    private DeviceChannelAdapter mDeviceChannelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
    }

    private void initData() {
        // A missing extra gives null, which setText shows as empty, so the immediate doSearch only
        // shows the prompt to enter search text.
        mSearchKeyword = getIntent().getStringExtra("search_keyword");
        mSearchEdt.setText(mSearchKeyword);
        mDeviceChannelAdapter = new DeviceChannelAdapter(this);
        mListView.setAdapter(mDeviceChannelAdapter);
        doSearch();
    }

    private void initView() {
        mSearchEdt = (EditText) findViewById(R.id.search_et);
        mListView = (ListView) findViewById(R.id.deviceChannellist);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item may be a ChannelInfo or a LogicalInfo that wraps one; the wrapped
                // channel is taken from getDataInfo.
                DataInfo dataInfo = mDeviceChannelAdapter.getItem(position);
                ChannelInfo channelInfo = null;
                if (dataInfo instanceof ChannelInfo) {
                    channelInfo = (ChannelInfo) dataInfo;
                } else if (dataInfo instanceof LogicalInfo) {
                    channelInfo = (ChannelInfo) ((LogicalInfo) dataInfo).getDataInfo();
                }

                // Only channels in the Online state open the player; any other state shows the
                // channel-unavailable message.
                if (channelInfo.getState() == ChannelInfo.ChannelState.Online) {
                    List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
                    channelInfoList.add(channelInfo);

                    Intent intent = new Intent(SearchActivity.this, PlayOnlineActivity.class);
                    intent.putExtra("channel_info_list", (Serializable) channelInfoList);
                    startActivity(intent);
                } else {
                    toast(R.string.device_channel_null);
                }
            }
        });

        mSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void doSearch() {
        // Trimming makes input that is only spaces count as empty.
        mSearchKeyword = mSearchEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mSearchKeyword)) {
            toast("请输入搜索内容");
            return;
        }

        showProgressDialog();

        // Every search scans the full channel list from ChannelFactory, so results never narrow
        // from a previous search.
        List<ChannelInfo> channelInfoList = ChannelFactory.getInstance().getAllChannelInfo();
        List<ChannelInfo> checkedChannelInfoList = new ArrayList<>();
        for (ChannelInfo channelInfo : channelInfoList) {
            // Matching is a case-sensitive substring test: "Lobby" matches "Main Lobby" but not
            // "main lobby".
            if (channelInfo.getName().contains(mSearchKeyword)) {
                checkedChannelInfoList.add(channelInfo);
            }
        }
        dissmissProgressDialog();

        // With no matches, the list is cleared as well as the message being shown, so earlier
        // results do not remain.
        if (checkedChannelInfoList.size() == 0) {
            toast("搜索无结果");
            mDeviceChannelAdapter.setDataSet(checkedChannelInfoList);
            mDeviceChannelAdapter.notifyDataSetChanged();
            return;
        }

        if (mDeviceChannelAdapter != null) {
            // The adapter is attached to the list again before its data set is replaced and the
            // list is told to refresh.
            mListView.setAdapter(mDeviceChannelAdapter);
            mDeviceChannelAdapter.setDataSet(checkedChannelInfoList);
            mDeviceChannelAdapter.notifyDataSetChanged();
        }
    }
}
