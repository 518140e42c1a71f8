/*
 * Replacement (stand-in) for the common library's preferences helper: string settings over the
 * app's default shared preferences (<package>_preferences). A null value removes the key.
 */
package com.example.dhcommonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static PreferencesHelper sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesHelper(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The helper over the preferences of the context's application. */
    public static synchronized PreferencesHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a new application (e.g. the next Robolectric test) gets a new helper
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PreferencesHelper(app);
        }
        return sInstance;
    }

    /** The value stored under key, or null when there is none. */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /** Stores value under key; a null value removes the key. */
    public void set(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
