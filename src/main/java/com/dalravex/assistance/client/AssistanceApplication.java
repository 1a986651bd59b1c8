/*
 * Builds the single ZytCore when the process starts and exposes it and itself through getters;
 * ServiceUtil.getService returns this object.
 */
package com.dalravex.assistance.client;

import android.app.Application;

import com.dalravex.assistance.manager.ZytCore;

/**
 * The application object every screen reaches through ServiceUtil: it holds the one ZytCore.
 */
public class AssistanceApplication extends Application {

    private static AssistanceApplication application;
    private ZytCore zytCore;

    public static AssistanceApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the ZytCore is built and never cleared, so getApplication is null only before
        // this line runs.
        application = this;
        zytCore = new ZytCore(this);
    }

    public ZytCore getZytCore() {
        return zytCore;
    }

    /**
     * Drops the connection and the app info, ready for a new login.
     */
    public void reStart() {
        zytCore.reset();
    }
}
