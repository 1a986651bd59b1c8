// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.util;

import android.content.Context;

import java.io.File;

/**
 * Storage checks on the app's external files dir, or its files dir when there is no external
 * storage.
 */
public class SDCardUtil {
    /**
     * The directory snapshots and records go to; null before the SDK's initLib.
     */
    public static File getStorageDir() {
        Context context = LocalInfo.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static boolean isSDCardUseable() {
        File dir = getStorageDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static long getSDCardRemainSize() {
        File dir = getStorageDir();
        return dir == null ? 0L : dir.getUsableSpace();
    }
}
