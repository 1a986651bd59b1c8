/*
 * Gives the device one identifier string, trying three sources in turn and stopping at the first
 * that is not empty.
 */
package com.dalravex.assistance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class ContextDependentUtils {

    /**
     * The device's IMEI; where it can't be read, the device's Android id, else an id made once
     * and kept, so that the id stays the same.
     */
    public static String getIMEIID(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // Reading the IMEI needs a privilege that apps don't have from Android 10 on.
        }
        // TextUtils.isEmpty covers both null and "", so an empty IMEI also falls through.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            id = preferences.getString("id", null);
            // Made once and stored; later calls return the stored id until the app's data is
            // cleared.
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before it is returned.
                preferences.edit().putString("id", id).commit();
            }
        }
        return id;
    }
}
