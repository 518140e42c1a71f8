/*
 * At launch, this activity ends any existing session and reads the saved server address, port,
 * user name and password from preferences. If any of these is missing, it waits 1.5 seconds and
 * opens LoginActivity. Otherwise it asks for READ_PHONE_STATE. Once that is granted, it points the
 * shared data adapter at the saved server and logs in on a background task using the device ID. On
 * success it stores the group id and credentials, starts group loading and opens HomeActivity
 * after the same delay; on failure it falls back to LoginActivity.
 */
package com.calsator.dss.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.business.adapter.DataAdapteeImpl;
import com.android.business.adapter.DataAdapterInterface;
import com.android.business.entity.UserInfo;
import com.android.business.exception.BusinessException;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.calsator.dss.R;
import com.calsator.dss.base.BaseActivity;
import com.calsator.dss.group.GroupHelper;
import com.calsator.dss.permission.SchPermission;
import com.calsator.dss.permission.callback.IPermissionCallback;

public class SplashActivity extends BaseActivity {

    /**
     * Singleton adapter shared by every step: initData logs it out, login configures the server on
     * it, and LoginAsynTask logs in through it.
     */
    private DataAdapterInterface mDataAdapterInterface;
    /**
     * Also serves as the view that postDelayed runs on, so delayed navigation happens on the UI
     * thread.
     */
    private ImageView mImgLoading; //启动图片
    /**
     * Milliseconds. Both navigation paths wait this long, so the splash stays visible for at least
     * 1.5 s.
     */
    private static final int DELAY_TIME = 1500;
    private SchPermission mSchPermission;
    /**
     * Filled from preferences in initData; the port string is parsed to an int only in login.
     */
    private String mIpStr;
    private String mPortStr;
    private String mUserStr;
    private String mPasswordStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must run before initData, which posts the delayed navigation through mImgLoading.
        initView();
        initData();
    }

    private void initData() {
        mDataAdapterInterface = DataAdapteeImpl.getInstance();
        try {
            // Clears any earlier session before a new login; a BusinessException is only printed
            // and startup continues.
            mDataAdapterInterface.logout();
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        mSchPermission = new SchPermission(this);
        mIpStr = PreferencesHelper.getInstance(getApplicationContext()).getString("ip");
        mPortStr = PreferencesHelper.getInstance(getApplicationContext()).getString("port");
        mUserStr = PreferencesHelper.getInstance(getApplicationContext()).getString("userName");
        mPasswordStr = PreferencesHelper.getInstance(getApplicationContext()).getString("password");
        // TextUtils.isEmpty is true for null as well as "", so any value never saved sends the
        // user to manual login.
        if (TextUtils.isEmpty(mIpStr) || TextUtils.isEmpty(mPortStr) || TextUtils.isEmpty(mUserStr) || TextUtils.isEmpty(mPasswordStr)) {
            mImgLoading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toLoginActivity();
                }
            }, DELAY_TIME);
        } else {
            // Auto-login passes the device ID from TelephonyManager, which needs this permission,
            // so login waits for the grant.
            requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
        }
    }

    private void initView() {
        mImgLoading = (ImageView) findViewById(R.id.img_loading);
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void requestPermission(final String[] strings) {
        mSchPermission.request(strings, new IPermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissionNames,
                                           @NonNull int[] grantResults) {
                // Only one permission is requested, so only the first result is checked. On denial
                // a toast is shown and no navigation happens.
                if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login();
                } else {
                    toast("登录需要读取手机信息，请同意权限申请");
                }
            }
        });
    }

    private void login() {
        try {
            // The adapter is created and bound to the server before LoginAsynTask runs, because
            // the login call uses this configuration.
            mDataAdapterInterface.createDataAdapter(DataAdapteeImpl.class.getName());
            mDataAdapterInterface.initServer(mIpStr, Integer.parseInt(mPortStr));
        } catch (BusinessException e) {
            e.printStackTrace();
            // Stops here: no login is attempted and the activity stays on the splash screen.
            toast("设置ip失败");
            return;
        }
        new LoginAsynTask().execute();
    }

    /**
     * Result is true exactly when login returned a non-null UserInfo.
     */
    class LoginAsynTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String szImei = TelephonyMgr.getDeviceId();
            UserInfo userInfo = null;
            try {
                // Any exception leaves userInfo null, so the task reports failure.
                userInfo = mDataAdapterInterface.login(mUserStr, mPasswordStr, "1", szImei, 2);
            } catch (BusinessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(userInfo != null) {
                String groupId = "";
                // The groupId attribute may arrive as a String or a Long, for example 42L becomes
                // "42". Any other type, or null, stores an empty string.
                Object obj = userInfo.getExtandAttributeValue("groupId");
                if (obj instanceof String) {
                    groupId = (String) obj;
                } else if (obj instanceof Long) {
                    groupId = ((Long) obj).toString();
                }
                PreferencesHelper.getInstance(getApplicationContext())
                        .set("USER_GROUPID",groupId);
                PreferencesHelper.getInstance(getApplicationContext())
                        .set("userName", mUserStr);
                PreferencesHelper.getInstance(getApplicationContext())
                        .set("password", mPasswordStr);
            }
            return userInfo != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if(success) {
                // Group loading starts at once on success, so it runs during the splash delay.
                GroupHelper.getInstance().startLoadGroup();
            }
            // Both outcomes wait DELAY_TIME before leaving; failure sends the user to manual
            // login.
            mImgLoading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(success) {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        toLoginActivity();
                    }
                }
            }, DELAY_TIME);
        }
    }
}
