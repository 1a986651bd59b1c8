// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants.EZTalkbackCapability;
import com.videogo.openapi.EZConstants.EZVideoLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud device (a camera, or a recorder with several channels), its capabilities and its
 * encryption flag. The camera list travels with it through a Parcel.
 */
public class EZDeviceInfo implements Parcelable {
    private final String mDeviceSerial;
    private final String mDeviceName;
    private final int mIsEncrypt;
    private final boolean mSupportPTZ;
    private final EZTalkbackCapability mTalk;
    private final boolean mSupportMirror;
    private final List<EZCameraInfo> mCameras = new ArrayList<>();

    /**
     * Builds a device with cameras numbered 1..cameraNum, all at the balanced level. With more
     * than one camera each is named "deviceName-N".
     */
    public EZDeviceInfo(String deviceSerial, String deviceName, int cameraNum, boolean encrypt,
                        boolean supportPTZ, EZTalkbackCapability talk, boolean supportMirror) {
        mDeviceSerial = deviceSerial;
        mDeviceName = deviceName;
        mIsEncrypt = encrypt ? 1 : 0;
        mSupportPTZ = supportPTZ;
        mTalk = talk;
        mSupportMirror = supportMirror;
        for (int no = 1; no <= cameraNum; no++) {
            String name = cameraNum > 1 ? deviceName + "-" + no : deviceName;
            mCameras.add(new EZCameraInfo(deviceSerial, no, name, EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()));
        }
    }

    private EZDeviceInfo(Parcel in) {
        mDeviceSerial = in.readString();
        mDeviceName = in.readString();
        mIsEncrypt = in.readInt();
        mSupportPTZ = in.readInt() == 1;
        mTalk = EZTalkbackCapability.valueOf(in.readString());
        mSupportMirror = in.readInt() == 1;
        for (int i = in.readInt(); i > 0; i--) {
            mCameras.add(new EZCameraInfo(mDeviceSerial, in.readInt(), in.readString(), in.readInt()));
        }
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in);
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDeviceSerial);
        out.writeString(mDeviceName);
        out.writeInt(mIsEncrypt);
        out.writeInt(mSupportPTZ ? 1 : 0);
        out.writeString(mTalk.name());
        out.writeInt(mSupportMirror ? 1 : 0);
        out.writeInt(mCameras.size());
        for (EZCameraInfo camera : mCameras) {
            out.writeInt(camera.getCameraNo());
            out.writeString(camera.getCameraName());
            out.writeInt(camera.getVideoLevel().getVideoLevel());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return mCameras;
    }

    public int getCameraNum() {
        return mCameras.size();
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getIsEncrypt() {
        return mIsEncrypt;
    }

    public boolean isSupportPTZ() {
        return mSupportPTZ;
    }

    public EZTalkbackCapability isSupportTalk() {
        return mTalk;
    }

    public boolean isSupportMirrorCenter() {
        return mSupportMirror;
    }
}
