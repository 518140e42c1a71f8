/*
 * Edits the server IP and port kept in preferences, which LoginActivity.login reads before
 * connecting. Saved values prefill the fields. On save, the shared data adapter is recreated and
 * pointed at the new address, and the values are stored only if that succeeds; then the screen
 * closes.
 */
package com.calsator.dss.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.adapter.DataAdapterInterface;
import com.android.business.exception.BusinessException;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.calsator.dss.R;

public class LoginConfigActivity extends AppCompatActivity {

    private EditText mIpEdit;
    private EditText mPortEdit;
    private DataAdapterInterface dataAdapterInterface;
    private String mIpStr;
    private String mPortStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_config);
        initView();
        initData();
    }

    private void initData() {
        dataAdapterInterface = DataAdapteeImpl.getInstance();

        mIpStr = PreferencesHelper.getInstance(getApplicationContext()).getString("ip");
        mPortStr = PreferencesHelper.getInstance(getApplicationContext()).getString("port");
        // A missing or empty saved value leaves its field blank for the user to fill.
        if (!TextUtils.isEmpty(mIpStr)) {
            mIpEdit.setText(mIpStr);
        }
        if (!TextUtils.isEmpty(mPortStr)) {
            mPortEdit.setText(mPortStr);
        }

    }

    private void initView() {
        mIpEdit = (EditText) findViewById(R.id.ip_edit);
        mPortEdit = (EditText) findViewById(R.id.port_edit);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.common_title_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIPPort();
            }
        });
    }

    /**
     * Empty fields only show a prompt and nothing is saved. A port that is not a number, such as
     * "80a", makes parseInt throw NumberFormatException, which is caught like a BusinessException.
     */
    private void setIPPort() {
        mIpStr = mIpEdit.getText().toString().trim();
        mPortStr = mPortEdit.getText().toString().trim();
        if(TextUtils.isEmpty(mIpStr)||TextUtils.isEmpty(mPortStr)){
            Toast.makeText(this,"请填写ip和端口",Toast.LENGTH_SHORT).show();
        }else {
            try {
                dataAdapterInterface.createDataAdapter("com.android.business.adapter.DataAdapteeImpl");
                dataAdapterInterface.initServer(mIpStr,Integer.parseInt(mPortStr));
                // The preferences are written only after initServer returns without throwing, so
                // an address it rejects is never saved and the screen stays open.
                PreferencesHelper.getInstance(getApplicationContext()).set("ip",mIpStr);
                PreferencesHelper.getInstance(getApplicationContext()).set("port",mPortStr);
                finish();
            } catch (BusinessException | NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this,"设置ip失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
