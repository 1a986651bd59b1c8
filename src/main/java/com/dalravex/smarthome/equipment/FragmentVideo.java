/*
 * Runs the call screen for a video-capable equipment. On creation it keeps the screen on, takes
 * the shared MediaManager, listens for a key-press unlock broadcast on gateway builds, and starts
 * a 60-second countdown that closes the window unless the user acts. Peer-session callbacks send
 * the local SDP answer once gathering completes, show connection progress, and end the session
 * when ICE closes or a remote hang-up error arrives. A settings popup either switches the video
 * aspect mode, which is saved in preferences, or opens a ringtone chooser that previews bells
 * through a MediaPlayer. Every exit goes through onFinishWindow, which runs once on the UI thread,
 * sends the hang-up request and then hands off to the superclass.
 */
package com.dalravex.smarthome.equipment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.core.ext.R;
import com.dalravex.assistance.entity.ViewWorkConfig;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.utils.BindingUtils;
import com.dalravex.assistance.utils.IconUtil;
import com.dalravex.assistance.utils.MusicBellSign;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.media.IPeerSessionListener;
import com.dalravex.smarthome.media.MediaManager;
import com.dalravex.smarthome.widget.DalraVexDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.webrtc.PeerConnection;
import org.webrtc.VideoRenderer;

