/*
 * Plays back a camera's recorded video for one chosen day. It checks the device and camera passed
 * in the launching Intent, fetches that day's record files on a background thread and lists them,
 * then streams a selected file through an EZPlayer onto a SurfaceView. Player events come back as
 * messages to mPlayerHandler on the main thread, and handleMessage hands them to handlers that
 * move the shared mPlayerStatus value (0 idle, 1 starting, 2 stopped and ready, 3 playing, 4
 * paused) and lock or unlock the controls. A Timer ticking once a second drives the seek bar and
 * the local recording stopwatch while status is 3. Lifecycle callbacks pause, stop, resume or
 * restart the player based on the stored status.
 */
package com.ys7.ezviz;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.ys7.ezvizsdk.DataManager;
import com.ys7.ezvizsdk.SnapImageSaver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import neat.smart.assistance.collections.Utils.LogUtil;
import neat.smart.assistance.collections.Utils.ScreenUtil;
import neat.smart.assistance.phone.R;

/**
 * Implements the seek bar, click, surface, handler and list-item callbacks itself, so this one
 * instance receives every UI and player event; the handler callbacks run on the main thread
 * through mPlayerHandler.
 */
public class PlaybackActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SurfaceHolder.Callback, Handler.Callback, AdapterView.OnItemClickListener {
    /**
     * Device passed in as the "deviceInfo" extra; its serial is used for player creation, the
     * record search, verify-code storage and snapshot and recording file paths.
     */
    private EZDeviceInfo mDeviceInfo = null;

    private EZCameraInfo mCameraInfo = null;

    /**
     * Index into the device's camera list from the "cameraIndex" extra; onCreate accepts only 0 to
     * getCameraNum() - 1, so with four cameras 0..3 are valid and the -1 default (missing extra)
     * finishes the activity.
     */
    private int mCameraIndex = -1;

    /**
     * File chosen in the list; null until an item is clicked, and startRemotePlayback refuses to
     * start without it. Its start time is the zero point of the seek bar and the seek-time label.
     */
    private EZDeviceRecordFile mRecordFile = null;

    /**
     * What-code used only on mDelayHideSeekTimeLabelHandler, so it never meets the player codes
     * dispatched in handleMessage.
     */
    private static final int MSG_WHAT_DELAY_HIDE_SEEKTIME_LABEL = 0;

    public  boolean isLandscape = false; // 横屏竖屏

    private LinearLayout mLoadingLayout; // 加载布局

    private ProgressBar mLoadingProgressBar;

    private TextView mLoadingLabel; // 加载标签

    private RelativeLayout mRecordFilesLayout; // 历史录像列表布局

    private ListView mRecordFilesListView;

    private SeekBar mSeekbar; // 进度条

    private LinearLayout mBottomLayout;

    private ImageView mBottomPlay;

    private ImageView mBottomSound;

    private ImageView mBottomSnap;

    private ImageView mBottomRecord;

    private RelativeLayout mRecordFilesLayoutBottom;

    private ListView mRecordFilesListViewBottom;

    private LinearLayout mRecordTimeLayout;

    private ImageView mRecordRedHot;

    private TextView mRecordTimeLabel;

    private MenuItem mMenuItemDate;

    private MenuItem mMenuItemFile;

    private TextView mSeekTimeLabel; // seekTime

    /**
     * Height divided by width; the portrait player height is screen width times this value, e.g.
     * 1080 px × 9/16 gives 607 px.
     */
    private float mVideoRatio = 9.0f / 16.0f; // 压缩比（高/宽）

    /**
     * Set when a new file is picked while playing or paused; handleEzvizPlaybackStopSuccess reads
     * it to start the new file once the old stream has stopped, then clears it.
     */
    private boolean mShouldRestartPlay = false;

    /**
     * Shared by the lifecycle, click, list, seek and player-message paths, which each decide what
     * to do from it, so a new transition has to keep all of those paths consistent with these five
     * values.
     */
    private int mPlayerStatus = 0; //0-空闲，1-开始处理，2-开始（未播放），3-正在播放, 4-暂停

    private EZPlayer mEZPlayer = null;

    private RelativeLayout mPlayerSurfaceViewLayout = null;

    private SurfaceView mPlayerSurfaceView = null;

    private SurfaceHolder mPlayerSurfaceHolder = null;

    /**
     * Created on the main thread in onCreate with this activity as its callback; both the player
     * and the update timer post to it, which moves their work onto the main thread.
     */
    private Handler mPlayerHandler = null;

    private CustomTouchListener mPlayerTouchListener = null;

    /**
     * Created lazily on the first seek release and used only to hide the seek-time label after a
     * delay.
     */
    private Handler mDelayHideSeekTimeLabelHandler = null;

    /**
     * Local tick code from the update timer; handleMessage checks it before the player codes.
     */
    private static final int MSG_WHAT_UPDATE_TIMER_FIRED = 1;

    private Timer mUpdateTimer = null;

    private TimerTask mUpdateTimerTask = null;

    /**
     * Target of the last seek: file start time plus the seek bar progress in seconds.
     */
    private Calendar mNowPlaybackTime = null; // 即时播放时间

    /**
     * Selected day as Calendar fields; mMonth is zero-based, the same as Calendar.MONTH and the
     * DatePicker callback.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    private boolean mIsRecording = false; // 是否在录制

    /**
     * Seconds since local recording began, advanced by the timer tick; reset to 0 by
     * stopLocalRecord, stopUpdateTimer and record success.
     */
    private int mRecordSeconds = 0; // 录制时长

    private String mRecordFilePath = null; // 录制文件路径

    /**
     * Backing list for the one adapter used by both list views; it is cleared and refilled only on
     * the main thread after a search.
     */
    private List<EZDeviceRecordFile> mRecordFiles = new ArrayList<>(); // 历史录像数据源

