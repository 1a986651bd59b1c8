// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The player of one camera: live view or SD-card playback, two-way audio, local recording,
 * snapshots and the camera's on-screen clock. Results come asynchronously through the handler
 * (posted, never delivered inside the call): live 126, 127, 100 then 102 or 103; talk 113 or 114,
 * 115; stop 133; playback 205 or 206, 201 at the end of the file, 221 after stopPlayback.
 * Playing needs the device's verify code when the device is encrypted. There is no audio path,
 * and nothing is drawn on the surface.
 */
public class EZPlayer {
    private static final long STEP_MS = 100;

    private final EZOpenSDK mSdk;
    private final String mDeviceSerial;
    private final int mCameraNo;
    private final Object mFinishToken = new Object();
    private final Object mEventToken = new Object();
    private Handler mHandler;
    private String mVerifyCode;
    private boolean mLive;
    private boolean mTalking;
    // Playback: the open file, the stream time mPosition taken at uptime mPositionAt, and pause.
    private EZDeviceRecordFile mFile;
    private long mPosition;
    private long mPositionAt;
    private boolean mPaused;
    private FileOutputStream mRecordOut;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        mSdk = sdk;
        mDeviceSerial = deviceSerial;
        mCameraNo = cameraNo;
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Accepted for the call's sake: the stand-in draws no video.
     */
    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public synchronized void setPlayVerifyCode(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    /**
     * Posts what after delayMs. Tokens: this (start and seek results, cancelled by stop calls),
     * mFinishToken (end of file) and mEventToken (cancelled only by release).
     */
    private void post(final int what, final int arg1, final int arg2, final Object obj, long delayMs, Object token) {
        final Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        }, token, SystemClock.uptimeMillis() + delayMs);
    }

    private void cancel(Object token) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * 0 when the camera may be played, else 400003 (unknown device), 400035 (encrypted, no code
     * set) or 400036 (wrong code).
     */
    private int playError() {
        EZDeviceInfo device = mSdk.getDeviceInfo(mDeviceSerial);
        if (device == null || mSdk.cameraOf(mDeviceSerial, mCameraNo) == null) {
            return 400003;
        }
        if (device.getIsEncrypt() != 1) {
            return 0;
        }
        if (mVerifyCode == null || mVerifyCode.isEmpty()) {
            return 400035;
        }
        return mVerifyCode.equals(mSdk.verifyCodeOf(mDeviceSerial)) ? 0 : 400036;
    }

    private static ErrorInfo errorInfo(int code) {
        String text = code == 400035 ? "需要设备验证码" : code == 400036 ? "设备验证码错误" : "设备不存在";
        return new ErrorInfo(code, text);
    }

    public synchronized void startRealPlay() {
        cancel(this);
        post(126, 0, 0, null, 0, this);
        post(127, 0, 0, null, STEP_MS, this);
        post(100, 0, 0, null, 2 * STEP_MS, this);
        int error = playError();
        mLive = error == 0;
        if (mLive) {
            post(102, 0, 0, null, 3 * STEP_MS, this);
        } else {
            post(103, 0, 0, errorInfo(error), 3 * STEP_MS, this);
        }
    }

    /**
     * Posts 133 when a stream was running or about to start.
     */
    public synchronized void stopRealPlay() {
        cancel(this);
        if (mLive) {
            mLive = false;
            post(133, 0, 0, null, 0, mEventToken);
        }
    }

    public synchronized void startPlayback(EZDeviceRecordFile file) {
        cancel(this);
        cancel(mFinishToken);
        mLive = false;
        int error = playError();
        if (error != 0) {
            mFile = null;
            post(206, error, 0, errorInfo(error), 2 * STEP_MS, this);
            return;
        }
        mFile = file;
        playFrom(file.getStartTime().getTimeInMillis());
    }

    /**
     * Continues at time (kept inside the file), also out of a pause, and posts 205 again.
     */
    public synchronized void seekPlayback(Calendar time) {
        if (mFile == null) {
            return;
        }
        cancel(this);
        long t = Math.max(mFile.getStartTime().getTimeInMillis(), time.getTimeInMillis());
        playFrom(Math.min(t, mFile.getStopTime().getTimeInMillis()));
    }

    private void playFrom(long position) {
        mPosition = position;
        mPositionAt = SystemClock.uptimeMillis();
        mPaused = false;
        // Video size by stream quality: 640, 1280 or 1920 wide, 16:9.
        int width = new int[]{640, 1280, 1920}[mSdk.cameraOf(mDeviceSerial, mCameraNo).getVideoLevel().getVideoLevel()];
        post(205, width, width * 9 / 16, null, 2 * STEP_MS, this);
        scheduleFinish();
    }

    private void scheduleFinish() {
        cancel(mFinishToken);
        // End of file is timed by the clock, not by the stream as in the SDK. For example, five
        // minutes into a 20-minute file, 201 arrives 15 minutes later, unless a pause cancels it.
        post(201, 0, 0, null, mFile.getStopTime().getTimeInMillis() - position(), mFinishToken);
    }

    private long position() {
        // Play time is simulated from uptime, where the SDK takes it from the stream. For example,
        // started at 10:00:00 and unpaused for 5 s, it gives 10:00:05, never past the file's stop
        // time.
        long position = mPaused ? mPosition : mPosition + SystemClock.uptimeMillis() - mPositionAt;
        return Math.min(position, mFile.getStopTime().getTimeInMillis());
    }

    public synchronized void pausePlayback() {
        if (mFile != null && !mPaused) {
            mPosition = position();
            mPaused = true;
            cancel(mFinishToken);
        }
    }

    public synchronized void resumePlayback() {
        if (mFile != null && mPaused) {
            mPositionAt = SystemClock.uptimeMillis();
            mPaused = false;
            scheduleFinish();
        }
    }

    /**
     * Always answered by 221.
     */
    public synchronized void stopPlayback() {
        cancel(this);
        cancel(mFinishToken);
        mFile = null;
        post(221, 0, 0, null, 0, mEventToken);
    }

    /**
     * Accepted for the call's sake: the stand-in has no audio path.
     */
    public void openSound() {
    }

    public void closeSound() {
    }

    /**
     * False unless live view is running. A device without talkback gets 114.
     */
    public synchronized boolean startVoiceTalk() {
        if (!mLive || mTalking) {
            return false;
        }
        EZDeviceInfo device = mSdk.getDeviceInfo(mDeviceSerial);
        if (device == null || device.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
            post(114, 0, 0, new ErrorInfo(-1, "设备不支持对讲"), STEP_MS, mEventToken);
            return true;
        }
        mTalking = true;
        post(113, 0, 0, null, STEP_MS, mEventToken);
        return true;
    }

    /**
     * Posts 115 and returns true only when a talk was active.
     */
    public synchronized boolean stopVoiceTalk() {
        if (!mTalking) {
            return false;
        }
        mTalking = false;
        post(115, 0, 0, null, 0, mEventToken);
        return true;
    }

    /**
     * Push-to-talk direction of a half-duplex talk; without an audio path it changes nothing.
     */
    public void setVoiceTalkStatus(boolean speaking) {
    }

    /**
     * Creates the file and appends one stream line (serial/camera and the OSD time) every 200 ms
     * until stopLocalRecord. False unless a stream is playing or when the file cannot be made.
     */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (mRecordOut != null || (!mLive && mFile == null)) {
            return false;
        }
        final FileOutputStream out;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(frame());
        } catch (IOException e) {
            return false;
        }
        mRecordOut = out;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes text lines, not the video the SDK records. The loop ends once
                    // mRecordOut no longer holds this stream, that is after stopLocalRecord,
                    // release or a newer record.
                    while (true) {
                        Thread.sleep(200);
                        synchronized (EZPlayer.this) {
                            if (mRecordOut != out) {
                                return;
                            }
                            out.write(frame());
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    synchronized (EZPlayer.this) {
                        if (mRecordOut == out) {
                            stopLocalRecord();
                        }
                    }
                }
            }
        }).start();
        return true;
    }

    private byte[] frame() {
        Calendar time = getOSDTime();
        return (mDeviceSerial + "/" + mCameraNo + " " + (time == null ? 0 : time.getTimeInMillis()) + "\n").getBytes();
    }

    /**
     * Closes the record file; false when no record was running.
     */
    public synchronized boolean stopLocalRecord() {
        if (mRecordOut == null) {
            return false;
        }
        try {
            mRecordOut.close();
        } catch (IOException e) {
            // the bytes written so far stay in the file
        }
        mRecordOut = null;
        return true;
    }

    /**
     * The time of the picture being shown: now for live view, the play position for playback,
     * null when nothing plays.
     */
    public synchronized Calendar getOSDTime() {
        if (!mLive && mFile == null) {
            return null;
        }
        // Live view gives the phone's current clock, where the SDK reads the time the camera puts
        // on its picture.
        Calendar time = Calendar.getInstance();
        if (mFile != null) {
            time.setTimeInMillis(position());
        }
        return time;
    }

    /**
     * A 160 x 90 picture in the camera's own colour, or null when nothing plays.
     */
    public synchronized Bitmap capturePicture() {
        if (!mLive && mFile == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        // A fill from the hash of serial/camera with full alpha, not a video frame as the SDK
        // gives, so the same camera always gets the same colour.
        bitmap.eraseColor(0xFF000000 | (mDeviceSerial + "/" + mCameraNo).hashCode());
        return bitmap;
    }

    public synchronized void release() {
        cancel(this);
        cancel(mFinishToken);
        cancel(mEventToken);
        stopLocalRecord();
        mLive = false;
        mTalking = false;
        mFile = null;
        mHandler = null;
    }
}
