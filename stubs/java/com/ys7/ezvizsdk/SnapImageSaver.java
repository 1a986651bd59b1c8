// Stand-in for the IP-camera cloud SDK's sample helpers (its cloud service and cameras cannot be had here).
package com.ys7.ezvizsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.videogo.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Paths and files of snapshots and local records, under SDCardUtil.getStorageDir():
 * Records/SERIAL_CAMERA_TIME.rec, Captures/SERIAL_CAMERA_TIME.jpg and Previews/SERIAL_CAMERA.jpg
 * (the last preview of a camera).
 */
public class SnapImageSaver {
    private static File dir(String name) {
        return new File(SDCardUtil.getStorageDir(), name);
    }

    private static String name(String deviceSerial, int cameraNo, Calendar time) {
        String name = deviceSerial + "_" + cameraNo;
        if (time != null) {
            name += "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(time.getTime());
        }
        return name;
    }

    public static String cameraRecordsSubdir() {
        return dir("Records").getPath();
    }

    public static String cameraRecordFilePath(String deviceSerial, int cameraNo) {
        return cameraRecordFilePath(deviceSerial, cameraNo, Calendar.getInstance());
    }

    public static String cameraRecordFilePath(String deviceSerial, int cameraNo, Calendar startTime) {
        return new File(cameraRecordsSubdir(), name(deviceSerial, cameraNo, startTime) + ".rec").getPath();
    }

    /**
     * The capture path for this time; a null time gives the camera's undated name.
     */
    public static String cameraCaptureFilePath(String deviceSerial, int cameraNo, Calendar time) {
        return new File(dir("Captures"), name(deviceSerial, cameraNo, time) + ".jpg").getPath();
    }

    public static void saveSnapImageForPreview(Context context, Bitmap bitmap, String deviceSerial, int cameraNo) throws IOException {
        save(bitmap, new File(dir("Previews"), name(deviceSerial, cameraNo, null) + ".jpg"));
    }

    public static void saveCaptureImage(Context context, Bitmap bitmap, String deviceSerial, int cameraNo, Calendar time) throws IOException {
        save(bitmap, new File(cameraCaptureFilePath(deviceSerial, cameraNo, time)));
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("无法创建目录 " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("图片保存失败");
            }
        } finally {
            out.close();
        }
    }
}
