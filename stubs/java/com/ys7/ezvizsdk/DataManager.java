// Stand-in for the IP-camera cloud SDK's sample helpers (its cloud service and cameras cannot be had here).
package com.ys7.ezvizsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.videogo.util.LocalInfo;

/**
 * Verify codes of encrypted devices, kept per device serial in SharedPreferences.
 */
public class DataManager {
    private static final String PREFS = "camera_verify_codes";
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getManager() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored code, or null when there is none (or before the SDK was initialised).
     */
    public String getDeviceVerifyCode(String deviceSerial) {
        Context context = LocalInfo.getInstance().getContext();
        return context == null ? null : prefs(context).getString(deviceSerial, null);
    }

    public void setDeviceVerifyCode(Context context, String deviceSerial, String verifyCode) {
        prefs(context).edit().putString(deviceSerial, verifyCode).apply();
    }

    /**
     * Forgets every stored code.
     */
    public static void removeDeviceVerifyCode(Context context) {
        prefs(context).edit().clear().apply();
    }
}
