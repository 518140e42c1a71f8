/*
 * Hosts a web page fragment in a single-frame activity and starts an app update check on creation.
 * onCreate builds an update manager that downloads inside the app; its listener reads versionName,
 * downloadUrl and description from the server's extra fields. onCreate then sets up the fragment
 * manager and calls openFragment to add the web fragment to the container frame. onKeyDown offers
 * key presses to that fragment first, so it only sees them once openFragment has run.
 */
package com.sybeto.gcyth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.eldanor.update.DialogInfo;
import com.eldanor.update.SimpleUpdateListener;
import com.eldanor.update.UpdateConfig;
import com.eldanor.update.UpdateManager;

import java.util.Map;

public class CommonActivity extends AppCompatActivity {

    public static final String TYPE_KEY = "type_key";
    /**
     * Set only by openFragment case 1 and null until then; onKeyDown checks it before forwarding
     * keys.
     */
    private AgentWebFragment mAgentWebFragment;
    private TextFragment textFragment;
    private FragmentManager mFragmentManager;
    public static final String TAG = AgentWebFragment.class.getSimpleName();
    private FrameLayout mFrameLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "mUrl:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        new UpdateManager.Builder(this)
                .setUpdateConfig(new UpdateConfig.Builder().downloadMode(UpdateConfig.DownloadMode.DOWNLOAD_IN_APPLICATION).build())
                .setUpdateListener(new SimpleUpdateListener() {
                    @Override
                    public boolean onCheckSuccess(long versionCode, String versionName, Map<String, Object> extendFields) {
                        // Returns true only when the server's versionName differs from the one
                        // passed in: "1.2" against "1.1" gives true, "1.1" against "1.1" gives
                        // false. The extra fields must hold each key read here and below, since a
                        // missing key makes get return null and toString throw.
                        return !TextUtils.equals(extendFields.get("versionName").toString(), versionName);
                    }

                    @Override
                    public String getDownloadUrl(Map<String, Object> extendFields) {
                        return extendFields.get("downloadUrl").toString();
                    }

                    @Override
                    public DialogInfo onConfigDialog(Map<String, Object> extendFields) {
                        String message = extendFields.get("description").toString();
                        DialogInfo info = new DialogInfo();
                        info.message = message;
                        return info;
                    }
                })
                .build()
                .check("http://app.example:18080/gcjg_web/updateApp/update.html");


        textFragment = new TextFragment();
        mFrameLayout = (FrameLayout) findViewById(R.id.container_framelayout);

        // Must be assigned before openFragment, which begins its transaction on this manager.
        mFragmentManager = getSupportFragmentManager();
        int type = 1;
        openFragment(type);
    }

    private void openFragment(int type) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        // Type 1 adds the web fragment tagged with its class name, type 2 adds the text fragment
        // with no tag, and any other value adds nothing but still commits an empty transaction.
        switch (type){
            case 1: {
                Bundle mBundle = new Bundle();
                mAgentWebFragment = AgentWebFragment.getInstance(mBundle);
                mTransaction.add(R.id.container_framelayout , mAgentWebFragment, AgentWebFragment.class.getName());
                mBundle.putString("url_key", "http://app.example:18080/gcjg_web/gcjg_page/home/loginForAndroid.jsp");

            }
            break;
            case 2:{
                mTransaction.add(R.id.container_framelayout , textFragment);

            }
            break;
        }
        // The commit is scheduled rather than run at once, so the fragment is not attached yet
        // when onCreate returns.
        mTransaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWebFragment != null){
            // If the fragment returns true the key is consumed and the activity's default handling
            // is skipped; otherwise the activity handles it.
            return mAgentWebFragment.onFragmentKeyDown(keyCode,event) || super.onKeyDown(keyCode, event);
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
