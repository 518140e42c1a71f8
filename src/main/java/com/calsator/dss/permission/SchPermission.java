/*
 * Requests Android runtime permissions for an activity and hands the outcome to an
 * IPermissionCallback. When every permission is already held, the callback is called at once with
 * all-granted results and the system is not asked. Otherwise a PermissionFragment is found by its
 * tag or added synchronously. That fragment stores the callback under a fresh request code, asks
 * the system, and looks the callback up by code when the answer arrives. The activity must be a
 * FragmentActivity.
 */
package com.calsator.dss.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.calsator.dss.permission.callback.IPermissionCallback;

import java.util.Arrays;

/**
 * Runtime permission requests. The system's answer reaches the callback through a headless
 * fragment added to the activity, so the activity needn't forward onRequestPermissionsResult.
 */
public class SchPermission {

    private static final String FRAGMENT_TAG = "SchPermissionFragment";
    /**
     * Shared by every SchPermission instance and changed only inside the class-locked
     * nextRequestCode, so concurrent requests never get the same code.
     */
    private static int sRequestCode = 1;

    private Activity mActivity;

    public SchPermission(Activity activity) {
        mActivity = activity;
    }

    public void request(String[] permissions, IPermissionCallback callback) {
        // A code is taken even when the request is answered at once, so the immediate callback
        // also gets its own code.
        int requestCode = nextRequestCode();
        if (isGranted(permissions)) {
            int[] grantResults = new int[permissions.length];
            // One granted entry for each permission, in the same order and with the same length as
            // permissions.
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            callback.onPermissionResult(requestCode, permissions, grantResults);
            return;
        }
        // This cast throws ClassCastException unless the activity is a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment before the request on the next line uses it. Reusing
            // it by tag lets one fragment serve every request made on this activity.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.request(permissions, requestCode, callback);
    }

    /**
     * An empty array gives true, because the loop never runs, so request then calls back at once
     * with empty arrays.
     */
    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static synchronized int nextRequestCode() {
        // the support library keeps only the lower 16 bits of a fragment's request code
        sRequestCode = sRequestCode % 0xff00 + 1;
        return sRequestCode;
    }

    public static class PermissionFragment extends Fragment {

        /**
         * Pending callbacks keyed by request code, one entry for each request still waiting for
         * the system's answer.
         */
        private SparseArray<IPermissionCallback> mCallbacks = new SparseArray<>();

        void request(String[] permissions, int requestCode, IPermissionCallback callback) {
            mCallbacks.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            IPermissionCallback callback = mCallbacks.get(requestCode);
            if (callback != null) {
                // The entry is removed before the call so each callback fires at most once;
                // answers with an unknown code are dropped.
                mCallbacks.remove(requestCode);
                callback.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }
}
