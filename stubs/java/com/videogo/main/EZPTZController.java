// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.main;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * Sends display commands (image flip) to one camera of a known device.
 */
public class EZPTZController {
    private final String mDeviceSerial;

    public EZPTZController(String deviceSerial, int cameraNo) {
        mDeviceSerial = deviceSerial;
    }

    /**
     * Returns 100 when the device takes the command, 400003 for an unknown device and -1 when the
     * device has no mirror function.
     */
    public int ptzControl(String command, String action, int speed, int param) {
        EZDeviceInfo device = EZOpenSDK.getInstance().getDeviceInfo(mDeviceSerial);
        if (device == null) {
            return 400003;
        }
        return device.isSupportMirrorCenter() ? 100 : -1;
    }
}
