// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local settings of the SDK. It holds the application context given to the SDK's initLib, and
 * keeps the sound flag in SharedPreferences once that context is known.
 */
public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();
    private static final String PREFS = "camera_sdk_local";
    private static final String KEY_SOUND = "sound_open";

    private Context mContext;
    private boolean mSoundOpen = true;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.mContext = context.getApplicationContext();
            INSTANCE.mSoundOpen = INSTANCE.prefs().getBoolean(KEY_SOUND, true);
        }
    }

    /**
     * The application context, or null before the SDK's initLib.
     */
    public synchronized Context getContext() {
        return mContext;
    }

    public synchronized boolean isSoundOpen() {
        return mSoundOpen;
    }

    public synchronized void setSoundOpen(boolean open) {
        mSoundOpen = open;
        if (mContext != null) {
            prefs().edit().putBoolean(KEY_SOUND, open).apply();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