    /**
     * Adapter shared by the landscape overlay list and the portrait bottom list, so one
     * notifyDataSetChanged refreshes both.
     */
    private BaseAdapter mRecordFilesAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mRecordFiles.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null, which getView and onItemClick each handle instead
            // of throwing.
            return position < 0 || position >= mRecordFiles.size() ? null : mRecordFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row together with its cached label, so inflating and findViewById
            // happen only once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PlaybackActivity.this).inflate(R.layout.ezviz_playback_recordfiles_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.ezviz_playback_recordfiles_item_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 更新数据
            EZDeviceRecordFile recordFile = (EZDeviceRecordFile) getItem(position);
            // Each row shows the file's start and stop as HH:mm:ss in the default locale, e.g.
            // 10:00:00-10:30:00; a null item leaves the label empty.
            if (recordFile != null) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Calendar startTime = recordFile.getStartTime();
                String startTimeStr = timeFormat.format(startTime.getTime());
                Calendar stopTime = recordFile.getStopTime();
                String stopTimeStr = timeFormat.format(stopTime.getTime());
                holder.label.setText(startTimeStr + "-" + stopTimeStr);
            } else {
                holder.label.setText("");
            }
            holder.label.setTextColor(Color.BLACK);
            return convertView;
        }

        class ViewHolder {
            public TextView label;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezviz_activity_playback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("历史录像");

        // 获取传递参数
        Intent intent = getIntent();
        // Each validation failure shows a toast and finishes before any view is set up, so later
        // code can rely on mDeviceInfo and mCameraInfo being non-null.
        if (intent == null) {
            Toast.makeText(PlaybackActivity.this, "错误的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mDeviceInfo = intent.getParcelableExtra("deviceInfo");
        if (mDeviceInfo == null) {
            Toast.makeText(PlaybackActivity.this, "错误的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCameraIndex = intent.getIntExtra("cameraIndex", -1);
        // Rejects indexes outside the camera list before get() runs, so the lookup cannot throw;
        // -1 from a missing extra fails the < 0 test.
        if (mCameraIndex >= mDeviceInfo.getCameraNum() || mCameraIndex < 0) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCameraInfo = mDeviceInfo.getCameraInfoList().get(mCameraIndex);
        if (mCameraInfo == null) {
            Toast.makeText(this, "无效的设备信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 初始化界面
        mLoadingLayout = (LinearLayout) findViewById(R.id.ezviz_playback_layout_loading);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.ezviz_playback_layout_loading_progress);
        mLoadingLabel = (TextView) findViewById(R.id.ezviz_playback_layout_loading_label);
        mRecordFilesLayout = (RelativeLayout) findViewById(R.id.ezviz_playback_recordfiles_layout);
        mRecordFilesListView = (ListView) findViewById(R.id.ezviz_playback_recordfiles_layout_listview);
        mSeekbar = (SeekBar) findViewById(R.id.ezviz_playback_seekbar);
        mBottomLayout = (LinearLayout) findViewById(R.id.ezviz_playback_layout_bottom);
        mBottomPlay = (ImageView) findViewById(R.id.ezviz_playback_layout_bottom_play);
        mBottomSound = (ImageView) findViewById(R.id.ezviz_playback_layout_bottom_sound);
        mBottomSnap = (ImageView) findViewById(R.id.ezviz_playback_layout_bottom_snap);
        mBottomRecord = (ImageView) findViewById(R.id.ezviz_playback_layout_bottom_record);
        mRecordFilesLayoutBottom = (RelativeLayout) findViewById(R.id.ezviz_playback_recordfiles_layout_bottom);
        mRecordFilesListViewBottom = (ListView) findViewById(R.id.ezviz_playback_recordfiles_layout_bottom_listview);
        mRecordTimeLayout = (LinearLayout) findViewById(R.id.ezviz_playback_layout_record_times);
        mRecordRedHot = (ImageView) findViewById(R.id.ezviz_playback_layout_record_times_redhot);
        mRecordTimeLabel = (TextView) findViewById(R.id.ezviz_playback_layout_record_times_label);
        mSeekTimeLabel = (TextView) findViewById(R.id.ezviz_playback_seektime_label);
        // 隐藏录制时长
        mRecordTimeLayout.setVisibility(View.GONE);
        // Each list shows its own empty view when the chosen day has no records.
        mRecordFilesListView.setEmptyView(findViewById(R.id.ezviz_playback_recordfiles_layout_empty));
        mRecordFilesListViewBottom.setEmptyView(findViewById(R.id.ezviz_playback_recordfiles_layout_bottom_empty));
        // 隐藏加载布局
        mLoadingLayout.setVisibility(View.INVISIBLE);
        // 锁定控制UI
        mSeekbar.setEnabled(false);
        // Seek stays disabled until playback succeeds; the listener also ignores changes that are
        // not made by the user.
        mSeekbar.setOnSeekBarChangeListener(this);
        // 注册按钮点击监听
        mBottomPlay.setOnClickListener(this);
        mBottomSound.setOnClickListener(this);
        mBottomSnap.setOnClickListener(this);
        mBottomRecord.setOnClickListener(this);
        // 初始化时间
        mSeekTimeLabel.setVisibility(View.GONE);
        // Defaults the selected day to today; onResume with status 0 then loads its records.
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH);
        mDay = today.get(Calendar.DAY_OF_MONTH);
        // 初始化历史录像列表
        mRecordFilesListView.setAdapter(mRecordFilesAdapter);
        mRecordFilesListView.setOnItemClickListener(this);
        mRecordFilesListViewBottom.setAdapter(mRecordFilesAdapter);
        mRecordFilesListViewBottom.setOnItemClickListener(this);
        // 初始化Layout
        mPlayerSurfaceViewLayout = (RelativeLayout) findViewById(R.id.ezviz_playback_video_sufaceview_layout);
        // 初始化SurfaceView
        mPlayerSurfaceView = (SurfaceView) findViewById(R.id.ezviz_playback_video_sufaceview);
        // 初始化触摸监听
        mPlayerTouchListener = new CustomTouchListener() {
            @Override
            public boolean canZoom(float scale) {
                // Zoom and drag are refused, so among these callbacks only the single tap does
                // anything.
                return false;
            }

            @Override
            public boolean canDrag(int direction) {
                return false;
            }

            @Override
            public void onDrag(int direction, float xOffset, float yOffset) {
            }

            @Override
            public void onEnd(int direction) {
            }

            @Override
            public void onZoom(float scale) {
            }

            // A single tap toggles the bottom bar and the seek bar, each based on its own current
            // visibility, and closes the landscape file list if it is open.
            @Override
            public void onSingleClick() {
                // 隐藏/显示 底部区域
                if (mBottomLayout.getVisibility() == View.VISIBLE) {
                    mBottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                if (mSeekbar.getVisibility() == View.VISIBLE) {
                    mSeekbar.setVisibility(View.INVISIBLE);
                } else {
                    mSeekbar.setVisibility(View.VISIBLE);
                }
                // 隐藏历史录像列表
                if (mRecordFilesLayout.getVisibility() == View.VISIBLE) {
                    mRecordFilesLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDoubleClick(MotionEvent e) {
            }

            @Override
            public void onZoomChange(float scale, CustomRect oRect, CustomRect curRect) {
            }
        };
        // The surface callbacks registered next supply the holder later; startRemotePlayback
        // passes whatever holder is stored at that moment, and surfaceCreated attaches a newer one
        // to an existing player.
        mPlayerSurfaceView.setOnTouchListener(mPlayerTouchListener);
        // 注册SurfaceView的状态回调
        mPlayerSurfaceView.getHolder().addCallback(this);
        // 初始化主线程消息处理器
        mPlayerHandler = new Handler(this);
        // 更新播放按钮状态
        unlockControlUIJustForPlay();
        // 更新屏幕方向相关UI
        updateUIForOrientation(ScreenUtil.orientation(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 按需恢复播放
        if (mPlayerStatus == 0) { // 空闲
            onDateSelected(mYear, mMonth, mDay);
        } else if (mPlayerStatus == 4) { // 暂停
            resumeRemotePlayback();
        } else if (mPlayerStatus == 2) { // 开始
            startRemotePlayback();
        }
    }

    @Override
    protected void onPause() {
        // Pausing sets status 4 whenever a player exists, so coming back without a stop in between
        // resumes through onResume.
        super.onPause();
        // 根据情况暂停播放
        pauseRemotePlayback();
    }

    @Override
    protected void onStop() {
        // The stop is asynchronous; when the stop-success message arrives status becomes 2, which
        // onResume then uses to start the file again.
        super.onStop();
        // 退出停止播放
        stopRemotePlayback();
    }

    @Override
    protected void onDestroy() {
        // The player is released only here, after onStop has already requested a stop.
        super.onDestroy();
        // 释放播放器
        if (mEZPlayer != null) {
            mEZPlayer.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled in place through this callback, which lays out the
        // player and the lists again for the new orientation.
        updateUIForOrientation(newConfig.orientation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ezviz_playback_bar_menu, menu);
        // Menu items are found only here, so the code that touches them checks for null in case it
        // runs before the menu exists.
        mMenuItemDate = menu.findItem(R.id.ezviz_playback_date_menu_item);
        mMenuItemFile = menu.findItem(R.id.ezviz_playback_files_menu_item);
        // Shows the stored date now that the date item exists.
        updateDateTitle();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Hands a newly created surface to an existing player and keeps it for a later
        // startRemotePlayback.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(holder);
        }
        mPlayerSurfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the player's surface when it goes away; the stored holder is cleared only when a
        // player exists.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
            mPlayerSurfaceHolder = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four bottom-bar buttons to their handlers; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.ezviz_playback_layout_bottom_play:
                onUserClickBottomPlay();
                break;
            case R.id.ezviz_playback_layout_bottom_sound:
                onUserClickBottomSound();
                break;
            case R.id.ezviz_playback_layout_bottom_snap:
                onUserClickBottomSnap();
                break;
            case R.id.ezviz_playback_layout_bottom_record:
                onUserClickBottomRecord();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(PlaybackActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The date is applied only while the picker view is shown, so a callback that
                // arrives while it is not on screen does not start another search.
                if (view.isShown()) {
                    onDateSelected(year, monthOfYear, dayOfMonth);
                }
            }
        }, mYear, mMonth, mDay);
        Date nowDate = new Date();
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Future days cannot be picked, because the maximum is the current time.
        datePicker.setMaxDate(nowDate.getTime());
        datePicker.setCalendarViewShown(false);
        datePickerDialog.show();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Builds a label that names the message; tick messages clear it. Returning false lets the
        // Handler's own handleMessage run afterwards as well.
        String showMessageDebug = "(DEBUG" + msg.what + ")";
        switch (msg.what) {
            // Local tick from the update timer, not a player code.
            case MSG_WHAT_UPDATE_TIMER_FIRED: {
                handleUpdateTimerFired();
                showMessageDebug = ""; // 不需要显示
                break;
            }
            // Player codes are matched as raw numbers; the string appended in each case names the
            // event it handles.
            case 134: {
                showMessageDebug += "MSG_VIDEO_SIZE_CHANGED";
                handleEzvizVideoSizeChanged();
                break;
            }
            case 201: {
                showMessageDebug += "MSG_REMOTEPLAYBACK_PLAY_FINISH";
                handleEzvizPlaybackFinish();
                break;
            }
            case 205: {
                showMessageDebug += "MSG_REMOTEPLAYBACK_PLAY_SUCCUSS";
                handleEzvizPlaybackSuccess(msg);
                break;
            }
            case 206: {
                showMessageDebug += "MSG_REMOTEPLAYBACK_PLAY_FAIL";
                handleEzvizPlaybackFail(msg.arg1, msg.obj);
                break;
            }
            case 221: {
                showMessageDebug += "MSG_REMOTEPLAYBACK_STOP_SUCCESS";
                handleEzvizPlaybackStopSuccess();
                break;
            }
            case 208: {
                showMessageDebug += "MSG_REMOTEPLAYBACK_CONNECTION_EXCEPTION";
                handleEzvizConnectionException(msg.arg1);
                break;
            }
            case 212: {
                showMessageDebug += "MSG_START_RECORD_SUCCESS";
                handleEzvizStartRecordSuccess((String) msg.obj);
                break;
            }
            case 213: {
                showMessageDebug += "MSG_START_RECORD_FAIL";
                handleEzvizStartRecordFail();
                break;
            }
            default: {
                showMessageDebug += msg.toString();
                break;
            }
        }
        if (!showMessageDebug.trim().isEmpty()) {
        }
        return false;
    }

    private void handleEzvizPlaybackSuccess(Message msg) {
        // Marks playing, then derives the ratio as arg2/arg1 (height over width); e.g. arg1 1920
        // and arg2 1080 give 0.5625. When arg1 is zero the code falls back to 9/16 instead of
        // dividing by zero.
        mPlayerStatus = 3;
        if (msg.arg1 != 0) {
            mVideoRatio = (float) msg.arg2 / msg.arg1;
        } else {
            mVideoRatio = 9.0f / 16.0f;
        }
        // Resizes the view first so the new ratio is in place before the controls come back.
        handleEzvizVideoSizeChanged();
        // 更新 声音
        updatePlaybackSound();
        // 停止加载
        hideLoading();
        // 解锁控制UI
        unlockControlUI();
        // 更新播放按钮图标
        mBottomPlay.setImageResource(R.drawable.ezviz_pause);
        // 提示消息
        Toast.makeText(PlaybackActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
        // 开启定时器，更新进度条
        startUpdateTimer();
        // 显示进度条
        mSeekbar.setVisibility(View.VISIBLE);
    }

    private void handleEzvizPlaybackFinish() {
        Toast.makeText(PlaybackActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
        // Stopping after the end returns status to 2 once the stop-success message arrives, so the
        // play button can replay the file.
        stopRemotePlayback();
    }

    /**
     * errorCode comes from msg.arg1; an ErrorInfo in msg.obj is only logged and does not change
     * the message shown.
     */
    private void handleEzvizPlaybackFail(int errorCode, Object obj) {
        if (obj instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            LogUtil.getInstance().Log_Error(errorInfo.errorCode + "-" + errorInfo.description);
        }
        // 停止播放
        stopRemotePlayback();
        // errorMsg stays null for the verify-code cases, so only the dialog appears and no toast.
        String errorMsg = null;
        switch (errorCode) {
            // These two codes open the verify-code dialog, and the entered code is used for a
            // retry.
            case 400035:
            case 400036: {
                // 需要验证码或验证码错误
                showVerifyCodeInputDialog("");
                break;
            }
            case 400003: {
                errorMsg = "设备不存在或不在线";
                break;
            }
            case 110002:
            case 110003:
            case 120004:
            case 380128:
            case 380253: {
                errorMsg = "授权过期，请重新登录";
                break;
            }
            case 102003:
            case 380121: {
                errorMsg = "设备不在线";
                break;
            }
            case 380209: {
                errorMsg = "连接服务器失败";
                break;
            }
            case 380045:
            case 395410: {
                errorMsg = "达到设备最大连接数，请停止其他连接后重试";
                break;
            }
            case 102009: {
                errorMsg = "连接设备异常";
                break;
            }
            default: {
                // Codes not listed show their number, e.g. 123 gives 播放失败(123).
                errorMsg = "播放失败(" + errorCode + ")";
                break;
            }
        }
        if (errorMsg != null && !errorMsg.trim().isEmpty()) {
            Toast.makeText(PlaybackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleEzvizPlaybackStopSuccess() {
        hideLoading(); // 停止加载
        // Stop success returns to status 2 (ready) with only play and the menu usable.
        mPlayerStatus = 2; // 设置为开始
        unlockControlUIJustForPlay(); // 解锁控制UI
        mBottomPlay.setImageResource(R.drawable.ezviz_play); // 更新播放按钮图标
        Toast.makeText(this, "已停止播放", Toast.LENGTH_SHORT).show();
        // A pending file switch starts the new file here. startRemotePlayback only sets status 1
        // and requests playback, and the timer for the new stream starts only on success, so
        // stopping the timer below cannot cancel it.
        if (mShouldRestartPlay) {
            startRemotePlayback();
            mShouldRestartPlay = false;
        }
        stopUpdateTimer();
        // stopLocalRecord acts only while mIsRecording is true.
        stopLocalRecord(); // 停止录像
        // 更新进度条范围和标题
        if (mRecordFile != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar startTime = mRecordFile.getStartTime();
            String startTimeStr = timeFormat.format(startTime.getTime());
            Calendar stopTime = mRecordFile.getStopTime();
            String stopTimeStr = timeFormat.format(stopTime.getTime());
            int duration = (int) (stopTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000;
            mSeekbar.setMax(duration);
            setTitle("历史录像(" + startTimeStr + "-" + stopTimeStr + ")");
        }
    }

    /**
     * errorCode is not used: every connection exception shows the same message and stops playback.
     */
    private void handleEzvizConnectionException(int errorCode) {
        Toast.makeText(PlaybackActivity.this, "连接异常", Toast.LENGTH_SHORT).show();
        stopRemotePlayback();
    }

    /**
     * Called directly from onUserClickBottomRecord once the player accepts the file, and from
     * handleMessage for the record-success code; it starts the stopwatch at zero, and the timer
     * tick advances it from there.
     */
    private void handleEzvizStartRecordSuccess(String recordFilePath) {
        mIsRecording = true;
        hideLoading();
        unlockControlUI();
        // 提示消息
        mRecordTimeLayout.setVisibility(View.VISIBLE);
        mRecordSeconds = 0;
        Toast.makeText(this, "已开启录像", Toast.LENGTH_SHORT).show();
        LogUtil.getInstance().Log_Error(recordFilePath + "");
    }

    /**
     * Clears the recording flag and gives the controls back after a failed start.
     */
    private void handleEzvizStartRecordFail() {
        mIsRecording = false;
        hideLoading();
        unlockControlUI();
        Toast.makeText(this, "开启录像失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only portrait is resized; in landscape updateUIForOrientation has already made the layout
     * fill its parent.
     */
    private void handleEzvizVideoSizeChanged() {
        // 更新画面
        if (!ScreenUtil.isLandscape(this)
                && mPlayerSurfaceView != null) {
            // 更新画面显示区域
            int width = ScreenUtil.getWidthPixels(this);
            // Same formula as updateUIForOrientation: screen width times the height/width ratio.
            int height = (int) (width * mVideoRatio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            mPlayerSurfaceViewLayout.setLayoutParams(params);
        }
    }

    private void startRemotePlayback() {
        // These guards run before any state change, so a missing network or file leaves status and
        // controls untouched. After them, status 1, 3 or 4 returns at once, so a start cannot be
        // requested twice.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        } else if (mRecordFile == null) {
            Toast.makeText(this, "请选择录像文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // 正在处理、播放或暂停时不重复启动
        if (mPlayerStatus == 1 || mPlayerStatus == 3 || mPlayerStatus == 4) return;
        // 设置状态
        mPlayerStatus = 1;
        // 锁定控制界面
        lockControlUI();
        // 开启加载界面
        showLoading("加载中");
        // 创建播放组件
        if (mEZPlayer == null) {
            // The player is created once for this serial and camera number, then reused for later
            // files and restarts.
            mEZPlayer = EZOpenSDK.getInstance().createPlayer(mDeviceInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            // 如果创建失败，直接提示失败
            if (mEZPlayer == null) {
                // On failure the state goes back to 0 and the controls to play-only, undoing the
                // lock and the loading view set above.
                Toast.makeText(PlaybackActivity.this, "播放失败(创建播放组件失败)", Toast.LENGTH_SHORT).show();
                // 解锁回退控制界面
                unlockControlUIJustForPlay();
                // 停止加载界面
                hideLoading();
                // 清理状态
                mPlayerStatus = 0;
                return;
            }
        }
        // 检测验证码
        if (mDeviceInfo.getIsEncrypt() == 1) {
            // Encrypted devices get the code saved for this serial, the same store the verify
            // dialog writes. The handler and surface are then attached before startPlayback,
            // because results and frames go to them.
            String verifyCode = DataManager.getManager().getDeviceVerifyCode(mDeviceInfo.getDeviceSerial());
            mEZPlayer.setPlayVerifyCode(verifyCode);
        }
        // 设置句柄
        mEZPlayer.setHandler(mPlayerHandler);
        // 设置SurfaceView
        mEZPlayer.setSurfaceHold(mPlayerSurfaceHolder);
        // 启动播放
        mEZPlayer.startPlayback(mRecordFile);
    }

    private void pauseRemotePlayback() {
        // Acts only when a player exists. Recording ends before the pause, and status 4 makes the
        // play button and onResume resume instead of restarting.
        if (mEZPlayer != null) {
            // 关闭录像
            stopLocalRecord();
            // 暂停播放
            mEZPlayer.pausePlayback();
            // 更新状态
            mPlayerStatus = 4; // 暂停
            // 更新播放按钮的图片
            mBottomPlay.setImageResource(R.drawable.ezviz_play);
        }
    }

    private void resumeRemotePlayback() {
        // Status 3 is set at once, without waiting for a player message, so the next timer tick
        // updates the bar again.
        if (mEZPlayer != null) {
            mEZPlayer.resumePlayback();
            mPlayerStatus = 3; // 播放
            // 更新播放按钮的图片
            mBottomPlay.setImageResource(R.drawable.ezviz_pause);
        }
    }

    /**
     * Shows 正在停止 and locks the controls; handleEzvizPlaybackStopSuccess undoes both when the
     * stop-success message arrives.
     */
    private void stopRemotePlayback() {
        // 停止录像
        stopLocalRecord();
        // 锁定控制界面
        lockControlUI();
        // 开启加载界面
        showLoading("正在停止");
        if (mEZPlayer != null) {
            mEZPlayer.stopPlayback();
        }
    }

    private void stopLocalRecord() {
        // Acts only while recording on an existing player: it resets the stopwatch, hides the
        // timer row and turns the record icon from the red set on start back to white.
        if (mEZPlayer != null && mIsRecording) {
            mEZPlayer.stopLocalRecord();
            mRecordSeconds = 0;
            mRecordTimeLayout.setVisibility(View.GONE);
            mIsRecording = false;
            mBottomRecord.setColorFilter(Color.WHITE);
            Toast.makeText(PlaybackActivity.this, "录像已保存", Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePlaybackSound() {
        if (mEZPlayer != null) {
            // The sound choice lives in LocalInfo, so it carries over to each new playback, which
            // applies it on success.
            if (LocalInfo.getInstance().isSoundOpen()) {
                mEZPlayer.openSound();
                mBottomSound.setImageResource(R.drawable.ezviz_sound_on);
            } else {
                mEZPlayer.closeSound();
                mBottomSound.setImageResource(R.drawable.ezviz_sound_off);
            }
        }
    }

    /**
     * message is not used. The title asks for the recorder's code when the device has more than
     * one camera, and for the camera's code otherwise.
     */
    private void showVerifyCodeInputDialog(String message) {
        final EditText verifyCodeEditText = new EditText(PlaybackActivity.this);
        verifyCodeEditText.setHint("验证码区分大小写");
        verifyCodeEditText.setLines(1);
        verifyCodeEditText.setMaxLines(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this);
        if (mDeviceInfo.getCameraNum() > 1) {
            builder.setTitle("请输入录像机验证码");
        } else {
            builder.setTitle("请输入摄像机验证码");
        }
        builder.setView(verifyCodeEditText);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String verifyCode = verifyCodeEditText.getText().toString().trim();
                // The trimmed code goes to the player and is saved for this serial, then playback
                // is tried again; startRemotePlayback still returns early if status is 1, 3 or 4
                // at that moment.
                mEZPlayer.setPlayVerifyCode(verifyCode);
                DataManager.getManager().setDeviceVerifyCode(PlaybackActivity.this, mDeviceInfo.getDeviceSerial(), verifyCode);
                startRemotePlayback();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    // 控制UI
    private void lockControlUI() {
        // Disables every control, both menu items included, while an asynchronous step runs; menu
        // items are skipped if the menu has not been built yet.
        mSeekbar.setEnabled(false);
        mBottomPlay.setEnabled(false);
        mBottomSound.setEnabled(false);
        mBottomSnap.setEnabled(false);
        mBottomRecord.setEnabled(false);
        if (mMenuItemDate != null) {
            mMenuItemDate.setEnabled(false);
        }
        if (mMenuItemFile != null) {
            mMenuItemFile.setEnabled(false);
        }
    }

    /**
     * Enables every control once playback or recording setup has succeeded.
     */
    private void unlockControlUI() {
        mSeekbar.setEnabled(true);
        mBottomPlay.setEnabled(true);
        mBottomSound.setEnabled(true);
        mBottomSnap.setEnabled(true);
        mBottomSnap.setEnabled(true);
        mBottomRecord.setEnabled(true);
        if (mMenuItemDate != null) {
            mMenuItemDate.setEnabled(true);
        }
        if (mMenuItemFile != null) {
            mMenuItemFile.setEnabled(true);
        }
    }

    /**
     * State for a stopped or not-yet-started player: play and the date and file menu items are
     * usable; seek, sound, snapshot and record are disabled.
     */
    private void unlockControlUIJustForPlay() {
        mSeekbar.setEnabled(false);
        mBottomPlay.setEnabled(true);
        mBottomSound.setEnabled(false);
        mBottomSnap.setEnabled(false);
        mBottomSnap.setEnabled(false);
        mBottomRecord.setEnabled(false);
        if (mMenuItemDate != null) {
            mMenuItemDate.setEnabled(true);
        }
        if (mMenuItemFile != null) {
            mMenuItemFile.setEnabled(true);
        }
    }

    private void showLoading(String tip) {
        // There is one loading layout; a second call only replaces its label, so the latest tip
        // wins.
        if (mLoadingLayout.getVisibility() != View.VISIBLE) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingLabel.setText(tip);
    }

    private void hideLoading() {
        mLoadingLayout.setVisibility(View.INVISIBLE);
    }

    // 请求历史录像
    private void  requestAndShowHistoryFor(int year, int month, int day) {
        // 锁定UI
        lockControlUI();
        // Searches the whole chosen day, 00:00:00 to 23:59:59 local time, with the zero-based
        // month. The search call blocks, so it runs on a new thread and every list or UI change is
        // posted back with runOnUiThread.
        showLoading("加载中");
        // 时间区间
        final Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month);
        startTime.set(Calendar.DAY_OF_MONTH, day);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        final Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.YEAR, year);
        endTime.set(Calendar.MONTH, month);
        endTime.set(Calendar.DAY_OF_MONTH, day);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        LogUtil.getInstance().Log_Error("startTime: " + startTime.getTime().toString());
        LogUtil.getInstance().Log_Error("stopTime: " + endTime.getTime().toString());
        // Each call starts its own thread and none is cancelled, so the list holds whichever
        // result is posted last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<EZDeviceRecordFile> recordFiles = EZOpenSDK.getInstance()
                            .searchRecordFileFromDevice(mDeviceInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), startTime, endTime);
                    // A non-empty result replaces the list and enables all controls; null or empty
                    // clears it and leaves only play and the menu usable.
                    if (recordFiles != null && recordFiles.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecordFiles.clear();
                                mRecordFiles.addAll(recordFiles);
                                updateHistoryUIAfterRequest();
                                unlockControlUI();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecordFiles.clear();
                                updateHistoryUIAfterRequest();
                                unlockControlUIJustForPlay();
                            }
                        });
                    }
                } catch (BaseException e) {
                    // A search failure clears the list the same way as an empty day and shows the
                    // exception message in a toast.
                    e.printStackTrace();
                    LogUtil.getInstance().Log_Error(e.getMessage() + ":" + e.getErrorCode());
                    final String msg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordFiles.clear();
                            updateHistoryUIAfterRequest();
                            unlockControlUIJustForPlay();
                            Toast.makeText(PlaybackActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void updateHistoryUIAfterRequest() {
        // Shows the list that fits the orientation: the overlay in landscape, the bottom list in
        // portrait.
        if (ScreenUtil.isLandscape(this)) {
            mRecordFilesLayout.setVisibility(View.VISIBLE);
            mRecordFilesLayoutBottom.setVisibility(View.GONE);
        } else {
            mRecordFilesLayout.setVisibility(View.GONE);
            mRecordFilesLayoutBottom.setVisibility(View.VISIBLE);
        }
        // 更新ListView
        mRecordFilesAdapter.notifyDataSetChanged();
        // 隐藏加载界面
        hideLoading();
        // 激活相关界面
        if (mMenuItemDate != null) {
            mMenuItemDate.setEnabled(true);
        }
        if (mMenuItemFile != null) {
            mMenuItemFile.setEnabled(true);
        }
    }

    private void updateUIForOrientation(int orientation) {
        // 更新画面
        if (mPlayerSurfaceView != null) {
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                isLandscape = true;
                // 显示历史录像项
                if (mMenuItemFile != null) {
                    mMenuItemFile.setVisible(true);
                }
                // 隐藏历史录像列表
                mRecordFilesLayout.setVisibility(View.GONE);
                // 隐藏竖屏历史录像列表
                mRecordFilesLayoutBottom.setVisibility(View.GONE);
                // 更新播放画面
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mPlayerSurfaceViewLayout.setLayoutParams(params);
            } else {
                isLandscape = false;
                // 隐藏历史录像项
                if (mMenuItemFile != null) {
                    mMenuItemFile.setVisible(false);
                }
                // 隐藏历史录像列表
                mRecordFilesLayout.setVisibility(View.GONE);
                // 显示竖屏历史录像列表
                mRecordFilesLayoutBottom.setVisibility(View.VISIBLE);
                // 更新播放画面
                int width = ScreenUtil.getWidthPixels(this);
                int height = (int) (width * mVideoRatio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                mPlayerSurfaceViewLayout.setLayoutParams(params);
            }
            // Refreshes the rows after the visible list changes.
            mRecordFilesAdapter.notifyDataSetChanged();
        }
    }

    private void updateDateTitle() {
        if (mMenuItemDate != null) {
            // The month is stored zero-based, so one is added; month index 0 shows as 1.
            mMenuItemDate.setTitle(mYear + "." + (mMonth + 1) + "." + mDay);
        }
    }

    private void startUpdateTimer() {
        // Any earlier timer is cancelled first, so only one ticks. The first tick comes after 1000
        // ms and then one every 1000 ms; the TimerTask runs on the Timer thread and only posts a
        // message, leaving UI work to the main thread.
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendMessageToPlayerHandler(MSG_WHAT_UPDATE_TIMER_FIRED);
            }
        };
        mUpdateTimer.schedule(mUpdateTimerTask, 1000, 1000);
    }

    private void stopUpdateTimer() {
        // Also zeroes the stopwatch and removes ticks already queued, so none are handled after
        // stopping.
        mRecordSeconds = 0;
        mPlayerHandler.removeMessages(MSG_WHAT_UPDATE_TIMER_FIRED);
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    private void sendMessageToPlayerHandler(int what) {
        // Posting is skipped if the handler does not exist yet.
        if (mPlayerHandler != null) {
            mPlayerHandler.sendEmptyMessage(what);
        }
    }

    private void handleUpdateTimerFired() {
        // A tick does nothing unless status is 3, a player exists and the activity is not
        // finishing, so paused or stopped states freeze the bar and the stopwatch.
        if (!isFinishing() && mPlayerStatus == 3 /*正在播放*/ && mEZPlayer != null) {
            // 更新进度条
            Calendar osdTime = mEZPlayer.getOSDTime();
            // Progress is the number of seconds between the file start and the player's OSD time;
            // e.g. start 10:00:00 and OSD 10:05:30 give 330, the same unit as the seek bar max set
            // in onItemClick.
            if (osdTime != null && mRecordFile != null) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String osdTimeStr = timeFormat.format(osdTime.getTime());
                setTitle("录像回放-" + osdTimeStr);
                long progress = (osdTime.getTimeInMillis() - mRecordFile.getStartTime().getTimeInMillis()) / 1000;
                mSeekbar.setProgress((int) progress);
            }

            // 刷新秒表
            if (mIsRecording) {
                // Each tick adds one second and blinks the red dot by flipping its visibility.
                mRecordSeconds++;
                int visible = mRecordRedHot.getVisibility();
                mRecordRedHot.setVisibility(visible == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                // Shows the minutes and seconds within the hour; e.g. 125 seconds gives 02:05, and
                // 3725 seconds also gives 02:05 because % 3600 drops the whole hour.
                int leftSecond = mRecordSeconds % 3600;
                int minitue = leftSecond / 60;
                int second = leftSecond % 60;
                String recordTimeStr = String.format(Locale.getDefault(), "%02d:%02d", minitue, second);
                mRecordTimeLabel.setText(recordTimeStr);
            }
        }
    }

    /*
     * 播放
     */
    private void onUserClickBottomPlay() {
        // Works only once a player exists, so the first playback starts from onItemClick; status 0
        // or 2 starts, 4 resumes, 3 pauses and 1 is ignored.
        if (mEZPlayer != null) {
            if (mPlayerStatus == 0 || mPlayerStatus == 2) {
                startRemotePlayback(); // 开始
            } else if (mPlayerStatus == 4) {
                resumeRemotePlayback(); // 继续
            } else if (mPlayerStatus == 3) {
                pauseRemotePlayback(); // 暂停
            }
        }
    }

    /*
     * 声音
     */
    private void onUserClickBottomSound() {
        // Flips the stored sound flag and applies it to the current player at once.
        LocalInfo localInfo = LocalInfo.getInstance();
        localInfo.setSoundOpen(!localInfo.isSoundOpen());
        updatePlaybackSound();
    }

    /*
     * 抓拍
     */
    private void onUserClickBottomSnap() {
        if (mEZPlayer != null) {
            // Checks storage before capturing: an unusable card, or less than 10485760 bytes (10 ×
            // 1024 × 1024) free, shows a toast and nothing is captured.
            if (!SDCardUtil.isSDCardUseable()) {
                Utils.showToast(PlaybackActivity.this, "存储卡不可用");
            } else if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
                Utils.showToast(PlaybackActivity.this, "抓图失败，存储空间已满");
            } else {
                // Serial and camera number are read on the main thread and kept as finals for the
                // worker.
                final String deviceSerial = mDeviceInfo.getDeviceSerial();
                final int cameraNo = mCameraInfo.getCameraNo();
                if (mEZPlayer != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Capture and file save run off the main thread; the OSD time taken
                            // with the frame is used to name the saved file.
                            Bitmap bitmap = mEZPlayer.capturePicture();
                            final Calendar time = mEZPlayer.getOSDTime();
                            if (bitmap == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PlaybackActivity.this, "截图失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            try {
                                SnapImageSaver.saveCaptureImage(PlaybackActivity.this, bitmap, deviceSerial, cameraNo, time);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The path is rebuilt from the same serial, camera and
                                        // time given to saveCaptureImage, so the toast names the
                                        // file just written.
                                        String path = SnapImageSaver.cameraCaptureFilePath(deviceSerial, cameraNo, time);
                                        Toast.makeText(PlaybackActivity.this, "已保存到" + path, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                final String errorMsg = e.getMessage();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PlaybackActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } finally {
                                // After a successful capture the bitmap is recycled on both the
                                // success and the failure path of the save.
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /*
     * 录像
     */
    private void onUserClickBottomRecord() {
        // Recording works only during playback (status 3); in any other state a toast asks the
        // user to start playing first.
        if (mEZPlayer != null && mPlayerStatus == 3 /*播放*/) {
            if (mIsRecording) {
                stopLocalRecord();
            } else {
                if (mRecordFile == null) {
                    Toast.makeText(PlaybackActivity.this, "请先选择录像", Toast.LENGTH_SHORT).show();
                } else {
                    // 锁定界面UI
                    lockControlUI();
                    showLoading("开启录像");

                    // The output path is built from the serial, the camera number and the selected
                    // file's start time.
                    mRecordFilePath = SnapImageSaver.cameraRecordFilePath(mDeviceInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), mRecordFile.getStartTime());
                    // startLocalRecordWithFile reports acceptance as its return value, so success
                    // is handled here by calling handleEzvizStartRecordSuccess directly; the red
                    // filter marks recording until stopLocalRecord sets it back to white.
                    if (!mEZPlayer.startLocalRecordWithFile(mRecordFilePath)) {
                        Toast.makeText(PlaybackActivity.this, "开启录像失败", Toast.LENGTH_SHORT).show();
                        hideLoading();
                        unlockControlUI();
                    } else {
                        handleEzvizStartRecordSuccess(mRecordFilePath);
                        mBottomRecord.setColorFilter(Color.RED);
                    }
                }
            }
        } else {
            Toast.makeText(PlaybackActivity.this, "请先开始播放", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the new day, updates the menu title and fetches that day's records; the old list
     * stays on screen until the results arrive.
     */
    private void onDateSelected(int year, int month, int day) {
        // 更新
        mYear = year;
        mMonth = month;
        mDay = day;
        updateDateTitle();
        // 请求历史录像
        requestAndShowHistoryFor(mYear, mMonth, mDay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ezviz_playback_date_menu_item: {
                showDatePicker();
                break;
            }
            case R.id.ezviz_playback_files_menu_item: {
                // In landscape the menu item toggles the overlay list; in portrait it makes sure
                // the bottom list is shown.
                if (ScreenUtil.isLandscape(this)) {
                    int visible = mRecordFilesLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    mRecordFilesLayout.setVisibility(visible);
                    mRecordFilesLayoutBottom.setVisibility(View.GONE);
                } else {
                    mRecordFilesLayout.setVisibility(View.GONE);
                    mRecordFilesLayoutBottom.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the overlay list and takes the clicked item from the shared adapter, which gives
        // the same position in both lists.
        mRecordFilesLayout.setVisibility(View.GONE);
        mRecordFile = (EZDeviceRecordFile) mRecordFilesAdapter.getItem(position);
        // 设置TiTle显示历史区域
        if (mRecordFile == null) {
            Toast.makeText(PlaybackActivity.this, "无效的录像文件", Toast.LENGTH_SHORT).show();
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar startTime = mRecordFile.getStartTime();
            String startTimeStr = timeFormat.format(startTime.getTime());
            Calendar stopTime = mRecordFile.getStopTime();
            String stopTimeStr = timeFormat.format(stopTime.getTime());
            // The seek range is the file length in seconds, e.g. a 30-minute file gives 1800, and
            // progress goes back to 0.
            int duration = (int) (stopTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000;
            mSeekbar.setMax(duration);
            mSeekbar.setProgress(0);
            setTitle("历史录像(" + startTimeStr + "-" + stopTimeStr + ")");
            // 选择播放文件
            if (mPlayerStatus == 3 || mPlayerStatus == 4) { // 播放
                // A playing or paused stream has to stop first; the flag makes the stop-success
                // handler start the new file. In every other state the file starts now.
                mShouldRestartPlay = true;
                stopRemotePlayback();
            } else {
                startRemotePlayback();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags while playing or paused update the label; the timer's setProgress calls
        // pass fromUser false and are ignored here.
        if (mRecordFile != null && fromUser && (mPlayerStatus == 3 || mPlayerStatus == 4)) {
            mSeekTimeLabel.setVisibility(View.VISIBLE);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar selectedTime = (Calendar) mRecordFile.getStartTime().clone();
            // The label time is start plus progress seconds; e.g. start 10:00:00 and progress 90
            // show 10:01:30. The start time is cloned so the file's own Calendar does not change.
            selectedTime.add(Calendar.SECOND, seekBar.getProgress());
            String selectedTimeStr = timeFormat.format(selectedTime.getTime());
            mSeekTimeLabel.setText(selectedTimeStr);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.getInstance().Log_Error("onStopTrackingTouch: " + seekBar.getProgress());
        // Seeks to start plus the released progress in seconds, with controls locked and loading
        // shown; this method does not unlock them, and handleEzvizPlaybackSuccess is one path that
        // does.
        if (mRecordFile != null && (mPlayerStatus == 3 || mPlayerStatus == 4)) {
            mSeekTimeLabel.setVisibility(View.VISIBLE);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            mNowPlaybackTime = (Calendar) mRecordFile.getStartTime().clone();
            mNowPlaybackTime.add(Calendar.SECOND, seekBar.getProgress());
            if (mEZPlayer != null) {
                showLoading("加载中");
                lockControlUI();
                mEZPlayer.seekPlayback(mNowPlaybackTime);  // Seek
            }
            String selectedTimeStr = timeFormat.format(mNowPlaybackTime.getTime());
            mSeekTimeLabel.setText(selectedTimeStr);
            // 隐藏视频时间
            if (mDelayHideSeekTimeLabelHandler == null) {
                // The hide handler is created once, on the main thread, and reused for later
                // seeks.
                mDelayHideSeekTimeLabelHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == MSG_WHAT_DELAY_HIDE_SEEKTIME_LABEL) {
                            mSeekTimeLabel.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
            }
            // Two seconds after release the label is hidden by sending a message to that handler.
            mDelayHideSeekTimeLabelHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDelayHideSeekTimeLabelHandler.sendEmptyMessage(MSG_WHAT_DELAY_HIDE_SEEKTIME_LABEL);
                }
            }, 2000);
        }
    }
}
