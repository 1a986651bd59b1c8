// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK entry point and the camera cloud it talks to. The cloud knows the cameras the app adds
 * with addDevice, each with the verify code that unlocks its encrypted video. There is no cloud
 * account here: the login page never signs in, and the access token is only what was set.
 */
public class EZOpenSDK {
    private static final String TAG = "EZOpenSDK";
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static final String PTZ_CAMERA = "C12345678";
    private static boolean sShowLog = false;

    private Application mApplication;
    private String mAccessToken;
    private final Map<String, EZDeviceInfo> mDevices = new HashMap<>();
    private final Map<String, String> mVerifyCodes = new HashMap<>();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void showSDKLog(boolean show) {
        sShowLog = show;
    }

    /**
     * Accepted for the call's sake: the stand-in has no transport to choose.
     */
    public static void enableP2P(boolean enable) {
    }

    public static void initLib(Application application, String appKey, String specifiedUrl) {
        INSTANCE.mApplication = application;
        LocalInfo.init(application);
        log("initLib " + appKey);
    }

    private static void log(String text) {
        if (sShowLog) {
            Log.d(TAG, text);
        }
    }

    public synchronized String getEZAccessToken() {
        return mAccessToken;
    }

    public synchronized void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * There is no camera cloud account to sign in to, so this only tells the user so.
     */
    public void openLoginPage() {
        Log.i(TAG, "openLoginPage: no camera cloud sign-in available");
        if (mApplication != null) {
            Toast.makeText(mApplication, "摄像机云账号登录不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a one-camera device to the cloud by its serial and verify code (its video is encrypted
     * when there is a code) and gives it. A device added before keeps its state; its code is
     * replaced. The capabilities are the camera model's: the one model known here by serial
     * (PTZ_CAMERA) has PTZ, half-duplex talk and mirror, any other camera none of them.
     */
    public synchronized EZDeviceInfo addDevice(String deviceSerial, String deviceName, String verifyCode) {
        EZDeviceInfo device = mDevices.get(deviceSerial);
        if (device == null) {
            boolean full = PTZ_CAMERA.equals(deviceSerial);
            device = new EZDeviceInfo(deviceSerial, deviceName, 1, verifyCode != null && !verifyCode.isEmpty(), full,
                    full ? EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex : EZConstants.EZTalkbackCapability.EZTalkbackNoSupport, full);
            mDevices.put(deviceSerial, device);
        }
        mVerifyCodes.put(deviceSerial, verifyCode);
        return device;
    }

    /**
     * The device added under this serial, or null.
     */
    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) {
        // Reads only the local map and never throws, unlike the SDK, whose getDeviceInfo asks the
        // cloud and can throw BaseException.
        return mDevices.get(deviceSerial);
    }

    synchronized String verifyCodeOf(String deviceSerial) {
        return mVerifyCodes.get(deviceSerial);
    }

    synchronized EZCameraInfo cameraOf(String deviceSerial, int cameraNo) {
        EZDeviceInfo device = mDevices.get(deviceSerial);
        if (device != null) {
            for (EZCameraInfo camera : device.getCameraInfoList()) {
                if (camera.getCameraNo() == cameraNo) {
                    return camera;
                }
            }
        }
        return null;
    }

    private EZCameraInfo requireCamera(String deviceSerial, int cameraNo) throws BaseException {
        EZCameraInfo camera = cameraOf(deviceSerial, cameraNo);
        if (camera == null) {
            throw new BaseException("设备不存在", 400003);
        }
        return camera;
    }

    /**
     * A player for a known camera, or null when the cloud has no such camera.
     */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return cameraOf(deviceSerial, cameraNo) == null ? null : new EZPlayer(this, deviceSerial, cameraNo);
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Fails with -1 for a device without PTZ.
     */
    public void controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                           EZConstants.EZPTZAction action, int speed) throws BaseException {
        requireCamera(deviceSerial, cameraNo);
        if (!getDeviceInfo(deviceSerial).isSupportPTZ()) {
            throw new BaseException("设备不支持云台", -1);
        }
        // Nothing moves and the line is logged only when showSDKLog(true) was called, where the
        // SDK sends the command to the camera.
        log("controlPTZ " + deviceSerial + " " + command + " " + action);
    }

    public void setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        // Only the local camera info changes, where the SDK sets the level on the camera through
        // the cloud.
        requireCamera(deviceSerial, cameraNo).setVideoLevel(videoLevel);
    }

    /**
     * The device records a 20-minute segment in every 3-hour slot of the day, starting
     * 10 + (day of month % 30) minutes into the slot. Only segments wholly inside [start, end]
     * and already over are returned, so a future day has none.
     */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar start, Calendar end) throws BaseException {
        requireCamera(deviceSerial, cameraNo);
        List<EZDeviceRecordFile> files = new ArrayList<>();
        Calendar slot = (Calendar) start.clone();
        slot.set(Calendar.HOUR_OF_DAY, 0);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        // Recordings are made up from this schedule, unlike the SDK, which lists the files kept on
        // the device. For example, on the 5th the 03:00 slot yields 03:15 to 03:35. The offset
        // uses each slot's own day, so a range past midnight shifts it.
        for (; slot.before(end); slot.add(Calendar.HOUR_OF_DAY, 3)) {
            Calendar from = (Calendar) slot.clone();
            from.add(Calendar.MINUTE, 10 + slot.get(Calendar.DAY_OF_MONTH) % 30);
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.MINUTE, 20);
            if (!from.before(start) && !to.after(end) && to.getTimeInMillis() <= System.currentTimeMillis()) {
                files.add(new EZDeviceRecordFile(from, to));
            }
        }
        return files;
    }
}
