// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants.EZVideoLevel;

/**
 * One channel of a device, with its current stream quality.
 */
public class EZCameraInfo {
    private final String mDeviceSerial;
    private final int mCameraNo;
    private final String mCameraName;
    private int mVideoLevel;

    EZCameraInfo(String deviceSerial, int cameraNo, String cameraName, int videoLevel) {
        mDeviceSerial = deviceSerial;
        mCameraNo = cameraNo;
        mCameraName = cameraName;
        mVideoLevel = videoLevel;
    }

    public int getCameraNo() {
        return mCameraNo;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getCameraName() {
        return mCameraName;
    }

    /**
     * The level set last; a number that matches no level reads as fluent.
     */
    public synchronized EZVideoLevel getVideoLevel() {
        for (EZVideoLevel level : EZVideoLevel.values()) {
            if (level.getVideoLevel() == mVideoLevel) {
                return level;
            }
        }
        return EZVideoLevel.VIDEO_LEVEL_FLUNET;
    }

    public synchronized void setVideoLevel(int videoLevel) {
        mVideoLevel = videoLevel;
    }
}
