/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context can
 * reach it; before that the field is null.
 */
package com.calsator.dss.base;

import android.app.Application;

public class DSSApplication extends Application {

    private static DSSApplication sApplication;

    public static DSSApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
