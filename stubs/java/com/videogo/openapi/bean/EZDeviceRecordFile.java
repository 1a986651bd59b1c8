// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * One recording segment on a device's SD card.
 */
public class EZDeviceRecordFile {
    private final Calendar mStartTime;
    private final Calendar mStopTime;

    public EZDeviceRecordFile(Calendar startTime, Calendar stopTime) {
        mStartTime = startTime;
        mStopTime = stopTime;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getStopTime() {
        return mStopTime;
    }
}
