/*
 * Plays the live stream of one camera chosen through the launching intent, and lets the user stop
 * and restart it, change its quality, toggle sound, flip the image, take snapshots, record to
 * local storage, pan and tilt, and talk back. The player is created on the first startRealPlay,
 * which runs on every resume, and it reports progress as numbered messages to handleMessage. Those
 * handlers set the shared mPlayStatus (3 on success, 2 from stopRealPlay) and enable or disable
 * the controls through lockControlUI and unlockControlUI. Quality changes, pan/tilt commands and
 * snapshot saving run on new threads and report back through mCommonMsgHandler or runOnUiThread.
 * The layout switches between a portrait grid of buttons and a landscape full-screen view with
 * direction arrows drawn over the video.
 */
package com.ys7.ezviz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.main.EZPTZController;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.ys7.ezvizsdk.DataManager;
import com.ys7.ezvizsdk.SnapImageSaver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import neat.smart.assistance.collections.Utils.LogUtil;
import neat.smart.assistance.collections.Utils.ScreenUtil;
import neat.smart.assistance.phone.MyApplication;
import neat.smart.assistance.phone.R;

public class RealplayActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Handler.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * What codes for mCommonMsgHandler only; the numbered codes read in handleMessage arrive
     * through mVideoPlayerHandler, a different handler, so the two sets of values never meet.
     */
    private static final int MSG_WHAT_CHANGE_LEVEL_SUCCESS = 1;
    private static final int MSG_WHAT_CHANGE_LEVEL_FAILED = 2;
    private static final int MSG_WHAT_RECORD_TIME_UPDATE = 3;
    private static final int MSG_WHAT_PTZ_ERROR = 4;

    /**
     * Device from the intent; onCreate finishes the activity when it or the chosen camera is
     * missing, so later methods use it without null checks.
     */
    private EZDeviceInfo mDeviceInfo = null;
    /**
     * Index into the device's camera list; onCreate accepts it only when it is at least 0 and
     * below getCameraNum().
     */
    private int mCameraIndex;
    private EZCameraInfo mCameraInfo = null;
    /**
     * Created by the first startRealPlay and kept across pause and resume until onDestroy. The
     * talk paths and the verify-code dialog expect it to exist already; the other users check it
     * for null first.
     */
    private EZPlayer mEZVideoPlayer = null;
    /**
     * Shared store whose sound flag decides whether sound is opened when play starts, when talk
     * stops or fails, and when the push-to-talk area is released.
     */
    private LocalInfo mEZLocalInfo = null;

    // 视频比例
    private float mVideoRatio = 0.5625f;
    // 视频界面手势处理接口
    private CustomTouchListener mTouchListener;
    // 视频界面句柄
    private SurfaceHolder mVideoSurfaceHolder;
    /**
     * Receives the player's numbered messages; onCreate builds it with this activity as its
     * Handler.Callback, so they are handled in handleMessage on the main thread.
     */
    private Handler mVideoPlayerHandler = null;

    // 播放状态：2 已停止，3 播放中
    private int mPlayStatus = 0;
    /**
     * Non-null exactly while the quality popup is open. dismissVideoLevelWindow sets it back to
     * null, and the popup's dismiss listener calls that method too, so an outside-touch close also
     * clears it and the level button keeps toggling correctly.
     */
    private PopupWindow mVideoLevelPopupWindow = null;

    /**
     * Shared by the three buttons of the quality popup; each button id maps to one level, which
     * goes to changeVideoLevel.
     */
    private View.OnClickListener mVideoLevelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ezviz_video_level_hd:
                    changeVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                    break;
                case R.id.ezviz_video_level_balance:
                    changeVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED);
                    break;
                case R.id.ezviz_video_level_fluent:
                    changeVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Built during construction on the main thread with no looper given, so it binds to the main
     * looper and its handleMessage runs there even when the quality-change thread or the recording
     * timer thread posts to it.
     */
    private Handler mCommonMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_CHANGE_LEVEL_SUCCESS:
                    // arg1 is the level value that changeVideoLevel put into the success message.
                    // Any value other than HD or balanced is treated as fluent, which matches the
                    // normalisation in onCreate.
                    int levelInt = msg.arg1;
                    if (levelInt == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
                        mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel());
                        mBottomLevel.setText("高清");
                    } else if (levelInt == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
                        mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel());
                        mBottomLevel.setText("均衡");
                    } else {
                        mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel());
                        mBottomLevel.setText("流畅");
                    }
                    hideLoadingProgress("切换成功");
                    unlockControlUI();
                    dismissVideoLevelWindow();
                    // stopRealPlay sets mPlayStatus to 2, which lets the following startRealPlay
                    // pass its status guard, so the stream restarts at the new level after a 500
                    // ms pause on this thread.
                    stopRealPlay();
                    SystemClock.sleep(500);
                    startRealPlay();
                    break;
                case MSG_WHAT_CHANGE_LEVEL_FAILED:
                    // arg1 holds the SDK error code from the failed setVideoLevel call and is
                    // shown in brackets; the play button stays as unlockControlUI left it.
                    int errorCode = msg.arg1;
                    Toast.makeText(RealplayActivity.this, "切换失败(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                    hideLoadingProgress("");
                    unlockControlUI();
                    dismissVideoLevelWindow();
                    break;
                case MSG_WHAT_RECORD_TIME_UPDATE: {
                    // Hours are dropped, so the label wraps each hour. For example 3725 seconds
                    // leaves 125, which is 2 minutes and 5 seconds, shown as 02:05.
                    int leftSecond = mRecordSeconds % 3600;
                    int minitue = leftSecond / 60;
                    int second = leftSecond % 60;
                    String showRecordTime = String.format("%02d:%02d", minitue, second);
                    mRecordTimesLabel.setText(showRecordTime);
                    // Each tick toggles the red dot, so with one tick per second it shows for one
                    // second and hides for the next.
                    int visible = mRecordTimesRedhot.getVisibility();
                    if (visible == View.VISIBLE) {
                        visible = View.INVISIBLE;
                    } else {
                        visible = View.VISIBLE;
                    }
                    mRecordTimesRedhot.setVisibility(visible);
                }
                break;
                case MSG_WHAT_PTZ_ERROR:
                    // msg.obj must carry the text to show; toString on it gives the toast message.
                    String errorMsg = msg.obj.toString();
                    Toast.makeText(RealplayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    // 是否在录像中
    private boolean mIsRecording = false;
    // 录像秒数，界面显示 格式mm:ss
    private int mRecordSeconds = 0;
    // 每秒调用一次，判断时间是否一致 格式HH:mm:ss
    private String mRecordTime = null;

    // 录像定时器，每秒更新一次
    private Timer mRecordTimer = null;
    /**
     * Scheduled on mRecordTimer by startRecordTimer; stopRecordTimer cancels and nulls both fields
     * together.
     */
    private TimerTask mRecordTimerTask = null;

    // 加载对话框
    private LinearLayout mLoadingLayout;
    private ProgressBar mLoadingProgressBar;

    /**
     * Text is set by showLoadingProgress and updateLoadingStatus; hideLoadingProgress only hides
     * the layout and leaves the last text in place.
     */
    private TextView mLoadingLabel;
    // 录像信息
    private LinearLayout mRecordTimesLayout;
    /**
     * Blinks while recording, toggled by the MSG_WHAT_RECORD_TIME_UPDATE case of
     * mCommonMsgHandler.
     */
    private ImageView mRecordTimesRedhot;
    /**
     * Shows the recorded time as mm:ss, reset to 00:00 by handleStartRecordSuccess.
     */
    private TextView mRecordTimesLabel;

    // 对讲信息
    private LinearLayout mTalkLayout;
    /**
     * Press-and-hold area for half-duplex talk; mTalkOnTouchListener switches the voice direction
     * on press and release.
     */
    private RelativeLayout mTalkIconLayout;

    // ------------上----------------------------------
    private RelativeLayout mTopBarLayout;
    private TextView mTopStatusLabel;

    /**
     * Shows the camera name when the device has more than one camera, otherwise the device name.
     */
    private TextView mTopNameLabel;

    // 控制面板--------------下--------------------------
    private LinearLayout mBottomBarLayout;

    private ImageView mBottomPlay; // 开始/停止播放
    /**
     * Its text names the current quality level; clicking it opens the quality popup, or closes it
     * if already open.
     */
    private Button mBottomLevel;
    private ImageView mBottomSound; // 是否有声音
    private ImageView mBottomFlip; // 镜像翻转
    private ImageView mBottomSnap; // 截图
    private ImageView mBottomRecord; // 录像
    private ImageView mBottomPtz; // 云台
    private ImageView mBottomTalk; // 对讲

    // 控制面板--------------下分格式区域----------------------
    private RelativeLayout mBottomGridLayout;

    /**
     * Wrappers of the grid PTZ and talk buttons; in portrait updateUIForOrientation hides each one
     * when the device lacks that feature.
     */
    private LinearLayout mBottomGridPtzLayout;
    private LinearLayout mBottomGridTalkLayout;
    private ImageView mBottomGridPtz; // 云台
    private ImageView mBottomGridTalk; // 对讲
    private ImageView mBottomGridSnap; // 截图
    private ImageView mBottomGridRecord; // 录像
    // 云台控制-----------下--------------------------
    private RelativeLayout mBottomPTZLayout;
    /**
     * Closes the portrait PTZ panel and shows the button grid again.
     */
    private ImageView mCloseBottomPTZIv;
    /**
     * Portrait direction buttons: pressing starts movement and shows the matching arrow over the
     * video; releasing stops movement and hides it again.
     */
    private ImageView mBottomPTZUpIv;
    private ImageView mBottomPTZDownIv;
    private ImageView mBottomPTZLeftIv;
    private ImageView mBottomPTZRightIv;
    /**
     * Direction arrows over the video. They are shown in landscape while PTZ is on and only send
     * commands in landscape; in portrait an arrow appears alone as a highlight while its bottom
     * button is held.
     */
    private ImageView mSurfacePTZUpIv;
    private ImageView mSurfacePTZDownIv;
    private ImageView mSurfacePTZLeftIv;
    private ImageView mSurfacePTZRightIv;

    private SurfaceView mVideoSurfaceView;

    /**
     * PTZ panel state, toggled by ptzBtnClicked and read by updateUIForOrientation to restore the
     * right controls after a rotation.
     */
    private boolean mIsPtzOn = false;

    private int mPztDirection = Integer.MIN_VALUE;

    /**
     * Set by handleVoiceTalkSuccess and cleared by the fail and stop handlers; talkBtnClicked
     * reads it to choose between stopping and starting talk.
     */
    private boolean mIsTalking = false;

    /**
     * Push-to-talk for half-duplex devices: pressing closes the sound and sets the talk status to
     * true, so the device hears the user; releasing sets it to false and reopens sound only when
     * the stored sound preference is on.
     */
    private View.OnTouchListener mTalkOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    mEZVideoPlayer.closeSound();
                    mEZVideoPlayer.setVoiceTalkStatus(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setSelected(false);
                    mEZVideoPlayer.setVoiceTalkStatus(false);
                    if (mEZLocalInfo.isSoundOpen()) {
                        mEZVideoPlayer.openSound();
                    } else {
                        mEZVideoPlayer.closeSound();
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the view's own handling as well.
            return false;
        }
    };

    /**
     * Checks the intent in four steps, each ending the activity with the same invalid-device
     * toast, then binds the views and listeners, sets the quality label, hooks the surface
     * callback and lays out for the current orientation. Playback itself begins in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezviz_activity_realplay);
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mDeviceInfo = intent.getParcelableExtra("deviceInfo");
        if (mDeviceInfo == null) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A missing extra gives -1, which fails the range check. With getCameraNum() of 2, only
        // indices 0 and 1 pass.
        mCameraIndex = intent.getIntExtra("cameraIndex", -1);
        if (!(mCameraIndex < mDeviceInfo.getCameraNum() && mCameraIndex >= 0)) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The entry at the checked index; a null entry also ends the activity.
        mCameraInfo = mDeviceInfo.getCameraInfoList().get(mCameraIndex);
        if (mCameraInfo == null) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mEZLocalInfo = LocalInfo.getInstance();

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLoadingLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_layout_loading);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.ezviz_realplay_layout_loading_progress);
        mLoadingLabel = (TextView) findViewById(R.id.ezviz_realplay_layout_loading_label);
        // 录像信息
        mRecordTimesLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_layout_record_times);
        mRecordTimesRedhot = (ImageView) findViewById(R.id.ezviz_realplay_layout_record_times_redhot);
        mRecordTimesLabel = (TextView) findViewById(R.id.ezviz_realplay_layout_record_times_label);
        // Hidden until handleStartRecordSuccess shows it when a recording starts.
        mRecordTimesLayout.setVisibility(View.GONE);
        // 对讲
        mTalkLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_layout_talk);
        mTalkIconLayout = (RelativeLayout) findViewById(R.id.ezviz_realplay_layout_talk_icon);
        mTalkIconLayout.setOnTouchListener(mTalkOnTouchListener);
        // INVISIBLE keeps its space in the layout; handleVoiceTalkSuccess shows it only for
        // half-duplex devices.
        mTalkLayout.setVisibility(View.INVISIBLE);
        // top
        mTopBarLayout = (RelativeLayout) findViewById(R.id.ezviz_realplay_layout_top);

        // bottom
        mBottomBarLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_layout_bottom);

        mTopStatusLabel = (TextView) findViewById(R.id.ezviz_realplay_layout_top_status);
        mTopNameLabel = (TextView) findViewById(R.id.ezviz_realplay_layout_top_namelabel);

        mBottomPlay = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_play);
        mBottomPlay.setOnClickListener(this);

        mBottomLevel = (Button) findViewById(R.id.ezviz_realplay_layout_bottom_level);
        mBottomLevel.setOnClickListener(this);

        mBottomSound = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_sound);
        mBottomSound.setOnClickListener(this);

        mBottomFlip = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_flip);
        mBottomFlip.setOnClickListener(this);

        mBottomSnap = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_snap);
        mBottomSnap.setOnClickListener(this);

        mBottomRecord = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_record);
        mBottomRecord.setOnClickListener(this);

        mBottomPtz = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_ptz);
        mBottomPtz.setOnClickListener(this);

        mBottomTalk = (ImageView) findViewById(R.id.ezviz_realplay_layout_bottom_talk);
        mBottomTalk.setOnClickListener(this);

        // bottom grid
        mBottomGridLayout = (RelativeLayout) findViewById(R.id.ezviz_realplay_bottom_gridlayout);
        mBottomGridPtzLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_bottom_gridlayout_ptzbtn_layout);
        mBottomGridTalkLayout = (LinearLayout) findViewById(R.id.ezviz_realplay_bottom_gridlayout_talkbtn_layout);
        mBottomGridPtz = (ImageView) findViewById(R.id.ezviz_realplay_bottom_gridlayout_ptzbtn);
        mBottomGridTalk = (ImageView) findViewById(R.id.ezviz_realplay_bottom_gridlayout_talkbtn);
        mBottomGridSnap = (ImageView) findViewById(R.id.ezviz_realplay_bottom_gridlayout_snapbtn);
        mBottomGridRecord = (ImageView) findViewById(R.id.ezviz_realplay_bottom_gridlayout_recordbtn);
        mBottomGridPtz.setOnClickListener(this);
        mBottomGridTalk.setOnClickListener(this);
        mBottomGridSnap.setOnClickListener(this);
        mBottomGridRecord.setOnClickListener(this);

        // bottom ptz 方向键显示
        mBottomPTZLayout = (RelativeLayout) findViewById(R.id.ezviz_realplay_bottom_ptz_layout);
        // The PTZ panel starts hidden; ptzBtnClicked opens it.
        mBottomPTZLayout.setVisibility(View.GONE);
        mCloseBottomPTZIv = (ImageView) findViewById(R.id.ezviz_realplay_bottom_ptz_close);
        mCloseBottomPTZIv.setOnClickListener(this);
        mBottomPTZUpIv = (ImageView) findViewById(R.id.ezviz_realplay_bottom_ptz_up);
        mBottomPTZDownIv = (ImageView) findViewById(R.id.ezviz_realplay_bottom_ptz_down);
        mBottomPTZLeftIv = (ImageView) findViewById(R.id.ezviz_realplay_bottom_ptz_left);
        mBottomPTZRightIv = (ImageView) findViewById(R.id.ezviz_realplay_bottom_ptz_right);
        mBottomPTZUpIv.setOnTouchListener(this);
        mBottomPTZDownIv.setOnTouchListener(this);
        mBottomPTZLeftIv.setOnTouchListener(this);
        mBottomPTZRightIv.setOnTouchListener(this);

        // surface ptz
        mSurfacePTZUpIv = (ImageView) findViewById(R.id.ezviz_realplay_surface_ptz_up);
        mSurfacePTZDownIv = (ImageView) findViewById(R.id.ezviz_realplay_surface_ptz_down);
        mSurfacePTZLeftIv = (ImageView) findViewById(R.id.ezviz_realplay_surface_ptz_left);
        mSurfacePTZRightIv = (ImageView) findViewById(R.id.ezviz_realplay_surface_ptz_right);
        // The arrows over the video rest in this cyan tint, turn red while held in landscape, and
        // onTouch sets them back to cyan on release.
        mSurfacePTZUpIv.setColorFilter(Color.parseColor("#1BD6FF"));
        mSurfacePTZDownIv.setColorFilter(Color.parseColor("#1BD6FF"));
        mSurfacePTZLeftIv.setColorFilter(Color.parseColor("#1BD6FF"));
        mSurfacePTZRightIv.setColorFilter(Color.parseColor("#1BD6FF"));
        mSurfacePTZUpIv.setVisibility(View.GONE);
        mSurfacePTZDownIv.setVisibility(View.GONE);
        mSurfacePTZLeftIv.setVisibility(View.GONE);
        mSurfacePTZRightIv.setVisibility(View.GONE);
        mSurfacePTZUpIv.setOnTouchListener(this);
        mSurfacePTZDownIv.setOnTouchListener(this);
        mSurfacePTZLeftIv.setOnTouchListener(this);
        mSurfacePTZRightIv.setOnTouchListener(this);
        // With several cameras the camera name tells them apart; with one camera the device name
        // is used.
        if (mDeviceInfo.getCameraNum() > 1) {
            mTopNameLabel.setText(mCameraInfo.getCameraName());
        } else {
            mTopNameLabel.setText(mDeviceInfo.getDeviceName());
        }
        // Writes the level back in normalised form and sets the label; anything other than HD or
        // balanced becomes fluent, as in the success branch of mCommonMsgHandler.
        int videoLevelInt = mCameraInfo.getVideoLevel().getVideoLevel();
        if (videoLevelInt == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel());
            mBottomLevel.setText("高清");
        } else if (videoLevelInt == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel());
            mBottomLevel.setText("均衡");
        } else {
            mCameraInfo.setVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel());
            mBottomLevel.setText("流畅");
        }
        // 0 is neither 1 nor 3, so the first startRealPlay from onResume passes the status guard.
        mPlayStatus = 0;
        // 消息处理，接收播放相关的消息
        mVideoPlayerHandler = new Handler(this);
        // 创建视频界面 给SurfaceView的holder设置Callback，在创建和删除时会收到通知
        mVideoSurfaceView = (SurfaceView) findViewById(R.id.ezviz_realplay_video);
        // Taken from getHolder before the surface exists, so a player created in startRealPlay
        // always receives a holder; surfaceCreated and surfaceDestroyed keep the field current
        // afterwards.
        mVideoSurfaceHolder = mVideoSurfaceView.getHolder();
        mVideoSurfaceHolder.addCallback(this);
        // Zoom and drag are refused; a single tap toggles the top and bottom bars, each from its
        // own current visibility, and closes the quality popup.
        mTouchListener = new CustomTouchListener() {
            @Override
            public boolean canZoom(float scale) {
                return false;
            }

            @Override
            public boolean canDrag(int direction) {
                return false;
            }

            @Override
            public void onSingleClick() {
                if (mTopBarLayout.getVisibility() == View.VISIBLE) {
                    mTopBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    mTopBarLayout.setVisibility(View.VISIBLE);
                }
                if (mBottomBarLayout.getVisibility() == View.VISIBLE) {
                    mBottomBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    mBottomBarLayout.setVisibility(View.VISIBLE);
                }
                dismissVideoLevelWindow();
            }

            @Override
            public void onDoubleClick(MotionEvent motionEvent) {

            }

            @Override
            public void onZoom(float scale) {

            }

            @Override
            public void onZoomChange(float scale, CustomRect oRect, CustomRect curRect) {

            }

            @Override
            public void onDrag(int direction, float distance, float rate) {

            }

            @Override
            public void onEnd(int mode) {

            }
        };
        mVideoSurfaceView.setOnTouchListener(mTouchListener);
        // Applies the orientation-dependent layout once here; onConfigurationChanged repeats it
        // after each rotation.
        updateUIForOrientation(ScreenUtil.orientation(this));
    }

    /**
     * Starts the stream each time the activity returns to the foreground; onPause stops it, and
     * the player object is reused between the two.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startRealPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRealPlay();
    }

    /**
     * Ends talk, recording and the stream before releasing the player. The stopRealPlay call
     * repeats stopVoiceTalk and stopRealPlayRecord, and the second stopRealPlayRecord does nothing
     * because mIsRecording is already false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZVideoPlayer != null) {
            mEZVideoPlayer.stopVoiceTalk();
            stopRealPlayRecord();
            stopRealPlay();
            mEZVideoPlayer.release();
        }
        EZOpenSDK.getInstance().releasePlayer(mEZVideoPlayer);
    }

    /**
     * The preview snapshot is taken after back handling has begun and saved on its own thread.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveSnapImageForPreview();
    }

    /**
     * Called when the activity handles the rotation itself, so the player and any recording keep
     * running while only the layout changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUIForOrientation(newConfig.orientation);
    }

    /**
     * The portrait grid buttons and the landscape bar buttons share one handler for each feature.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ezviz_realplay_bottom_gridlayout_snapbtn:
            case R.id.ezviz_realplay_layout_bottom_snap:
                saveSnapImageForCapture();
                break;
            case R.id.ezviz_realplay_bottom_gridlayout_recordbtn:
            case R.id.ezviz_realplay_layout_bottom_record:
                recordBtnClicked();
                break;
            case R.id.ezviz_realplay_bottom_gridlayout_ptzbtn:
            case R.id.ezviz_realplay_layout_bottom_ptz:
                ptzBtnClicked();
                break;
            case R.id.ezviz_realplay_bottom_gridlayout_talkbtn:
            case R.id.ezviz_realplay_layout_bottom_talk:
                talkBtnClicked();
                break;
            // Only the panel, the grid and the grid button tint change here; mIsPtzOn keeps its
            // value.
            case R.id.ezviz_realplay_bottom_ptz_close:
                mBottomPTZLayout.setVisibility(View.GONE);
                mBottomGridLayout.setVisibility(View.VISIBLE);
                mBottomGridPtz.setColorFilter(Color.BLACK);
                break;
            // Only status 3, a running stream, stops; any other status, including 0 after a failed
            // first start, starts.
            case R.id.ezviz_realplay_layout_bottom_play: {
                // Only status 3, a running stream, stops it. Any other status, including 0 after a
                // failed first start, starts it.
                if (mPlayStatus != 3) {
                    startRealPlay();
                } else {
                    stopRealPlay();
                }
            }
            break;
            case R.id.ezviz_realplay_layout_bottom_level:
                // A non-null popup field means the popup is open, so the same button toggles it.
                if (mVideoLevelPopupWindow != null) {
                    dismissVideoLevelWindow();
                    break;
                }
                showVideoLevelWindow();
                break;
            // Flips the stored preference, then updateRealPlaySound applies it to the player and
            // the icon.
            case R.id.ezviz_realplay_layout_bottom_sound:
                if (mEZLocalInfo.isSoundOpen()) {
                    mEZLocalInfo.setSoundOpen(false);
                } else {
                    mEZLocalInfo.setSoundOpen(true);
                }
                updateRealPlaySound();
                break;
            // Sends a flip display command for this serial and camera through a controller built
            // on the spot. Only a result of 100 counts as success; any other value appears in the
            // failure toast.
            case R.id.ezviz_realplay_layout_bottom_flip: {
                MyApplication.getInstance().getEzvizOpenSDK();
                EZConstants.EZPTZDisplayCommand flipCommand = EZConstants.EZPTZDisplayCommand.EZPTZDisplayCommandFlip;
                String deviceSerial = mDeviceInfo.getDeviceSerial();
                int cameraNo = mCameraInfo.getCameraNo();
                EZPTZController ezptzController = new EZPTZController(deviceSerial, cameraNo);
                int ret = ezptzController.ptzControl(flipCommand.getCommand(), "CENTER", 0, 0);
                if (ret != 100) {
                    Toast.makeText(RealplayActivity.this, "镜像翻转失败(" + ret + ")", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because this listener is set only on the eight direction ImageViews in
        // onCreate.
        ImageView ptzImageView = (ImageView) v;
        // On press, the bottom buttons always start movement and light the matching arrow over the
        // video; the arrows over the video act only in landscape.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.ezviz_realplay_bottom_ptz_up:
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    mSurfacePTZUpIv.setVisibility(View.VISIBLE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_down:
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    mSurfacePTZDownIv.setVisibility(View.VISIBLE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_left:
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    mSurfacePTZLeftIv.setVisibility(View.VISIBLE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_right:
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    mSurfacePTZRightIv.setVisibility(View.VISIBLE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case R.id.ezviz_realplay_surface_ptz_up:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzImageView.setColorFilter(Color.RED);
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                    break;
                case R.id.ezviz_realplay_surface_ptz_down:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzImageView.setColorFilter(Color.RED);
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                    break;
                case R.id.ezviz_realplay_surface_ptz_left:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzImageView.setColorFilter(Color.RED);
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                    break;
                case R.id.ezviz_realplay_surface_ptz_right:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzImageView.setColorFilter(Color.RED);
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                    break;
                default:
                    break;
            }
        }
        // On release, the bottom buttons stop movement and hide the matching arrow; the arrows
        // over the video send STOP only in landscape but always return to cyan.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.ezviz_realplay_bottom_ptz_up:
                    ptzImageView.setColorFilter(Color.BLACK);
                    mSurfacePTZUpIv.setVisibility(View.GONE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_down:
                    ptzImageView.setColorFilter(Color.BLACK);
                    mSurfacePTZDownIv.setVisibility(View.GONE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_left:
                    ptzImageView.setColorFilter(Color.BLACK);
                    mSurfacePTZLeftIv.setVisibility(View.GONE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    break;
                case R.id.ezviz_realplay_bottom_ptz_right:
                    ptzImageView.setColorFilter(Color.BLACK);
                    mSurfacePTZRightIv.setVisibility(View.GONE);
                    ptzAction(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    break;
                case R.id.ezviz_realplay_surface_ptz_up:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    }
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    break;
                case R.id.ezviz_realplay_surface_ptz_down:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    }
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    break;
                case R.id.ezviz_realplay_surface_ptz_left:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    }
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    break;
                case R.id.ezviz_realplay_surface_ptz_right:
                    if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                        ptzAction(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    }
                    ptzImageView.setColorFilter(Color.parseColor("#1BD6FF"));
                    break;
                default:
                    break;
            }
        }
        // Consuming every event keeps the gesture on this view, so the release that sends STOP
        // reaches the same listener as the press.
        return true;
    }

    /**
     * Attaches the new surface to an existing player; without a player, the holder is only stored
     * for startRealPlay to use.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mEZVideoPlayer != null) {
            mEZVideoPlayer.setSurfaceHold(holder);
        }
        mVideoSurfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Detaches the holder from the player before the surface goes away; a later surfaceCreated
     * attaches the new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mEZVideoPlayer != null) {
            mEZVideoPlayer.setSurfaceHold(null);
        }
        mVideoSurfaceHolder = null;
    }

    /**
     * Runs on the main thread for messages posted to mVideoPlayerHandler, and ignores them once
     * the activity is finishing. 102 calls handleRealPlaySuccess, 103 handleRealPlayFailed with an
     * ErrorInfo in obj, 113, 114 and 115 the talk start, fail and stop handlers, 124 the PTZ
     * failure handler with the code in arg1, and 133 handleRealPlayStopped; 100, 101, 126 and 127
     * only change the loading label.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case 100:
                updateLoadingStatus("获取通道信息成功");
                break;
            case 101:
                updateLoadingStatus("获取通道信息失败");
                break;
            case 102:
                handleRealPlaySuccess("");
                break;
            case 103:
                handleRealPlayFailed(msg.obj);
                break;
            case 105:
                handleSetVideoModeSuccess();
                break;
            case 106:
                handleSetVideoModeFail(msg.arg1);
                break;
            case 113:
                handleVoiceTalkSuccess();
                break;
            case 114:
                handleVoiceTalkFail((ErrorInfo) msg.obj);
                break;
            case 115:
                handleVoiceTalkStop();
                break;
            case 124:
                handleRealPlayPtzFail(msg);
                break;
            case 126:
                updateLoadingStatus("开始连接");
                break;
            case 127:
                updateLoadingStatus("连接成功");
                break;
            case 133:
                handleRealPlayStopped();
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Starts the stream after checks on network, camera and status. The player reports the result
     * later through handleMessage, so the controls stay locked and the loading view shows until
     * message 102 or 103 arrives.
     */
    private void startRealPlay() {
        // Each of the three failure exits locks all controls and then re-enables only the play
        // button with the play icon, so the user can retry.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            Toast.makeText(this, "视频播放失败，请检查网络", Toast.LENGTH_SHORT).show();
            lockControlUI();
            mBottomPlay.setEnabled(true);
            mBottomPlay.setImageResource(R.drawable.ezviz_play);
            return;
        }
        if (mCameraInfo == null) {
            Toast.makeText(this, "错误的设备信息", Toast.LENGTH_SHORT).show();
            lockControlUI();
            mBottomPlay.setEnabled(true);
            mBottomPlay.setImageResource(R.drawable.ezviz_play);
            return;
        }
        // Returns without a second start when the status is 1 or 3; 0 and 2 go on.
        if (mPlayStatus == 1 || mPlayStatus == 3) {
            return;
        }

        // The handler and the surface holder are attached once, when the player is created; later
        // the surface callbacks keep the holder in step.
        if (mEZVideoPlayer == null) {
            mEZVideoPlayer = EZOpenSDK.getInstance().createPlayer(mDeviceInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            if (mEZVideoPlayer == null) {
                Toast.makeText(this, "初始化播放失败", Toast.LENGTH_SHORT).show();
                lockControlUI();
                mBottomPlay.setEnabled(true);
                mBottomPlay.setImageResource(R.drawable.ezviz_play);
                return;
            }
            mEZVideoPlayer.setHandler(mVideoPlayerHandler);
            mEZVideoPlayer.setSurfaceHold(mVideoSurfaceHolder);
        }

        // A stored verify code is applied only when the device reports encryption as 1 and the
        // code is non-empty; otherwise the stream starts without one, and a code error comes back
        // as message 103.
        String verifyCode = DataManager.getManager().getDeviceVerifyCode(mDeviceInfo.getDeviceSerial());
        if (mDeviceInfo.getIsEncrypt() == 1 && null != verifyCode && !verifyCode.isEmpty()) {
            mEZVideoPlayer.setPlayVerifyCode(verifyCode);
        }
        lockControlUI();
        showLoadingProgress("加载中");
        mEZVideoPlayer.startRealPlay();
    }

    /**
     * Sets status 2 before anything else, even with no player, so the next startRealPlay passes
     * its guard. Talk and recording are ended first because both depend on the running stream.
     */
    private void stopRealPlay() {
        mPlayStatus = 2;
        if (mEZVideoPlayer != null) {
            mEZVideoPlayer.stopVoiceTalk();
            stopRealPlayRecord();
            mEZVideoPlayer.stopRealPlay();
        }
    }

    /**
     * Handles message 133: ends any recording and locks all controls except play, which shows the
     * play icon again.
     */
    private void handleRealPlayStopped() {
        Toast.makeText(this, "已停止播放", Toast.LENGTH_SHORT).show();
        stopRealPlayRecord();
        lockControlUI();
        mBottomPlay.setEnabled(true);
        mBottomPlay.setImageResource(R.drawable.ezviz_play);
    }

    /**
     * Status 3 makes the next play-button click stop the stream and makes startRealPlay skip
     * repeated starts. The sound preference is applied now because the player is running.
     */
    private void handleRealPlaySuccess(String msg) {
        mPlayStatus = 3;
        updateRealPlaySound();
        hideLoadingProgress("");
        unlockControlUI();
        mBottomPlay.setImageResource(R.drawable.ezviz_stop);
        Toast.makeText(this, "开始播放", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles message 103. A missing ErrorInfo gives a generic toast and re-enables play;
     * otherwise the error code decides between asking for a verify code and stopping.
     */
    private void handleRealPlayFailed(Object object) {
        hideLoadingProgress("");
        lockControlUI();
        ErrorInfo errorInfo = null;
        if (object != null) {
            errorInfo = (ErrorInfo) object;
        }
        if (errorInfo == null) {
            Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
            mBottomPlay.setEnabled(true);
            mBottomPlay.setImageResource(R.drawable.ezviz_play);
            return;
        }
        String errorStr = "";
        boolean showErrorToast = true;
        // Example: 400036 sets the wrong-code text and falls through to the 400035 branch, which
        // keeps that non-empty text; 400035 alone gets the code-required text. Both open the input
        // dialog and clear showErrorToast.
        switch (errorInfo.errorCode) {
            case 400036:
                errorStr = "设备验证码错误";
                // 继续执行，弹出验证码输入框
            case 400035:
                if (errorStr.isEmpty()) {
                    errorStr = "需要设备验证码";
                }
                showErrorToast = false;
                showVerifyCodeInputDialog(errorStr);
                break;
            // Any other code shows the error text, stops the timer, recording and stream (status
            // 2) and re-enables play. showErrorToast stays true, so the long toast with
            // description and code below also appears.
            default:
                errorStr = errorInfo.toString();
                if (null != errorStr && !errorStr.isEmpty()) {
                    Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
                }
                stopRecordTimer();
                stopRealPlayRecord();
                stopRealPlay();
                mBottomPlay.setEnabled(true);
                mBottomPlay.setImageResource(R.drawable.ezviz_play);
                break;
        }
        if (showErrorToast) {
            Toast.makeText(this, errorInfo.description + "(" + errorInfo.errorCode + ")", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * arg1 holds the PTZ error code. 380501, 380509, 380513 and 380515 to 380518 are dropped
     * without a message; listed codes get fixed texts, and unknown codes are shown with their
     * number.
     */
    private void handleRealPlayPtzFail(Message msg) {
        switch (msg.arg1) {
            case 380500:
                Toast.makeText(RealplayActivity.this, "镜头转动中，请稍候", Toast.LENGTH_SHORT).show();
                break;
            case 380501:
            case 380509:
            case 380513:
            case 380515:
            case 380516:
            case 380517:
            case 380518:
                break;
            case 380502:
                Toast.makeText(RealplayActivity.this, "轨迹巡航中，请稍候", Toast.LENGTH_SHORT).show();
                break;
            case 380503:
                Toast.makeText(RealplayActivity.this, "当前位置已被删除，请返回刷新", Toast.LENGTH_SHORT).show();
                break;
            case 380504:
                Toast.makeText(RealplayActivity.this, "当前就在这个位置", Toast.LENGTH_SHORT).show();
                break;
            case 380505:
                Toast.makeText(RealplayActivity.this, "听声辨位中，请稍候", Toast.LENGTH_SHORT).show();
                break;
            case 380506:
                Toast.makeText(RealplayActivity.this, "镜头转动中，请稍候", Toast.LENGTH_SHORT).show();
                break;
            case 380507:
            case 380508:
            case 380512:
                Toast.makeText(RealplayActivity.this, "操作太频繁", Toast.LENGTH_SHORT).show();
                break;
            case 380510:
                Toast.makeText(RealplayActivity.this, "已经不能收藏更多", Toast.LENGTH_SHORT).show();
                break;
            case 380511:
                Toast.makeText(RealplayActivity.this, "镜头已遮蔽，无法操作云台", Toast.LENGTH_SHORT).show();
                break;
            case 380514:
                Toast.makeText(RealplayActivity.this, "语音对讲中，无法操作云台", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(RealplayActivity.this, "云台操作失败(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Toggles local recording. Starting requires usable storage, at least 10485760 bytes free and
     * a player; each check that fails returns without changing state.
     */
    private void recordBtnClicked() {
        if (mIsRecording) {
            stopRealPlayRecord();
        } else {
            if (!SDCardUtil.isSDCardUseable()) {
                Utils.showToast(this, "存储卡不可用");
                return;
            }
            // 剩余空间不足 10MB
            if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
                Utils.showToast(this, "录像中断，存储空间已满");
                return;
            }
            if (mEZVideoPlayer == null) {
                return;
            }
            // The file path is built from the device serial and camera number by SnapImageSaver.
            String filePath = SnapImageSaver.cameraRecordFilePath(mDeviceInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            // On success, handleStartRecordSuccess already sets mIsRecording, so the timer's first
            // tick, which runs at once, counts; on failure only a toast is shown.
            if (mEZVideoPlayer.startLocalRecordWithFile(filePath)) {
                handleStartRecordSuccess(filePath);
                startRecordTimer();
                mIsRecording = true;
            } else {
                handleStartRecordFail();
                mIsRecording = false;
            }
        }
    }

    /**
     * Does nothing unless a recording is running, so stopRealPlay, the failure handler and
     * onDestroy can all call it. The saved-location toast appears only when stopLocalRecord
     * returns true, but the UI, timer and counters are reset in either case.
     */
    private void stopRealPlayRecord() {
        if (mEZVideoPlayer != null && mIsRecording) {
            if (mEZVideoPlayer.stopLocalRecord()) {
                String recordsDir = SnapImageSaver.cameraRecordsSubdir();
                Toast.makeText(this, "录像文件已保存到" + recordsDir + "目录下", Toast.LENGTH_LONG).show();
            }
            mRecordTimesLayout.setVisibility(View.GONE);
            mBottomRecord.setColorFilter(Color.WHITE);
            mBottomGridRecord.setColorFilter(Color.BLACK);
            stopRecordTimer();
            mRecordTime = "";
            mRecordSeconds = 0;
            mIsRecording = false;
        }
    }

    /**
     * The task runs every 1000 ms on the timer thread and counts by the stream's on-screen time,
     * not the wall clock. A second is added only when the formatted HH:mm:ss differs from the last
     * one seen: ticks reading 10:00:01, 10:00:01, 10:00:02 add 1, 0 and 1. The label update is
     * posted on every tick.
     */
    private void startRecordTimer() {
        mRecordTimer = new Timer();
        mRecordTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mEZVideoPlayer == null || !mIsRecording) {
                    return;
                }
                Calendar osdTime = mEZVideoPlayer.getOSDTime();
                if (osdTime != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String playTime = sdf.format(osdTime.getTimeInMillis());
                    if (!TextUtils.equals(playTime, mRecordTime)) {
                        mRecordSeconds++;
                        mRecordTime = playTime;
                    }
                }
                mCommonMsgHandler.obtainMessage(MSG_WHAT_RECORD_TIME_UPDATE).sendToTarget();
            }
        };
        mRecordTimer.schedule(mRecordTimerTask, 0, 1000);
    }

    /**
     * Cancels both the timer and its task and nulls them; a second call finds both null and does
     * nothing.
     */
    private void stopRecordTimer() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
            mRecordTimerTask = null;
        }
    }

    /**
     * Acts only with a player: tints both record buttons red, shows the time label at 00:00 and
     * resets the second counter.
     */
    private void handleStartRecordSuccess(String recordFilePath) {
        if (mEZVideoPlayer != null) {
            mBottomRecord.setColorFilter(Color.RED);
            mBottomGridRecord.setColorFilter(Color.RED);
            mRecordTimesLayout.setVisibility(View.VISIBLE);
            mRecordTimesLabel.setText("00:00");
            mRecordSeconds = 0;
            mIsRecording = true;
            Toast.makeText(this, "开始录像", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleStartRecordFail() {
        Utils.showToast(this, "启动录像失败");
    }

    /**
     * Toggles the PTZ panel. A device without PTZ only gets a toast. Closing restores the grid and
     * hides the arrows over the video; opening shows the panel and, only in landscape, the arrows.
     */
    private void ptzBtnClicked() {
        if (!mDeviceInfo.isSupportPTZ()) {
            Toast.makeText(this, "此设备不支持云台", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsPtzOn) {
            mIsPtzOn = false;
            mBottomPtz.setColorFilter(Color.WHITE);
            mBottomGridPtz.setColorFilter(Color.BLACK);
            mBottomPTZLayout.setVisibility(View.GONE);
            mBottomGridLayout.setVisibility(View.VISIBLE);
            mSurfacePTZUpIv.setVisibility(View.GONE);
            mSurfacePTZDownIv.setVisibility(View.GONE);
            mSurfacePTZLeftIv.setVisibility(View.GONE);
            mSurfacePTZRightIv.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "长按方向按钮旋转", Toast.LENGTH_SHORT).show();
            mBottomPTZLayout.setVisibility(View.VISIBLE);
            mBottomGridLayout.setVisibility(View.INVISIBLE);
            mIsPtzOn = true;
            mBottomPtz.setColorFilter(Color.RED);
            mBottomGridPtz.setColorFilter(Color.RED);
            if (ScreenUtil.isLandscape(RealplayActivity.this)) {
                mSurfacePTZUpIv.setVisibility(View.VISIBLE);
                mSurfacePTZDownIv.setVisibility(View.VISIBLE);
                mSurfacePTZLeftIv.setVisibility(View.VISIBLE);
                mSurfacePTZRightIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each call starts a new thread for the blocking SDK call, with speed 1. Every BaseException
     * is logged; only codes 160002 to 160005 are also shown as a toast on the UI thread.
     */
    private void ptzAction(final EZConstants.EZPTZCommand command, final EZConstants.EZPTZAction action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 通过SDK接口控制云台操作
                    EZOpenSDK.getInstance().controlPTZ(mCameraInfo.getDeviceSerial(),
                            mCameraInfo.getCameraNo(), command, action, 1);
                } catch (BaseException e) {
                    e.printStackTrace();
                    // 错误码
                    final int errorCode = e.getErrorCode();
                    final String errorMsg = e.getMessage();
                    LogUtil.getInstance().Log_Error(errorCode + ":" + errorMsg);
                    if (errorCode == 160003
                            || errorCode == 160005
                            || errorCode == 160004
                            || errorCode == 160002) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RealplayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Toggles voice talk unless the device reports no talk support. Stopping locks the controls
     * and waits for message 115, unless stopVoiceTalk returns false, which restores them at once.
     * Starting locks them only when startVoiceTalk accepts the request, then waits for message 113
     * or 114.
     */
    private void talkBtnClicked() {
        if (mDeviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
            Toast.makeText(this, "此设备不支持对讲", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsTalking) {
            lockControlUI();
            showLoadingProgress("停止对讲");
            if (!mEZVideoPlayer.stopVoiceTalk()) {
                Toast.makeText(this, "停止对讲失败", Toast.LENGTH_SHORT).show();
                unlockControlUI();
                hideLoadingProgress("");
            }
        } else {
            if (!mEZVideoPlayer.startVoiceTalk()) {
                Toast.makeText(this, "开启对讲失败", Toast.LENGTH_SHORT).show();
            } else {
                lockControlUI();
                showLoadingProgress("开启对讲");
            }
        }
    }

    private void handleSetVideoModeSuccess() {
    }

    private void handleSetVideoModeFail(int errorCode) {
    }

    /**
     * The push-to-talk area appears only for half-duplex devices. Stream sound is closed and the
     * sound button disabled and greyed while talking.
     */
    private void handleVoiceTalkSuccess() {
        Toast.makeText(this, "对讲开始", Toast.LENGTH_SHORT).show();
        if (mDeviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
            mTalkLayout.setVisibility(View.VISIBLE);
        }
        mEZVideoPlayer.closeSound();
        mBottomTalk.setColorFilter(Color.RED);
        mBottomGridTalk.setColorFilter(Color.RED);
        hideLoadingProgress("");
        unlockControlUI();
        mBottomSound.setEnabled(false);
        mBottomSound.setColorFilter(Color.GRAY);
        mIsTalking = true;
    }

    /**
     * Restores sound and its icon from the stored preference and re-enables the sound button;
     * errorInfo comes from msg.obj and must be present for the toast.
     */
    private void handleVoiceTalkFail(ErrorInfo errorInfo) {
        mIsTalking = false;
        hideLoadingProgress("");
        unlockControlUI();
        if (mEZLocalInfo.isSoundOpen()) {
            mEZVideoPlayer.openSound();
            mBottomSound.setImageResource(R.drawable.ezviz_sound_on);
        } else {
            mEZVideoPlayer.closeSound();
            mBottomSound.setImageResource(R.drawable.ezviz_sound_off);
        }
        mBottomSound.setEnabled(true);
        mBottomSound.setColorFilter(Color.WHITE);
        Toast.makeText(this, "开启对讲失败:" + errorInfo.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the push-to-talk area, resets the talk tints and restores sound from the stored
     * preference, then unlocks the controls.
     */
    private void handleVoiceTalkStop() {
        mIsTalking = false;
        mTalkLayout.setVisibility(View.INVISIBLE);
        mBottomTalk.setColorFilter(Color.WHITE);
        mBottomGridTalk.setColorFilter(Color.BLACK);
        if (mEZLocalInfo.isSoundOpen()) {
            mEZVideoPlayer.openSound();
            mBottomSound.setImageResource(R.drawable.ezviz_sound_on);
        } else {
            mEZVideoPlayer.closeSound();
            mBottomSound.setImageResource(R.drawable.ezviz_sound_off);
        }
        Toast.makeText(this, "对讲已停止", Toast.LENGTH_SHORT).show();
        unlockControlUI();
        mBottomSound.setEnabled(true);
        mBottomSound.setColorFilter(Color.WHITE);
        hideLoadingProgress("");
    }

    /**
     * The sound button is always made visible; the player's sound and the icon follow the
     * preference only when a player exists.
     */
    private void updateRealPlaySound() {
        mBottomSound.setVisibility(View.VISIBLE);
        if (mEZVideoPlayer != null) {
            if (mEZLocalInfo.isSoundOpen()) {
                mBottomSound.setImageResource(R.drawable.ezviz_sound_on);
                mEZVideoPlayer.openSound();
            } else {
                mBottomSound.setImageResource(R.drawable.ezviz_sound_off);
                mEZVideoPlayer.closeSound();
            }
        }
    }

    private void updateRealPlayPtz() {
    }

    /**
     * Hides and disables the bar talk button when there is no device or it reports no talk
     * support.
     */
    private void updateRealPlayTalk() {
        if (mDeviceInfo == null || mDeviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
            mBottomTalk.setEnabled(false);
            mBottomTalk.setVisibility(View.GONE);
        } else {
            mBottomTalk.setEnabled(true);
            mBottomTalk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the quality popup anchored to the level button; it needs a player, so nothing opens
     * before the first start.
     */
    private void showVideoLevelWindow() {
        if (mEZVideoPlayer == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup levelSelectView = (ViewGroup) inflater.inflate(R.layout.ezviz_video_level_select, null, true);

        Button hdBtn = (Button) levelSelectView.findViewById(R.id.ezviz_video_level_hd);
        hdBtn.setOnClickListener(mVideoLevelClickListener);
        Button balanceBtn = (Button) levelSelectView.findViewById(R.id.ezviz_video_level_balance);
        balanceBtn.setOnClickListener(mVideoLevelClickListener);
        Button fluentBtn = (Button) levelSelectView.findViewById(R.id.ezviz_video_level_fluent);
        fluentBtn.setOnClickListener(mVideoLevelClickListener);

        // The button for the current level is disabled, so choosing the level already in use is
        // not possible.
        if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD) {
            hdBtn.setEnabled(false);
        }
        if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED) {
            balanceBtn.setEnabled(false);
        }
        if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET) {
            fluentBtn.setEnabled(false);
        }

        // The popup is 160 dp tall, converted to pixels for this screen.
        int height = ScreenUtil.dip2px(this, 160.0f);

        mVideoLevelPopupWindow = new PopupWindow(levelSelectView, RelativeLayout.LayoutParams.WRAP_CONTENT, height, true);
        mVideoLevelPopupWindow.setOutsideTouchable(true);
        mVideoLevelPopupWindow.setFocusable(false);
        // A background drawable is set so that touches outside the popup dismiss it.
        mVideoLevelPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mVideoLevelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissVideoLevelWindow();
            }
        });

        // The negative y offset lifts the popup above the bottom bar: with a 120 px bar and a 480
        // px popup it is shown 600 px above the level button's lower edge. The gravity overload of
        // showAsDropDown exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mVideoLevelPopupWindow.showAsDropDown(mBottomLevel, 0, -mBottomBarLayout.getHeight() - height, Gravity.CENTER);
        } else {
            mVideoLevelPopupWindow.showAsDropDown(mBottomLevel, 0, -mBottomBarLayout.getHeight() - height);
        }
    }

    private void dismissVideoLevelWindow() {
        if (mVideoLevelPopupWindow != null) {
            mVideoLevelPopupWindow.dismiss();
            mVideoLevelPopupWindow = null;
        }
    }

    /**
     * Needs network and a player. The blocking setVideoLevel call runs on a new thread, and the
     * result goes to mCommonMsgHandler with the level or the error code in arg1.
     */
    private void changeVideoLevel(final EZConstants.EZVideoLevel level) {
        if (!ConnectionDetector.isNetworkAvailable(RealplayActivity.this)) {
            Utils.showToast(RealplayActivity.this, "设置失败，请检查网络");
            return;
        }
        if (mEZVideoPlayer == null) {
            return;
        }
        // lockControlUI already disables play; the explicit call keeps play disabled until the
        // handler unlocks it.
        lockControlUI();
        mBottomPlay.setEnabled(false);
        showLoadingProgress("正在切换");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serial = mCameraInfo.getDeviceSerial();
                    int cameraNo = mCameraInfo.getCameraNo();
                    EZOpenSDK.getInstance().setVideoLevel(serial, cameraNo, level.getVideoLevel());
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_CHANGE_LEVEL_SUCCESS;
                    message.arg1 = level.getVideoLevel();
                    mCommonMsgHandler.sendMessage(message);
                } catch (BaseException e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_CHANGE_LEVEL_FAILED;
                    message.arg1 = e.getErrorCode();
                    mCommonMsgHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Disables all twelve bar and grid controls; callers re-enable the play button afterwards when
     * the user must be able to retry.
     */
    private void lockControlUI() {
        mBottomPlay.setEnabled(false);
        mBottomLevel.setEnabled(false);
        mBottomSound.setEnabled(false);
        mBottomFlip.setEnabled(false);
        mBottomSnap.setEnabled(false);
        mBottomRecord.setEnabled(false);
        mBottomPtz.setEnabled(false);
        mBottomTalk.setEnabled(false);
        mBottomGridSnap.setEnabled(false);
        mBottomGridRecord.setEnabled(false);
        mBottomGridPtz.setEnabled(false);
        mBottomGridTalk.setEnabled(false);
    }

    /**
     * Re-enables the same twelve controls that lockControlUI disables.
     */
    private void unlockControlUI() {
        mBottomPlay.setEnabled(true);
        mBottomLevel.setEnabled(true);
        mBottomSound.setEnabled(true);
        mBottomFlip.setEnabled(true);
        mBottomSnap.setEnabled(true);
        mBottomRecord.setEnabled(true);
        mBottomPtz.setEnabled(true);
        mBottomTalk.setEnabled(true);
        mBottomGridSnap.setEnabled(true);
        mBottomGridRecord.setEnabled(true);
        mBottomGridPtz.setEnabled(true);
        mBottomGridTalk.setEnabled(true);
    }

    /**
     * Shows the loading layout with the given text.
     */
    private void showLoadingProgress(String showMsg) {
        if (mLoadingLayout.getVisibility() != View.VISIBLE) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingLabel.setText(showMsg);
    }

    /**
     * The text argument is not used; only the layout is hidden.
     */
    private void hideLoadingProgress(String showMsg) {
        mLoadingLayout.setVisibility(View.INVISIBLE);
    }

    private void updateLoadingStatus(String msg) {
        mLoadingLabel.setText(msg);
    }

    /**
     * The message argument is not shown; the dialog title depends only on whether the device has
     * more than one camera.
     */
    private void showVerifyCodeInputDialog(String message) {
        final EditText verifyCodeEditText = new EditText(this);
        verifyCodeEditText.setHint("验证码区分大小写");
        verifyCodeEditText.setLines(1);
        verifyCodeEditText.setMaxLines(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mDeviceInfo.getCameraNum() > 1) {
            builder.setTitle("请输入正确的录像机验证码");
        } else {
            builder.setTitle("请输入正确的摄像机验证码");
        }
        builder.setView(verifyCodeEditText);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBottomPlay.setEnabled(true);
                mBottomPlay.setImageResource(R.drawable.ezviz_play);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String verifyCode = verifyCodeEditText.getText().toString().trim();
                mEZVideoPlayer.setPlayVerifyCode(verifyCode);
                DataManager.getManager().setDeviceVerifyCode(RealplayActivity.this, mDeviceInfo.getDeviceSerial(), verifyCode);
                startRealPlay();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Lays out for the given orientation: landscape shows the video full-screen with feature
     * buttons on the bar, portrait shows a 9:16 video with the button grid or the PTZ panel below.
     */
    private void updateUIForOrientation(int orientation) {
        if (mVideoSurfaceView == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBottomGridLayout.setVisibility(View.GONE);
            mBottomPTZLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoSurfaceView.setLayoutParams(params);
            mBottomSnap.setVisibility(View.VISIBLE);
            mBottomRecord.setVisibility(View.VISIBLE);
            if (mDeviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
                mBottomTalk.setVisibility(View.GONE);
            } else {
                mBottomTalk.setVisibility(View.VISIBLE);
            }
            if (!mDeviceInfo.isSupportPTZ()) {
                mBottomPtz.setVisibility(View.GONE);
            } else {
                mBottomPtz.setVisibility(View.VISIBLE);
            }
            // When PTZ was on before a rotation to landscape, the arrows over the video take the
            // place of the hidden panel.
            if (mIsPtzOn) {
                mSurfacePTZUpIv.setVisibility(View.VISIBLE);
                mSurfacePTZDownIv.setVisibility(View.VISIBLE);
                mSurfacePTZLeftIv.setVisibility(View.VISIBLE);
                mSurfacePTZRightIv.setVisibility(View.VISIBLE);
            }
        } else {
            mSurfacePTZUpIv.setVisibility(View.GONE);
            mSurfacePTZDownIv.setVisibility(View.GONE);
            mSurfacePTZLeftIv.setVisibility(View.GONE);
            mSurfacePTZRightIv.setVisibility(View.GONE);
            // In portrait the panel and the grid share space, so exactly one of them is shown
            // according to mIsPtzOn.
            if (mIsPtzOn) {
                mBottomPTZLayout.setVisibility(View.VISIBLE);
                mBottomGridLayout.setVisibility(View.INVISIBLE);
            } else {
                mBottomPTZLayout.setVisibility(View.GONE);
                mBottomGridLayout.setVisibility(View.VISIBLE);
            }
            mBottomTalk.setVisibility(View.GONE);
            mBottomPtz.setVisibility(View.GONE);
            mBottomSnap.setVisibility(View.GONE);
            mBottomRecord.setVisibility(View.GONE);
            // Height is width times 0.5625, that is 9/16; a 1080 px wide screen gives 607.5, cut
            // to 607 px.
            int h = (int) (ScreenUtil.getWidthPixels(RealplayActivity.this) * mVideoRatio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
            mVideoSurfaceView.setLayoutParams(params);
            if (mDeviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
                mBottomGridTalkLayout.setVisibility(View.GONE);
            } else {
                mBottomGridTalkLayout.setVisibility(View.VISIBLE);
            }
            if (!mDeviceInfo.isSupportPTZ()) {
                mBottomGridPtzLayout.setVisibility(View.GONE);
            } else {
                mBottomGridPtzLayout.setVisibility(View.VISIBLE);
            }
        }
        // The flip button shows in both orientations, but only for devices that support mirroring
        // and have at most one camera.
        if (mDeviceInfo.isSupportMirrorCenter() && mDeviceInfo.getCameraNum() <= 1) {
            mBottomFlip.setVisibility(View.VISIBLE);
        } else {
            mBottomFlip.setVisibility(View.GONE);
        }
        // A popup anchored to the old layout is closed on every orientation change.
        dismissVideoLevelWindow();
    }

    /**
     * Saves a preview frame with no messages; each unmet condition just returns.
     */
    private void saveSnapImageForPreview() {
        if (!SDCardUtil.isSDCardUseable()) {
            return;
        }
        // 10485760 bytes is 10 × 1024 × 1024, the same limit used for recording and capture.
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            return;
        }
        if (mEZVideoPlayer == null) {
            return;
        }

        // Read into finals here so the worker thread does not touch the activity's fields.
        final String deviceSerial = mDeviceInfo.getDeviceSerial();
        final int cameraNo = mCameraInfo.getCameraNo();
        // The picture is taken here, before the finishing screen stops and releases the player.
        final Bitmap bitmap = mEZVideoPlayer.capturePicture();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap is saved on this worker thread and recycled once it has been saved
                // or has failed.
                if (bitmap == null) {
                    return;
                }
                try {
                    SnapImageSaver.saveSnapImageForPreview(RealplayActivity.this, bitmap, deviceSerial, cameraNo);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * Takes a user snapshot and reports the result in a toast; storage is checked before the
     * player.
     */
    private void saveSnapImageForCapture() {
        if (!SDCardUtil.isSDCardUseable()) {
            Utils.showToast(this, "存储卡不可用");
            return;
        }
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            Utils.showToast(this, "抓图失败，存储空间已满");
            return;
        }

        final String deviceSerial = mDeviceInfo.getDeviceSerial();
        final int cameraNo = mCameraInfo.getCameraNo();

        if (mEZVideoPlayer == null) {
            return;
        }

        // The picture and the on-screen time are both taken on the worker thread. The same time
        // value names the saved file and builds the path shown in the toast, so the two match.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mEZVideoPlayer.capturePicture();
                final Calendar time = mEZVideoPlayer.getOSDTime();
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RealplayActivity.this, "截图失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                try {
                    SnapImageSaver.saveCaptureImage(RealplayActivity.this, bitmap, deviceSerial, cameraNo, time);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String path = SnapImageSaver.cameraCaptureFilePath(deviceSerial, cameraNo, time);
                            Toast.makeText(RealplayActivity.this, "已保存到" + path, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prefixing with "" turns a null exception message into the text
                            // "null" instead of failing.
                            Toast.makeText(RealplayActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // The bitmap is recycled after saving, whether the save worked or threw.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }).start();
    }

}