@SuppressLint("InflateParams")
public abstract class FragmentVideo extends AbstractEquipmentFragment implements IPeerSessionListener {
	protected GLSurfaceView mVideoView;
	protected View mVideoStreamsView;
	protected View mSettingView;
	protected MediaManager mMediaManager;
	protected VideoRenderer.Callbacks mRemoteRender;
	private SettingAdapter mSettingAdapter;
	private ListView mListView;
	protected MusicBellSign mMusicBellSign;
	/** 设置铃声 **/
	protected MediaPlayer mChooseMediaPlayer = null;
	private String mRawPath = null;
	/**
	 * Random per fragment instance. It tags the answer report and the hang-up request, and
	 * ErrorUpdateUI ignores any message whose uuid differs from it.
	 */
	protected String mSessionID = UUID.randomUUID().toString();
	protected View mZytBtnUnlocked = null;
	/**
	 * Counts the open-door requests already sent. The unlock listener sends nothing more once this
	 * reaches five.
	 */
	private int mUnlockedCount = 0;
	protected MyDownTimer mDownTimer = null;
	/**
	 * Any user exit, unlock or exitUI clears this, so the countdown's onFinish no longer closes
	 * the window.
	 */
	protected boolean mIsAutoClose = true;
	/**
	 * Only onGatheringComplete sets this. It gates both the settings popup and the
	 * broadcast-triggered unlock.
	 */
	private boolean mIsVideoConnectOK = false;
	/**
	 * onFinishWindow sets this once. Every later callback returns early when it is true.
	 */
	protected boolean mIsFinish = false;
	/**
	 * Read only when hanging up: on gateway builds a true value turns any hang-up into HANGALL.
	 */
	protected boolean mIsCalled = false;
	/**
	 * setMode stores the chosen scale mode (0, 1 or 2) under this key in the "temp_data"
	 * preferences.
	 */
	protected static final String VIDEO_VIEW_MODE = "video_view_mode";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mMusicBellSign = new MusicBellSign(getActivity());
		mMediaManager = ServiceUtil.getService().getZytCore().getMediaManager();
		// The receiver is registered only on gateway builds. onFinishWindow2 always tries to
		// unregister it and swallows the exception when it was never registered.
		if(WorkConfig.isGateway){
			regKeyOpenLock();
		}
		Point displaySize = new Point();
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			displaySize = new Point(display.getWidth(), display.getHeight());
		}else{
			getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
		}

		View rll_all = getActivity().findViewById(R.id.rll_all);
		if(rll_all != null){
			rll_all.setBackgroundColor(getResources().getColor(R.color.zyt_camera_background));
		}
		// The timer runs 60 s and ticks every second. onTick posts close warnings, and onFinish
		// closes the window unless auto-close was cleared.
		if (mDownTimer == null) {
			mDownTimer = new MyDownTimer(60 * 1000, 1000);
			mDownTimer.start();
		}
	}
	final BroadcastReceiver regKeyOpenLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//开锁
			if(mIsVideoConnectOK&&mZytBtnUnlocked!=null&&mZytBtnUnlocked.isEnabled()){
				unLockedOnClickListener.onClick(mZytBtnUnlocked);
			}else{
				ServiceUtil.sendMessageState(getActivity(), "info", "请稍后点击开门按钮...");
			}
		}
	};
	private void regKeyOpenLock(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("dalravex.key.open.lock");
		// Only senders that hold the named permission can deliver this action.
		getActivity().registerReceiver(regKeyOpenLockReceiver, filter, "neat.smart.assistance.phone.permission.KEY_OPEN_LOCK", null);
		Log.d("FragmentVideo", "注册键盘开锁响应事件.");
	}
	@Override
	protected void createEquipmentEvent() {
		mIsDefaultReader = false;
		mListMode = ListMode.nextPage;
	}

	@Override
	public synchronized void onGatheringComplete() {
		if (mIsFinish || isRemoving()) {
			Log.d("FragmentVideo",
					"onGatheringComplete\u5b8c\u6210,UI\u5df2\u7ecf\u6267\u884c\u9000\u51fa.");
			return;
		}
		// The report uses mSessionID as its uuid, so later errors can be matched to this session.
		// It carries ANSWER status plus the local SDP taken from MediaManager.
		ProtocolMessage rep = new ProtocolMessage(MSG_TYPE_E.MSG_REPORT,
				mSessionID);
		rep.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_WATCH);
		rep.getAttrEditable().setEqName(mEquipment.getName());
		rep.getAttrEditable().setValue(
				HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS,
				zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ANSWER));
		rep.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_MEDIA_SDP,
				mMediaManager.getLocalSDP());
		mZytCore.getMessageManager().sendMessage(rep);
		if (mISingleEquipment != null)
			mISingleEquipment.setLoadingLable("当前客户端已于服务通信信令已确认,请稍后...");
		mIsVideoConnectOK = true;
	}
	
	/**
	 * Mode 0 fills the parent, mode 1 fits 4:3 and mode 2 fits 16:9 inside the stream view. Any
	 * other value keeps the current size. Nothing happens until MediaManager is initialised.
	 */
	protected void setVideoScaleMode(int mode) {
		if (mMediaManager.isInit()) {
			int videoWidth = mVideoStreamsView.getWidth();
			int videoHeight = mVideoStreamsView.getHeight();
			// layout size of the video view; the listener always gets the real pixel size
			int paramsWidth = videoWidth;
			int paramsHeight = videoHeight;
			switch (mode){
			case 0:
				// -1 is ViewGroup.LayoutParams.MATCH_PARENT. The listener still receives the
				// stream view's measured width and height.
				paramsWidth = -1;
				paramsHeight = -1;
				break;
			case 1:
				// The short side sets the unit. For a 1200x900 view the unit is 900/3 = 300,
				// giving 1200x900; for a 600x1000 view it is 600/4 = 150, giving 600x450.
				if (videoWidth>videoHeight)
					videoWidth = videoHeight / 3;
				else
					videoWidth = videoWidth / 4;
				videoHeight = videoWidth * 3;
				videoWidth = videoWidth * 4;
				paramsWidth = videoWidth;
				paramsHeight = videoHeight;
				break;
			case 2:
				// For a 1920x1080 view the unit is 1080/9 = 120, giving a height of 1080 and a
				// width of 1920.
				if (videoWidth>videoHeight)
					videoWidth = videoHeight / 9;
				else
					videoWidth = videoWidth / 16;
				videoHeight = videoWidth * 9;
				videoWidth = videoWidth * 16;
				paramsWidth = videoWidth;
				paramsHeight = videoHeight;
				break;
			}
			
			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.width = paramsWidth;
			lp.height = paramsHeight;
			mVideoView.setLayoutParams(lp);
			if (videoScaleModeChangedListener != null) {
				videoScaleModeChangedListener.onVideoScaleModeChanged(videoWidth, videoHeight);
			}	
		}
	}
	private void addListViewItem(List<HashMap<String, Object>> lst, String label){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("label", label);
		lst.add(map);
	}
	/**
	 * Positions follow the popup order built in showSettingView. Positions 0 to 2 save and apply a
	 * scale mode, and 3 opens the bell chooser. commit writes synchronously before the layout
	 * changes.
	 */
	private void setMode(int position){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				"temp_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (position) {
		case 0:
			editor.putInt(VIDEO_VIEW_MODE, 0).commit();
			setVideoScaleMode(0);
			break;
		case 1:
			editor.putInt(VIDEO_VIEW_MODE, 1).commit();
			setVideoScaleMode(1);
			break;
		case 2:
			editor.putInt(VIDEO_VIEW_MODE, 2).commit();
			setVideoScaleMode(2);
			break;
		case 3:
			setBell();
			break;
		default:
			break;
		}
	}
	View.OnClickListener onSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 showSettingView(v);
		}
	};
	protected View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back finishes with type 0, a plain HANG, while the exit listener below uses type 1,
			// HANGALL. Both first stop the countdown from closing the window on its own.
			mIsAutoClose = false;
			onFinishWindow(0);
		}
	};
	protected View.OnClickListener onExitUIClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIsAutoClose = false;
			onFinishWindow(1);
		}
	};
	/**
	 * Refused until gathering completes. Each call builds a new popup with a fresh adapter, so no
	 * list state carries over between openings.
	 */
	protected void showSettingView(View v){
		if(!mIsVideoConnectOK){
			ServiceUtil.sendMessageState(getActivity(), "info", "请稍后点击设置按钮...");
			return;
		}
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	 	addListViewItem(list,"按窗口显示");
		addListViewItem(list,"按4:3显示");
		addListViewItem(list,"按16:9显示");
		addListViewItem(list,"更换铃声");
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.zyt_layout_setting_equipment_find_equipment_popup, null);
		// The popup is 220 dp wide. It is made focusable and given a background drawable below so
		// that touching outside dismisses it.
		final PopupWindow pop = new PopupWindow(view, ViewWorkConfig.dip2px(getActivity(), 220), ViewGroup.LayoutParams.WRAP_CONTENT,false);
		view.setBackgroundResource(R.color.zyt_tabContent_background);
		TextView textViewTitle = (TextView)view.findViewById(R.id.label);
		textViewTitle.setText("视频设置");
		textViewTitle.setVisibility(View.VISIBLE);
		ListView listView = (ListView)view.findViewById(R.id.zyt_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setEmptyView(view.findViewById(R.id.zyt_empty));
		SettingAdapter adapter = new SettingAdapter(getActivity(), list,listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pop.dismiss();
				setMode(position);
			}
		});
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		if (!pop.isShowing()) {
			pop.showAsDropDown(v,ViewWorkConfig.dip2px(getActivity(), 4),ViewWorkConfig.dip2px(getActivity(), 4));
		}else{
			pop.dismiss();
		}
	}
	
	View.OnClickListener unLockedOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each guard stops a press: no equipment, a missing or disabled button (disabled for
			// 2.5 s after every press), five requests already sent, or a superclass task still
			// running.
			if (mEquipment == null)
				return;
			if (mZytBtnUnlocked == null || !mZytBtnUnlocked.isEnabled())
				return;
			if (mUnlockedCount >= 5)
				return;
			if (mIsTaskRun)
				return;
			ProtocolMessage openDoorRequest = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
			ControlXML attr = openDoorRequest.getAttrEditable();
			attr.setCmdId(HA_CMDID_E.HA_CMDID_DEV_OPEN_DOOR);
			attr.setEqName(mEquipment.getName());
			attr.setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ON));
			action(openDoorRequest);
			mUnlockedCount++;
			// The first unlock cancels the countdown and clears auto-close, so the call stays open
			// after a door has been opened.
			if (mDownTimer != null) {
				mIsAutoClose = false;
				mDownTimer.cancel();
				mDownTimer = null;
			}
			// The re-enable is posted before the button is disabled. It runs 2.5 s later and is
			// skipped if the window is finishing or being removed.
			mZytBtnUnlocked.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mIsFinish && !isRemoving())
						mZytBtnUnlocked.setEnabled(true);
				}
			}, 2500L);
			mZytBtnUnlocked.setEnabled(false);
		}
	};

	@Override
	protected void exitUI() {
		mIsAutoClose = false;
		if (WorkConfig.isGateway)
			onFinishWindow(1);
		else
			onFinishWindow(0);
	}

	class MyDownTimer extends CountDownTimer {
		private OnDownTimerTickListener listener;
		public MyDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Nulling the shared field lets the unlock listener and setOnDownTimerTickListener see
			// that no timer is running. The window closes only if auto-close is still set.
			if (mDownTimer != null)
				mDownTimer.cancel();
			mDownTimer = null;
			if (mIsAutoClose) {
				onFinishWindow(0);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// A registered listener replaces the default warnings. By default the remaining time
			// is cut to whole seconds, so 30400 ms gives 30, and an info message is posted only at
			// 30, 20 and 10 seconds.
			if (listener != null) {
				listener.onTick(millisUntilFinished);
			} else {
				long secondsLeft = millisUntilFinished / 1000;
				if (secondsLeft == 30 || secondsLeft == 20 || secondsLeft == 10) {
					String msg = getString(R.string.equipment_video_camera_close);
					msg = String.format(msg, String.valueOf(secondsLeft));
					ServiceUtil.sendMessageState(getActivity(), "info",msg);
				}
			}
		}

		public void setOnDownTimerTickListener(OnDownTimerTickListener l) {
			listener = l;
		}
	}

	private void setBell() {
		List<HashMap<String, Object>> list = BindingUtils.getBellList(getActivity());
		DalraVexDialog2 dialog = new DalraVexDialog2(getActivity(),Boolean.valueOf(true));
		dialog.setCancelable(false);
		dialog.show();
		dialog.setTitle("选择铃声");
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.zyt_layout_listview, null);
		mListView = (ListView)view.findViewById(R.id.zyt_listview);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setEmptyView(view.findViewById(R.id.zyt_empty));
		mSettingAdapter = new SettingAdapter(getActivity(), list,mListView);
		mListView.setAdapter(mSettingAdapter);
		// The bell is stored per equipment under WorkConfig.BELL + "_" + equipment id. The list
		// entry whose "raw" value matches it is checked and shown first.
		String rawBell = mMusicBellSign.getBell(WorkConfig.BELL + "_" + mEquipment.getEquipmentid());
		for(int i = 0;i<list.size();i++){
			// Every entry returned by getBellList must carry a "raw" value, because it is turned
			// into a string here without a null check.
			if (list.get(i).get("raw").toString().equals(rawBell)) {
				mListView.setSelection(i);// 设置默认选中
				mListView.setItemChecked(i, true);
				mListView.setSelected(true);
				mSettingAdapter.notifyDataSetChanged();
				break;
			}
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mListView.setItemChecked(position, true);
				mListView.setSelection(position);
				if (mSettingAdapter != null)
					mSettingAdapter.notifyDataSetChanged();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				// mRawPath keeps the last pick and also previews it. OK saves it for this
				// equipment, while Cancel leaves the stored bell alone. Both buttons stop and
				// release the preview player.
				mRawPath = (String) hashMap.get("raw");
				setChoice(mRawPath);
			}
		});
		dialog.setView(view);
		dialog.setButton(getString(R.string.app_btnok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mRawPath != null) {
							mMusicBellSign.setBell(WorkConfig.BELL+ "_"+ mEquipment.getEquipmentid(), mRawPath);
						}
						if (mChooseMediaPlayer != null) {
							mChooseMediaPlayer.stop();
							mChooseMediaPlayer.release();
							mChooseMediaPlayer = null;
						}
						dialog.dismiss();
					}
				});
		dialog.setButton2(getString(R.string.app_btncancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mChooseMediaPlayer != null) {
							mChooseMediaPlayer.stop();
							mChooseMediaPlayer.release();
							mChooseMediaPlayer = null;
						}
						dialog.dismiss();
					}
				});

	}

	/**
	 * Resolves the raw resource id by name and always stops and releases the previous preview
	 * first. It starts a new player only when the id is above zero, so a null or unknown name just
	 * silences the preview.
	 */
	private void setChoice(String raw) {
		int resID = 0;
		if (raw != null) {
			resID = IconUtil.get_rawRSID(getActivity(), raw);
		}
		if (mChooseMediaPlayer != null) {
			mChooseMediaPlayer.stop();
			mChooseMediaPlayer.release();
			mChooseMediaPlayer = null;
		}
		if (resID> 0)
			mChooseMediaPlayer = MediaPlayer.create(getActivity(), resID);
		if (mChooseMediaPlayer != null)
			mChooseMediaPlayer.start();
	}
	@SuppressLint("InflateParams")
	public class SettingAdapter extends BaseAdapter{
		Context context;
		List<HashMap<String, Object>> list;
		ListView mListView;
		public SettingAdapter(Context context, List<HashMap<String, Object>> list, ListView mListView){
			this.list = list;
			this.context = context;
			this.mListView = mListView;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.zyt_layout_info_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(list.get(position).get("label").toString());
			if(list.get(position).containsKey("image"))
				holder.image.setVisibility(View.VISIBLE);
			// A checked row shows the checked icon on a highlighted background. An unchecked row
			// shows its own image on the normal selector.
			if (mListView.getCheckedItemPositions().get(position)) {
				if(list.get(position).containsKey("image"))
					holder.image.setImageResource(IconUtil.get_ImageRSID(getActivity(), "guide_gw_list_checked"));
				convertView.setBackgroundResource(R.color.zyt_tabText_click);
			} else {
				if(list.get(position).containsKey("image"))
					holder.image.setImageResource(IconUtil.get_ImageRSID(getActivity(), String.valueOf(list.get(position).get("image"))));
				convertView.setBackgroundResource(R.drawable.zyt_list_selector_background);
			}
			return convertView;
		}
	}
	static class ViewHolder {
		TextView label;
		ImageView image;
	}

	/**
	 * Called on mEquipmentMessageHandler's thread each time ICE reports CONNECTED.
	 */
	protected abstract void videoISConnectOK();

	@Override
	public void ErrorUpdateUI(ProtocolMessage pm) {
		if (mIsFinish || isRemoving()) {
			Log.d("FragmentVideo",
					"ErrorUpdateUI\u66f4\u65b0\u9519\u8befUI\u7684\u65f6\u5019\uff0cUI\u5df2\u7ecf\u6267\u884c\u9000\u51fa");
			return;
		}
		// Errors without a message, or from another session, are ignored.
		if (pm == null || !pm.uuid().equalsIgnoreCase(mSessionID))
			return;
		if (mISingleEquipment != null) {
			String error = mEquipment.getLabel() + ":" + pm.getError();
			mISingleEquipment.setLoadingLable(error);
		}
		HA_CMDID_E cmd_id = pm.getAttr().getCmdId();
		// Only a remote hang-up closes the window. Type 2 skips sending a hang-up of our own,
		// because the remote side already ended the call.
		if (cmd_id == HA_CMDID_E.HA_CMDID_MEDIA_HANG) {
			String errorMsg = pm.getError();
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = getString(R.string.equipment_video_phone_other_callend);
			}
			ServiceUtil.sendMessageState(getActivity(), "info", errorMsg);
			onFinishWindow(2);
			Log.d("FragmentVideo", "\u6536\u5230\u8fdc\u7a0b\u6302\u673a\u547d\u4ee4ErrorUpdateUI");
		}
	}

	@Override
	public synchronized void onConnectionChange(PeerConnection.IceConnectionState newState) {
		if (mIsFinish || isRemoving()) {
			Log.d("FragmentVideo",
					"\u5f53ICE\u7f51\u7edc\u6539\u53d8\u7684\u65f6\u5019\uff0cUI\u5df2\u7ecf\u6267\u884c\u9000\u51fa");
			return;
		}
		// The UI work is posted to mEquipmentMessageHandler. The success label is cleared after
		// 2.5 s unless the window is finishing, and videoISConnectOK runs even when there is no
		// label target.
		if (newState == PeerConnection.IceConnectionState.CONNECTED) {
			if (mEquipmentMessageHandler != null)
				mEquipmentMessageHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mISingleEquipment != null && !mIsFinish) {
							mISingleEquipment.setLoadingLable("视频连接已成功,请稍后...");
							new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!mIsFinish) {
												mISingleEquipment.setLoadingLable("");
											}
										}
									}, 2500L);
						}
						videoISConnectOK();
					}

				});
		} else if (newState == PeerConnection.IceConnectionState.CLOSED&&mEquipmentMessageHandler!=null&&!mIsFinish) {
			ServiceUtil.sendMessageState(getActivity(), "info", "网关已经挂断.");
			Log.e("FragmentVideo","ICE会话已经断开连接");
			onFinishWindow(1);
		}
	}
	/**
	 * The steps run in order: unregister the unlock receiver, stop media and pause 100 ms, drop
	 * queued handler work, send the hang-up if needed, then let the superclass close.
	 */
	private synchronized void onFinishWindow2(int type) {
		try {
			getActivity().unregisterReceiver(regKeyOpenLockReceiver);
		} catch (Exception e) {}
		try {
			mMediaManager.stop();
			Thread.sleep(100L);
		} catch (InterruptedException e) {}
		
		// Clearing the queue keeps a pending CONNECTED runnable from calling videoISConnectOK
		// after teardown.
		if (mEquipmentMessageHandler != null)
			mEquipmentMessageHandler.removeCallbacksAndMessages(null);
		// Type 0 sends HANG and type 1 sends HANGALL. On gateway builds mIsCalled forces HANGALL
		// for either type. Type 2 sends nothing. The request is addressed to the current gateway
		// id with INIT status.
		if (type < 2) {
			ProtocolMessage rep = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST,
					mSessionID);
			rep.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_HANG);
			if (type == 1)
				rep.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_HANGALL);
			if(WorkConfig.isGateway){
				if(mIsCalled)
					rep.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_HANGALL);
			}
			rep.getAttrEditable().setEqName(mEquipment.getName());
			rep.getAttrEditable().setValue(
					HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_INIT));
			rep.setTo(ServiceUtil.getService().getZytCore().getAppInfo()
					.getGwid());
			mZytCore.getMessageManager().sendMessage(rep);
		}
		Log.d("FragmentVideo","\u6267\u884c\u7a97\u53e3\u5173\u95ed onFinishWindow");
		super.onFinishWindow(type);
	}

	@Override
	public void onFinishWindow(final int type) {
		// The flag is set before dispatching, so repeated or concurrent callers return here and
		// teardown runs at most once.
		if (mIsFinish)
			return;
		mIsFinish = true;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onFinishWindow2(type);
		} else {
			// Callbacks from other threads are moved to the UI thread, because teardown touches
			// the activity and views.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onFinishWindow2(type);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer keeps its onFinish from closing a window that is already destroyed.
		// The bell preview player is released too.
		if (mDownTimer != null)
			mDownTimer.cancel();
		mDownTimer = null;
		if (mChooseMediaPlayer != null) {
			mChooseMediaPlayer.stop();
			mChooseMediaPlayer.release();
			mChooseMediaPlayer = null;
		}
		super.onDestroy();
	}

	public interface OnVideoScaleModeChangedListener {
		void onVideoScaleModeChanged(int width, int height);
	}
	public interface OnDownTimerTickListener {
		void onTick(long millisUntilFinished);
	}
	/**
	 * Only the timer currently running receives the listener. After onFinish or an unlock has
	 * nulled the timer, the call does nothing and the listener is not kept.
	 */
	public void setOnDownTimerTickListener(OnDownTimerTickListener l) {
		if(mDownTimer != null)
			mDownTimer.setOnDownTimerTickListener(l);
	}

	/**
	 * Set by the host to learn the pixel size that setVideoScaleMode worked out. It may stay null,
	 * and in that case the scale change simply happens without a callback.
	 */
	OnVideoScaleModeChangedListener videoScaleModeChangedListener;

	public void setOnVideoScaleModeChangedListener(
			OnVideoScaleModeChangedListener l) {

		videoScaleModeChangedListener = l;
	}
}
