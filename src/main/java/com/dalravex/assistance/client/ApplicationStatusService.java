/*
 * Holds the running service in a static field from onCreate to onDestroy, so other code reaches it
 * through getService, which gives null while the service is not running. It is only started, never
 * bound, and appActive turns on the UI flag that ZytPushMsgManager checks before it broadcasts.
 */
package com.dalravex.assistance.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dalravex.assistance.utils.ServiceUtil;

/**
 * Keeps the app's running state: MainActivity starts it and marks the app active when it comes
 * to the front.
 */
public class ApplicationStatusService extends Service {

    public static Context appManagerContext;
    private static ApplicationStatusService service;

    public static ApplicationStatusService getService() {
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public void onDestroy() {
        service = null;
        super.onDestroy();
    }

    /** 设置程序状态: the app is in front, so its screens take the gateway's reports again. */
    public void appActive() {
        // Sets the flag on the AppInfo that is current now; ZytCore.reset replaces that object, so
        // after a reset the flag is false until this runs again.
        ServiceUtil.getService().getZytCore().getAppInfo().setIsUIReady(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
