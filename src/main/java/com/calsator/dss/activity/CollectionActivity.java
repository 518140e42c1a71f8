/*
 * Lists the channels saved in the local database for the user name stored in preferences, and lets
 * the user filter them by name or open one for live playback. onCreate builds the views and the
 * adapter, then reads the user name. onResume runs later, so initData can query with that name and
 * fill the adapter already attached to the list. A search filters the full query result held in
 * mChannelInfoList, never what the adapter currently shows. Tapping an online channel wraps it in
 * a one-element list and sends it to PlayOnlineActivity.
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
import com.example.dhcommonlib.util.PreferencesHelper;
import com.calsator.dss.R;
import com.calsator.dss.adapter.CollectChannelAdapter;
import com.calsator.dss.base.BaseActivity;
import com.calsator.dss.base.DSSApplication;
import com.calsator.dss.database.ChannelBean;
import com.calsator.dss.database.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {

    private ListView mListView;
    private EditText mSearchEdt;

    /**
     * Full result of the last database query; doSearch filters this list, so each new search
     * starts from every saved channel rather than from the previous matches.
     */
    private List<ChannelBean> mChannelInfoList;
    private String mSearchKeyword;
    private CollectChannelAdapter mCollectChannelAdapter;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
        mUserName = PreferencesHelper.getInstance(getApplicationContext()).getString("userName");
    }

    @Override
    protected void onResume() {
        // The query reruns on every resume, so records changed while another screen was in front
        // show up on return, and any active search filter is replaced by the full list.
        initData();
        super.onResume();
    }

    private void initData() {
        try {
             // Fetches the ChannelBean rows whose userName column equals the stored user name. If
             // an SQLException is thrown, the field keeps its earlier value, which is null on the
             // first load, and that value is still passed to the adapter.
             mChannelInfoList = DatabaseHelper.
                    getInstance(DSSApplication.getApplication()).getDao(ChannelBean.class).queryForEq("userName", mUserName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mCollectChannelAdapter.setDataSet(mChannelInfoList);
        mCollectChannelAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mSearchEdt = (EditText) findViewById(R.id.search_et);
        mListView = (ListView) findViewById(R.id.deviceChannellist);
        mCollectChannelAdapter = new CollectChannelAdapter(this);
        mListView.setAdapter(mCollectChannelAdapter);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current data set, so after a search it refers
                // to the filtered list, not to mChannelInfoList.
                ChannelBean channelBean =  mCollectChannelAdapter.getItem(position);

                // Only a channel in the Online state is opened; a null item or any other state
                // shows the channel-unavailable message instead.
                if (channelBean != null && channelBean.getState() == ChannelInfo.ChannelState.Online) {
                    // The stored bean is converted to a ChannelInfo because the player reads a
                    // list of ChannelInfo under "channel_info_list"; the cast to Serializable
                    // holds because ArrayList is Serializable.
                    ChannelInfo channelInfo = channelBean.newChannelInfo();
                    List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
                    channelInfoList.add(channelInfo);

                    Intent intent = new Intent(CollectionActivity.this, PlayOnlineActivity.class);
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
                // Returning true consumes the keyboard's search action; any other action returns
                // false and falls through to default handling.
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
        // The input is trimmed first, so a keyword made only of spaces is treated as empty and no
        // search runs.
        mSearchKeyword = mSearchEdt.getText().toString().trim();
        if (TextUtils.isEmpty(mSearchKeyword)) {
            toast("请输入搜索内容");
            return;
        }

        // The filter loop runs synchronously on the main thread, so the dialog is shown and
        // dismissed within the same call.
        showProgressDialog();

        List<ChannelBean> channelBeanList = new ArrayList<>();
        for (ChannelBean channelBean : mChannelInfoList) {
            // Matching is a case-sensitive substring test: the keyword "Gate" matches "North Gate
            // 2" but not "north gate".
            if (channelBean.getName().contains(mSearchKeyword)) {
                channelBeanList.add(channelBean);
            }
        }
        dissmissProgressDialog();

        // With no matches, only a message is shown and the list keeps whatever it displayed
        // before.
        if (channelBeanList.size() == 0) {
            toast("搜索无结果");
            return;
        }

        // The adapter is created in initView before any search can run, so this branch is always
        // taken here.
        if (mCollectChannelAdapter != null) {
            mCollectChannelAdapter.setDataSet(channelBeanList);
            mCollectChannelAdapter.notifyDataSetChanged();
        }
    }
}
