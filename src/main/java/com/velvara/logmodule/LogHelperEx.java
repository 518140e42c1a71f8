package com.velvara.logmodule;

import android.util.Log;

/**
 * Log helper of the log module: writes to android.util.Log.
 */
public class LogHelperEx {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
