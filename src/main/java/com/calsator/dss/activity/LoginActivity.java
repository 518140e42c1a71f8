/*
 * Signs the user in to the server, starting from an address, port and credentials passed in the
 * launch URI. initData copies the URI values into preferences and prefills the fields. It then
 * runs CheckUserAsynTask, which sends a GET to the server's web login endpoint. HTTP 200 leads
 * straight to the READ_PHONE_STATE request that the login button also triggers; any other result
 * closes the screen. Once the permission is granted, login() points the shared data adapter at the
 * saved IP and port and runs LoginAsynTask with the typed credentials and the device id. On
 * success it saves the group id and credentials, starts group loading and replaces itself with
 * HomeActivity.
 */
package com.calsator.dss.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.calsator.dss.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private ImageButton mLoginConfigSetting;
    private ImageView mIvLoginCodeview;
    private EditText mPasswordEdit;
    private EditText mUserEdit;
    private DataAdapterInterface mDataAdapterInterface;
    /**
     * The m*Str fields hold values read from preferences or the edit fields for login(); the
     * mIp/mPort/mUserName/mPassword/mWebPort fields below hold the raw launch URI parameters used
     * by checkUser.
     */
    private String mIpStr;
    private String mPortStr;
    private String mUserStr;
    private String mPasswordStr;
    private SchPermission mSchPermission;

    /**
     * Each of these stays null when the activity is started without a URI or the URI lacks that
     * query parameter.
     */
    private String mIp = null;
    private String mPort = null;
    private String mUserName = null;
    private String mPassword = null;
    private String mWebPort = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            mIp = uri.getQueryParameter("ip");
            mPort = uri.getQueryParameter("port");
            mUserName = uri.getQueryParameter("username");
            mPassword = uri.getQueryParameter("password");
            mWebPort = uri.getQueryParameter("webPort");
        }
        LogUtil.i(TAG, "ip=" + mIp);
        LogUtil.i(TAG, "port=" + mPort);
        LogUtil.i(TAG, "webPort=" + mWebPort);
        LogUtil.i(TAG, "userName=" + mUserName);

        // The URI values are written before being read back at the lines below, so the fields show
        // the launched user name and password rather than older saved ones.
        PreferencesHelper.getInstance(getApplicationContext()).set("ip", mIp);
        PreferencesHelper.getInstance(getApplicationContext()).set("port", mPort);
        PreferencesHelper.getInstance(getApplicationContext()).set("userName", mUserName);
        PreferencesHelper.getInstance(getApplicationContext()).set("password", mPassword);

        // The same adapter instance is used by LoginConfigActivity, so server settings applied
        // there and here act on one object.
        mDataAdapterInterface = DataAdapteeImpl.getInstance();
        mSchPermission = new SchPermission(this);

        mUserStr = PreferencesHelper.getInstance(getApplicationContext()).getString("userName");
        mPasswordStr = PreferencesHelper.getInstance(getApplicationContext()).getString("password");
        mUserEdit.setText(TextUtils.isEmpty(mUserStr) ? "" : mUserStr);
        mPasswordEdit.setText(TextUtils.isEmpty(mPasswordStr) ? "" : mPasswordStr);

        // The dialog is dismissed in CheckUserAsynTask.onPostExecute, which also decides whether
        // login continues.
        showProgressDialog();
        new CheckUserAsynTask().execute();
    }

    /**
     * Returns the HTTP status of the trial login, or 0 when anything throws, such as a malformed
     * address, a network error or a timeout; callers treat only 200 as success.
     */
    private int checkUser() {
        try {
            URL url = new URL("http://" + mIp + ":" + mWebPort + "/admin/rest/userlogin/trylogin?loginName=" + URLEncoder.encode(mUserName, "UTF-8") + "&password=" + URLEncoder.encode(mPassword, "UTF-8") + "&loginSerName=" + mIp);
            // the query carries the password, so only the address part is logged
            LogUtil.i(TAG, "url=" + url.getProtocol() + "://" + url.getAuthority() + url.getPath());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only the connect timeout of 10 seconds is set; the read uses the connection's
            // default timeout.
            urlConnection.setConnectTimeout(10000);
            // Reading the status code sends the request; the response body is never read, so only
            // the status decides the outcome.
            int code = urlConnection.getResponseCode();
            LogUtil.i(TAG, "code=" + code);
            urlConnection.disconnect();
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs checkUser off the main thread; onPostExecute runs back on the main thread, where
     * dialogs and toasts are allowed.
     */
    class CheckUserAsynTask extends AsyncTask<Void, Void, Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            return checkUser();
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            dissmissProgressDialog();

            // Any status other than 200, including the 0 from a failed request, takes the failure
            // path.
            if(code == 200){
                // A successful check goes through the same permission-then-login path as the login
                // button, so the user is logged in without pressing it.
                requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
            }else{
                checkUserFailed();
            }
        }
    }

    /**
     * Finishing here closes the screen entirely after a failed check, rather than leaving the user
     * on the form.
     */
    private void checkUserFailed(){
        toast("登陆失败");
        finish();
    }

    private void initView() {

        mLoginConfigSetting = (ImageButton) findViewById(R.id.Login_config_setting);
        mIvLoginCodeview = (ImageView) findViewById(R.id.iv_login_codeview);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mUserEdit = (EditText) findViewById(R.id.user_edit);

        mIvLoginCodeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected state doubles as the visibility toggle: when selected, the password
                // is shown as plain text.
                mIvLoginCodeview.setSelected(!mIvLoginCodeview.isSelected());
                if (mIvLoginCodeview.isSelected()) {
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the caret, so it is placed back at the end of the
                // existing text.
                mPasswordEdit.setSelection(mPasswordEdit.getText().length());
            }
        });

        mLoginConfigSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginConfigActivity();
            }
        });

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        });
    }

    private void toLoginConfigActivity() {
        Intent intent = new Intent(LoginActivity.this, LoginConfigActivity.class);
        startActivity(intent);
    }

    /**
     * Only the first grant result is checked, which covers the single permission passed by both
     * callers; login() runs only once it is granted.
     */
    private void requestPermission(String[] permission) {
        mSchPermission.request(permission, new IPermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login();
                } else {
                    toast("登录需要读取手机信息，请同意权限申请");
                }
            }
        });
    }

    private void login() {
        // The server address comes from preferences, written either from the launch URI or by
        // LoginConfigActivity, not from any field on this screen.
        mIpStr = PreferencesHelper.getInstance(getApplicationContext()).getString("ip");
        mPortStr = PreferencesHelper.getInstance(getApplicationContext()).getString("port");

        if (TextUtils.isEmpty(mIpStr) || TextUtils.isEmpty(mPortStr)) {
            toast("请先设置ip和端口");
            toLoginConfigActivity();
            return;
        }

        try {
            // The adapter is recreated and any previous session is logged out before initServer
            // points it at the saved address, so the server is switched before a new login.
            mDataAdapterInterface.createDataAdapter("com.android.business.adapter.DataAdapteeImpl");
            mDataAdapterInterface.logout();
            mDataAdapterInterface.initServer(mIpStr, Integer.parseInt(mPortStr));
        } catch (BusinessException e) {
            e.printStackTrace();
            toast("设置ip失败");
            return;
        }

        // The credentials sent come from the edit fields, which the user may have changed from the
        // prefilled URI values.
        mUserStr = mUserEdit.getText().toString().trim();
        mPasswordStr = mPasswordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mUserStr) || TextUtils.isEmpty(mPasswordStr)) {
            Toast.makeText(this, "请填写用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        new LoginAsynTask().execute();
    }

    class LoginAsynTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // getDeviceId needs READ_PHONE_STATE, which is why login() is reached only through the
            // permission callback.
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            @SuppressLint("MissingPermission")
            String IMEI = telephonyManager.getDeviceId();
            UserInfo userInfo = null;
            try {
                // Any exception leaves userInfo null, which makes the task report failure.
                userInfo = mDataAdapterInterface.login(mUserStr, mPasswordStr, "1", IMEI, 2);
            } catch (BusinessException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            if(userInfo != null){
                // The group id extended attribute may arrive as a String or a Long; any other type
                // or a missing value stores an empty string.
                Object obj = userInfo.getExtandAttributeValue("groupId");
                String groupId = "";
                if(obj instanceof String){
                    groupId = (String)obj;
                } else if(obj instanceof Long){
                    groupId = ((Long)obj).toString();
                }
                PreferencesHelper.getInstance(getApplicationContext()).set("USER_GROUPID", groupId);

                // Credentials are saved only after a successful login; CollectionActivity reads
                // "userName" to choose which saved channels to list.
                PreferencesHelper.getInstance(getApplicationContext()).set("userName", mUserStr);
                PreferencesHelper.getInstance(getApplicationContext()).set("password", mPasswordStr);
            }
            return userInfo != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dissmissProgressDialog();
            if(result) {
                // Group loading starts before HomeActivity opens, and finish() removes this screen
                // from the back stack.
                GroupHelper.getInstance().startLoadGroup();
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }else{
                toast("登陆失败");
            }
        }
    }
}
