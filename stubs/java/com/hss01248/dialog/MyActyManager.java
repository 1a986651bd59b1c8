/*
 * Stand-in for the outside dialog library's activity tracker: holds the last resumed activity.
 */
package com.hss01248.dialog;

import android.app.Activity;

public class MyActyManager {

    private static final MyActyManager instance = new MyActyManager();
    private Activity currentActivity;

    public static MyActyManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
