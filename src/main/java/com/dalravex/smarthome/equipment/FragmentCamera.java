/*
 * Shows a remote camera's live video over WebRTC and sends it pan, rotate, stop and zoom commands.
 * onCreate registers an incoming-call receiver that closes the window. onCreateView hands the GL
 * surface to VideoRendererGui, and its ready callback starts mMediaManager and sends a MEDIA_WATCH
 * INIT request tagged with mSessionID. UpdateUI matches replies by that session id: an ACCEPT
 * carrying SDP is answered through mMediaManager, and a HANG closes the window. Once the video
 * connects, videoISConnectOK reveals the view and starts a 60-second countdown, and onTick writes
 * the seconds left into disconnectTip.
 */
package com.dalravex.smarthome.equipment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.GlobalEntity;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.core.ext.R;
import com.dalravex.assistance.entity.ViewWorkConfig;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.home.AbstractActivity;
import com.dalravex.assistance.utils.MusicBellSign;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.media.IPeerSessionListener;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.VideoRendererGui;

/**
 * Implements the session, countdown-tick and scale-mode listener interfaces so it can register
 * itself for each; onCreate and videoISConnectOK do that registering.
 */
public class FragmentCamera extends FragmentVideo implements
		IPeerSessionListener, FragmentVideo.OnDownTimerTickListener,
		FragmentVideo.OnVideoScaleModeChangedListener {
	/**
	 * Exit button built in addToolbar and added to the bottom toolbar; after that it is only held
	 * as a reference.
	 */
	private View mZytBtnExitUI = null;
	/**
	 * Stays hidden until videoISConnectOK shows it, after which onTick keeps replacing its text
	 * with the countdown.
	 */
	private TextView disconnectTip;

	/**
	 * Any broadcast matching the incoming-call filter registered in onCreate closes the window
	 * with code 2, the same code UpdateUI uses for a remote hang-up.
	 */
	private BroadcastReceiver callPhoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentCamera.this.onFinishWindow(2);
		}
	};

	/**
	 * Sends HA_CMDID_DEV_ZOOM with the reset value for mEquipment; the zoom-in and zoom-out
	 * listeners below differ only in the attribute value, and all of them read mEquipment at click
	 * time.
	 */
	View.OnClickListener onZoomResetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(
					HA_CMDID_E.HA_CMDID_DEV_ZOOM);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_ZOOM,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ZOOM_RESET));
			action(request);
		}
	};

	View.OnClickListener onZoomInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(
					HA_CMDID_E.HA_CMDID_DEV_ZOOM);
			request.getAttrEditable().setValue(
					HA_ATTRID_E.HA_ATTRID_ZOOM,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ZOOM_IN));
			action(request);
		}
	};

	View.OnClickListener onZoomOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(
					HA_CMDID_E.HA_CMDID_DEV_ZOOM);
			request.getAttrEditable().setValue(
					HA_ATTRID_E.HA_ATTRID_ZOOM,
					zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ZOOM_OUT));
			action(request);
		}
	};

	/**
	 * Sends HA_CMDID_DEV_MOVE with the STOP direction; the rotation, up, down, left and right
	 * listeners below share this shape and change only the HA_ATTRID_MOVE_DIRECTION value.
	 */
	View.OnClickListener onStopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_STOP));
			action(request);
		}
	};

	View.OnClickListener onRotationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ROTATION));
			action(request);
		}
	};

	View.OnClickListener onUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_UP));
			action(request);
		}
	};

	View.OnClickListener onDownClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_DOWN));
			action(request);
		}
	};

	View.OnClickListener onLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_LEFT));
			action(request);
		}
	};

	View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			ProtocolMessage request = new ProtocolMessage(
					MSG_TYPE_E.MSG_REQUEST);
			request.getAttrEditable().setEqName(mEquipment.getName());
			request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_MOVE);
			request
					.getAttrEditable()
					.setValue(HA_ATTRID_E.HA_ATTRID_MOVE_DIRECTION,
							zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_RIGHT));
			action(request);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on every creation so a new instance starts with mIsCalled false.
		mIsCalled = false;
		// The receiver registered next is unregistered in onDestroy; both steps use getActivity(),
		// so the fragment must be attached at each point.
		mMusicBellSign = new MusicBellSign(getActivity());
		// 注册接听信号
		getActivity().registerReceiver(callPhoneReceiver,
				new IntentFilter("dalravex.incoming.call"));
		// 监听视频缩放模式变化
		setOnVideoScaleModeChangedListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The stream view starts INVISIBLE and only becomes visible in videoISConnectOK, so no
		// empty surface is shown while the session is negotiated.
		mVideoStreamsView = inflater.inflate(
				R.layout.zyt_item_equipment_video, container, false);
		mVideoView = (GLSurfaceView) mVideoStreamsView
				.findViewById(R.id.view_video);
		mVideoStreamsView.setVisibility(View.INVISIBLE);

		disconnectTip = (TextView) mVideoStreamsView
				.findViewById(R.id.textDisconnectTip);
		disconnectTip.setVisibility(View.GONE);

		// The runnable runs once the renderer's surface is ready. It returns early if the fragment
		// is finishing or being removed, so no media session or request is started for a UI that
		// is closing.
		VideoRendererGui.setView(mVideoView, new Runnable() {
			@Override
			public void run() {
				if (mIsFinish || isRemoving()) {
					Log.d("FragmentCamera",
							"VideoRendererGui执行Run,UI已经执行退出.");
					return;
				}

				List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
				// 未连接内网时通过远程服务器进行STUN/TURN穿透
				if (!WorkConfig.isGateway
						&& !ServiceUtil.getService().getZytCore()
								.getMessageManager().isConnected(true)) {
					iceServers.add(new PeerConnection.IceServer("stun:"
							+ GlobalEntity.getREMOTE_HOSTNAME()));
					iceServers.add(new PeerConnection.IceServer("turn:"
							+ GlobalEntity.getREMOTE_HOSTNAME(), zyt
							.getTURNUser(), zyt.getTURNPass()));
				}
				// start runs before videoRequest so the media manager is ready when the ACCEPT
				// with SDP arrives in UpdateUI.
				mMediaManager.start(iceServers);
				// 发送请求
				videoRequest();
			}
		});

		// The renderer is created before init because init receives it, together with this
		// fragment as the session listener.
		mRemoteRender = VideoRendererGui.create(0, 0, 100, 100,
				VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, false);
		mMediaManager.init(getActivity(), mRemoteRender, false, this);

		// Toolbars are built only when mISingleEquipment is set; the custom toolbar is emptied
		// first so earlier buttons do not pile up.
		if (mISingleEquipment != null) {
			// 自定义按钮区域
			final LinearLayout toolbars_custom = (LinearLayout) getActivity()
					.findViewById(R.id.zyt_content_toolbars);
			toolbars_custom.removeAllViews();
			// Top toolbar
			LinearLayout lltop = (LinearLayout) getActivity().findViewById(
					R.id.zyt_content_toptoolbars);
			LinearLayout llbottom = (LinearLayout) getActivity().findViewById(
					R.id.zyt_content_bottomtoolbars);

			// On a pad, the camera buttons go into the top toolbar itself. On a phone they go into
			// a separate more-bar, which is then hidden.
			if (WorkConfig.isPad) {
				addToolbar(lltop, lltop, llbottom);
			} else {
				LinearLayout morebar = (LinearLayout) getActivity()
						.findViewById(R.id.zyt_content_moretoolbars);
				addToolbar(lltop, morebar, llbottom);
				morebar.setVisibility(View.GONE);
			}

			llbottom.setVisibility(View.VISIBLE);
			lltop.setVisibility(View.VISIBLE);

			mISingleEquipment.setLoadingLable("视频正在加载中,请稍后...");
		}
		return mVideoStreamsView;
	}

	private void addToolbar(LinearLayout topViewGroup,
			LinearLayout moreViewGroup, LinearLayout bottomViewGroup) {
		if (topViewGroup != null) {
			// Camera controls are allowed only when the profile derived from the equipment's haid
			// equals the IP profile; an empty haid or a null mEquipment leaves this false.
			boolean has_camera_control = false;
			if (mEquipment != null) {
				String haid = zyt.getEquipmentHaid(mEquipment);
				if (!TextUtils.isEmpty(haid)) {
					int profine = zyt.haid2profile(haid);
					if (zyt.getHA_PROFILE_ID_IP() == profine)
						has_camera_control = true;

					int deviceID = zyt.haid2dt(haid);
					if (zyt.getHA_DEVICEID_IAS_VIDEO_DOOR_PHONE_DEVICE() != deviceID
							&& zyt.getHA_DEVICEID_IAS_MJPEG_VIDEO_DOOR_PHONE_DEVICE() != deviceID
							|| TextUtils.isEmpty(mEquipment.getParamValue("line"))) {
					}
				}
			}

			// Defaults are size 2 with the configured alpha; gateway mode switches to size 3 and
			// alpha 0.8.
			int zytBtnSize = 2;
			float alpha = ViewWorkConfig.zytCustomButtonAlpha;
			if (WorkConfig.isGateway) {
				zytBtnSize = 3;
				alpha = 0.8f;
			}

			AbstractActivity abstractActivity = (AbstractActivity) getActivity();
			bottomViewGroup.setVisibility(View.VISIBLE);

			mZytBtnExitUI = abstractActivity.getZytCustomViewAction(
					getString(R.string.equipment_exitui), "\uf112", 1,
					onBackClickListener, zytBtnSize, alpha);

			bottomViewGroup.addView(mZytBtnExitUI);
			// The settings button is added hidden and disabled; videoISConnectOK enables it, and
			// that method expects it to have been created here.
			mSettingView = abstractActivity.getZytCustomViewAction("", "\uf03a", 1,
					onSettingClickListener, zytBtnSize, alpha);

			topViewGroup.addView(mSettingView);
			mSettingView.setVisibility(View.GONE);
			mSettingView.setEnabled(false);

			// Each camera button appears only if its matching command_ parameter is non-empty. For
			// example, command_up set and command_down empty gives an up button and no down
			// button. Rotation goes to the top toolbar; the rest go to moreViewGroup.
			if (has_camera_control
					&& mEquipment.containParam("command_")) {
				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_zoom_reset"))) {
					View zoomResetView = abstractActivity
							.getZytCustomViewAction("", "\uf1cd", 1,
									onZoomResetClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(zoomResetView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_rotation"))) {
					View rotationView = abstractActivity
							.getZytCustomViewAction("", "\uf021", 1,
									onRotationClickListener, zytBtnSize, alpha);
					topViewGroup.addView(rotationView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_stop"))) {
					View stopView = abstractActivity.getZytCustomViewAction("",
							"\uf04d", 1, onStopClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(stopView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_zoom_in"))) {
					View zoomInView = abstractActivity
							.getZytCustomViewAction("", "\uf067", 1,
									onZoomInClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(zoomInView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_zoom_out"))) {
					View zoomOutView = abstractActivity
							.getZytCustomViewAction("", "\uf068", 1,
									onZoomOutClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(zoomOutView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_up"))) {
					View upView = abstractActivity.getZytCustomViewAction("",
							"\uf0a6", 1, onUpClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(upView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_down"))) {
					View downView = abstractActivity.getZytCustomViewAction("",
							"\uf0a7", 1, onDownClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(downView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_left"))) {
					View leftView = abstractActivity.getZytCustomViewAction("",
							"\uf0a5", 1, onLeftClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(leftView);
				}

				if (!TextUtils.isEmpty(mEquipment.getParamValue("command_right"))) {
					View rightView = abstractActivity.getZytCustomViewAction(
							"", "\uf0a4", 1, onRightClickListener, zytBtnSize, alpha);
					moreViewGroup.addView(rightView);
				}
			}
		}
	}

	/**
	 * The request carries mSessionID so UpdateUI can match the reply by uuid; status INIT opens
	 * the watch negotiation.
	 */
	private void videoRequest() {
		// 发送webrtc连接请求
		ProtocolMessage regReq = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST,
				mSessionID);
		ControlXML ctl = regReq.getAttrEditable();
		ctl.setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_WATCH);
		ctl.setEqName(mEquipment.getName());
		ctl.setValue(HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS,
				zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_INIT));
		action(regReq);
	}

	@Override
	public void UpdateUI(ProtocolMessage pm) {
		// Messages are ignored once the window is finishing or when pm is null.
		if (mIsFinish)
			Log.d("FragmentCamera", "【UpdateUI】更新UI，UI已经执行退出");
		else if (pm == null) {
			// 参数为空时不处理
		} else if (pm.uuid().equalsIgnoreCase(mSessionID)) {
			HA_CMDID_E cmd_id = pm.getAttr().getCmdId();
			if (cmd_id == HA_CMDID_E.HA_CMDID_MEDIA_WATCH) {
				String invite_val = pm.getAttr().getValue(
						HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS);
				HA_ATTR_E e_status = zyt.str2ha_attr(invite_val);
				// Any MEDIA_WATCH status other than ACCEPT is ignored, so no answer is created.
				if (e_status == HA_ATTR_E.HA_ATTR_ACCEPT) {
					String sdpString = pm.getAttr().getValue(
							HA_ATTRID_E.HA_ATTRID_MEDIA_SDP);
					mMediaManager.createAnswer(sdpString);
				}
			} else if (cmd_id == HA_CMDID_E.HA_CMDID_MEDIA_HANG) {
				// 执行UI退出
				super.onFinishWindow(0x02);
				Log.d("FragmentCamera", "收到远程挂机命令UpdateUI");
			} else if (cmd_id == HA_CMDID_E.HA_CMDID_DEV_OPEN_DOOR) {
				ServiceUtil.sendMessageState(this.getActivity(), "info", "门已被打开。");
			}
		}
	}

	@Override
	protected void videoISConnectOK() {
		// Called after the video connects; a null mSettingView here would throw, so addToolbar
		// must have run first.
		mSettingView.setVisibility(View.VISIBLE);
		mSettingView.setEnabled(true);

		// 门口机独立首屏按钮显示
		if (mZytBtnUnlocked != null) {
			mZytBtnUnlocked.setVisibility(View.VISIBLE);
			mZytBtnUnlocked.setEnabled(true);
		}

		// The scale mode is read from the "temp_data" preferences and falls back to 0 when unset.
		int scal_mode = getActivity().getSharedPreferences("temp_data",
				Context.MODE_PRIVATE).getInt(VIDEO_VIEW_MODE, 0);
		setVideoScaleMode(scal_mode);
		mVideoStreamsView.setVisibility(View.VISIBLE);
		disconnectTip.setVisibility(View.VISIBLE);

		// Any earlier countdown is cancelled so only one timer ticks into disconnectTip at a time.
		if (mDownTimer != null)
			mDownTimer.cancel();

		// 启动倒计时时间,1分钟
		mDownTimer = new MyDownTimer(60000L, 1000L);
		mDownTimer.start();
		// 设置倒计时监听
		setOnDownTimerTickListener(this);
	}

	@Override
	protected void createEquipmentEvent() {
		super.createEquipmentEvent();
		// These flags are set after super so they override whatever the parent's
		// createEquipmentEvent assigned.
		mIsDefaultReader = false;
		this.mListMode = ListMode.nextPage;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both receivers are unregistered in one try, so if the first call throws, the second
			// is skipped and only a log line is written.
			if (callPhoneReceiver != null)
				getActivity().unregisterReceiver(callPhoneReceiver);
			if (regKeyOpenLockReceiver != null)
				getActivity().unregisterReceiver(regKeyOpenLockReceiver);
		} catch (Exception ex) {
			Log.e("DalraVex", "注册键盘开锁对象已经释放");
		}
	}

	@Override
	public void onVideoScaleModeChanged(int width, int height) {
	};

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the remainder: 59400 ms gives 59, which fills the placeholder of
		// the close-countdown string.
		long secondsLeft = millisUntilFinished / 1000;
		String msg = getString(R.string.equipment_video_camera_close);
		msg = String.format(msg, String.valueOf(secondsLeft));
		disconnectTip.setText(msg);
	}

}
