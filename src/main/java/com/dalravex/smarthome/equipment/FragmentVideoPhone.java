/*
 * Runs one video intercom call for a single equipment, incoming or outgoing, inside its host
 * activity. It plays a looping ringtone, builds the answer, call, hang-up, unlock and settings
 * buttons in the activity toolbars, and starts the WebRTC media manager once the GL video view is
 * ready. The session id taken from the incoming message XML links the pieces: answering sends an
 * accept report under that id, and UpdateUI only reacts to messages carrying the same id. On
 * gateway builds a broadcast from a hardware answer key can trigger the answer button, and the
 * ring volume is raised while ringing and restored on pause.
 */
package com.dalravex.smarthome.equipment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dalravex.assistance.utils.IconUtil;
import com.dalravex.assistance.utils.ServiceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.VideoRendererGui;

@SuppressLint({ "NewApi", "InflateParams" }) public class FragmentVideoPhone extends FragmentVideo
{
    // Set from the "incomingurl" argument; when that is empty it is replaced by "callurl", and
    // emptiness decides between the incoming and outgoing button layouts.
    private String  mUrl  = "";
    // Created in initRing and nulled by releaseRing; playRing relies on initRing having just run
    // in onStart.
    private MediaPlayer mMediaPlayer = null;
	// -1 means playRing never changed the stream volume; any other value is the volume saved
	// before raising it, written back in onPause.
	private int mVolold = -1;
	// Set when the incoming message is older than a minute; it only suppresses the ring, so the
	// call UI is still built.
	private boolean mIsCancel = false;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mIsCalled = true;
        mSessionID = "";
        
		// Arguments are required here, and "msgdate" must be a Date if present; for example a
		// message dated 61000 ms ago gives 61000 > 60000 and cancels the ring.
		Object obj = getArguments().get("msgdate");
		if (obj != null)
		{
			Date msgDate = (Date) obj;
			if (System.currentTimeMillis() - msgDate.getTime() > 60000)
				mIsCancel = true;
		}
		
		// If the XML parses to an empty message, mSessionID stays "", so UpdateUI then matches
		// only messages whose uuid is also empty.
		String msgStr = getArguments().getString("incomingmsg");
		if (msgStr != null)
		{
			ProtocolMessage msg = ProtocolMessage.fromXml(msgStr);
			if (!msg.empty())
				mSessionID = msg.uuid();
		}

		// The receiver registered here is unregistered in onDestroy.
		if (WorkConfig.isGateway)
			regKeyAnswer();
	}
    
    @Override
    public void onStart()
    {
    	super.onStart();
		// The player is created even for a cancelled call, so releaseRing in onStop always has the
		// same state to clean up.
		initRing();
		if (!mIsCancel)
			playRing();
		
    	Log.d("FragmentVideoPhone", "onStart");
    }
    
    @Override
    public void onPause() 
    {
		// Only gateway builds set mVolold, so other builds leave the music stream volume untouched
		// here.
		if (mVolold != -1)
		{
			AudioManager audioManager = (AudioManager) this
					.getActivity().getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, mVolold, 0);
		}
		super.onPause();
	}
    
    @Override
    public void onStop()
    {
		releaseRing();
    	super.onStop();
    }
    
    @Override
	public void onDestroy()
	{
    	// On non-gateway builds the answer receiver is non-null but was never registered, so
    	// unregisterReceiver throws IllegalArgumentException and the catch logs it.
    	try {
            if (regKeyAnswerReceiver != null) 
            	this.getActivity().unregisterReceiver(regKeyAnswerReceiver);
            if (regKeyOpenLockReceiver != null)
            	this.getActivity().unregisterReceiver(regKeyOpenLockReceiver);
	       } catch (Exception e) {
	             Log.e("DalraVex", "注册键盘开锁对象已经释放");
	       }
	        
		super.onDestroy();
	}	
    
    private void initRing()
    {
		// The ringtone is chosen per equipment through the key BELL + "_" + equipment id, then
		// resolved to a raw resource id.
		String raw = mMusicBellSign.getBell(WorkConfig.BELL + "_" + mEquipment.getEquipmentid());
		mMediaPlayer = MediaPlayer.create(getActivity(),
				IconUtil.get_rawRSID(getActivity(), raw));
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    
    // Synchronized with playRing and onFinishWindow; nulling the player makes repeated calls from
    // onStop, answering and finishing harmless.
    private synchronized void releaseRing()
    {
    	try{
			if (mMediaPlayer != null)
			{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
			}
    	} catch (Exception e){e.printStackTrace();}
    }
    
    private synchronized void playRing()
    {
		String raw = mMusicBellSign.getBell(WorkConfig.BELL + "_" + mEquipment.getEquipmentid());
        // Points at the same raw resource as initRing by name, since setDataSource needs a URI
        // rather than a resource id.
        Uri ringRaw = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/" + raw);
        
        try {
			    // reset returns the player built by MediaPlayer.create to the idle state, which
			    // setDataSource requires.
			    mMediaPlayer.reset();
			    mMediaPlayer.setDataSource(getActivity() , ringRaw);
			    
				AudioManager	audioManager = (AudioManager) this
							.getActivity().getSystemService(Context.AUDIO_SERVICE);
			    if (WorkConfig.isGateway)
			    {
					int maxVol = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					mVolold = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Example: max 15 and current 6 give 0.4, below 0.6, so the volume becomes
					// (int)(15 * 0.6) = 9; at 10 or more it is left alone.
					float per_vol = (float) mVolold / (float) maxVol;
					if (per_vol < 0.6)
					{
						int vol = (int) (maxVol * 0.6);
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, vol, 0);
					}
			    }
			    
			    mMediaPlayer.setVolume(1.0F, 1.0F);
			    // The ring loops until releaseRing stops it.
			    mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				 	
	        } catch (IllegalArgumentException e) {
	            // All failures are only printed, so a bad ringtone leaves the call silent but
	            // otherwise working.
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
    }
    
    private void regKeyAnswer()
    {
           IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
           filter.addAction("dalravex.key.answer");// 添加按键应答广播
           this.getActivity().registerReceiver(regKeyAnswerReceiver,
                  filter);
           Log.d("dalravex", "注册键盘响应事件.");
    }
    
    final BroadcastReceiver regKeyAnswerReceiver = new BroadcastReceiver() {
           @Override
           public void onReceive(Context context, Intent intent) {
        	   
        	   // The hardware key only answers when the answer button exists, is enabled and
        	   // visible; it is disabled for 1.5 s after each press and hidden once answered or
        	   // connected.
        	   if (mZytBtnCallOkView != null && mZytBtnCallOkView.isEnabled() && mZytBtnCallOkView.getVisibility() == View.VISIBLE)
        		   onOKClickListener.onClick(mZytBtnCallOkView);
        	   else
        		   ServiceUtil.sendMessageState(getActivity(), "info", "请稍后点击对讲按钮...");
           }
           
    };
	
	@Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		// Toolbars are rebuilt only when hosted through an equipment interface; the top toolbar is
		// not cleared before buttons are added.
		if (mISingleEquipment != null)
		{
			LinearLayout toolbars_custom = (LinearLayout)getActivity().findViewById(R.id.zyt_content_toolbars);
			toolbars_custom.removeAllViews();
			
			
			LinearLayout lltop = (LinearLayout)getActivity().findViewById(R.id.zyt_content_toptoolbars);
			LinearLayout llbottom = (LinearLayout)getActivity().findViewById(R.id.zyt_content_bottomtoolbars);
			llbottom.removeAllViews();
			addToolbar(lltop, llbottom);
			
			llbottom.setVisibility(View.VISIBLE);
			lltop.setVisibility(View.VISIBLE);
		}
		
        // Kept invisible until videoISConnectOK shows it.
        mVideoStreamsView = inflater.inflate(R.layout.zyt_item_equipment_video, container, false);
        mVideoStreamsView.setVisibility(View.INVISIBLE);
        
        disconnectTip = (TextView)mVideoStreamsView.findViewById(R.id.textDisconnectTip);
        disconnectTip.setVisibility(View.GONE);
        
        mVideoView = (GLSurfaceView)mVideoStreamsView.findViewById(R.id.view_video);
		VideoRendererGui.setView(mVideoView,new Runnable()
		{
			public void run()
			{
				// The callback fires when the GL surface is ready, which may be after the fragment
				// has started closing.
				if (mIsFinish || isRemoving())
				{
				  	Log.d("FragmentVideoPhone", "VideoRendererGui执行Run,UI已经执行退出.");
				  	return;
				}
				
				List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
				// Only a non-gateway build without a cloud connection gets STUN and TURN servers
				// on the remote host; every other case starts with an empty list.
				if (!WorkConfig.isGateway)//非网关环境
				{
					if (!ServiceUtil.getService().getZytCore().getMessageManager().isConnected(true))//没有连接 云服务器
					{
					   	iceServers.add(new PeerConnection.IceServer("stun:"+GlobalEntity.getREMOTE_HOSTNAME()));
					   	iceServers.add(new PeerConnection.IceServer("turn:"+GlobalEntity.getREMOTE_HOSTNAME(), zyt.getTURNUser(), zyt.getTURNPass()));
					}
				}
				mMediaManager.start(iceServers);
			}
		});
		
		// The remote renderer fills the whole view area, from 0 to 100 in both axes.
		mRemoteRender = VideoRendererGui.create(0, 0, 100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FILL,false);
        // init runs now, before the GL callback can call start on the same media manager.
        mMediaManager.init(getActivity(), mRemoteRender, true, this);
        
        return mVideoStreamsView;
    }
    
    private void addToolbar(LinearLayout topViewGroup, LinearLayout bottomViewGroup)
    {
    	if(topViewGroup != null)
		{
    		AbstractActivity abstractActivity = (AbstractActivity) getActivity();
    		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		llp.weight = 1;
    		
    		// Gateway builds use larger, more opaque buttons: size 3 and alpha 0.8.
    		int zytBtnSize = 2;
    		float alpha = ViewWorkConfig.zytCustomButtonAlpha;
    		if (WorkConfig.isGateway)
    		{
    			zytBtnSize = 3;
    			alpha = 0.8F;
    		}
    		// The exit button is shown while ringing; answerUI swaps it for the cancel button.
    		mZytBtnExitUI = abstractActivity.getZytCustomViewAction(
    				getString(R.string.equipment_video_phone_call_end)
					, "\uf112", 1, onExitUIClickListener, zytBtnSize, alpha);
    		bottomViewGroup.addView(mZytBtnExitUI);
    		mZytBtnExitUI.setVisibility(View.VISIBLE);
    		
    		mZytBtnCancelView = abstractActivity.getZytCustomViewAction(
    				getString(R.string.equipment_video_phone_call_end)
					, "\uf00d", 1, onBackClickListener, zytBtnSize, alpha);
    		bottomViewGroup.addView(mZytBtnCancelView);
    		mZytBtnCancelView.setVisibility(View.GONE);
    		if (WorkConfig.isGateway)
    			mZytBtnCancelView.setVisibility(View.GONE);
    		
    		int leftMargin = 0;
    		Bundle bundle = getArguments();
    		// With arguments present, a non-empty "incomingurl" means an incoming call and shows
    		// the answer button; otherwise it is an outgoing call, which shows the call button and
    		// labels the called number.
    		if (bundle != null)
    		{
    			leftMargin = 50;
    			mUrl = bundle.getString("incomingurl");
    			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    			llp.leftMargin = 50;
    			if (!TextUtils.isEmpty(mUrl))
    			{
        			mZytBtnCallOkView = abstractActivity.getZytCustomViewAction(
        					getString(R.string.equipment_video_phone_call_ok)
    						, "\uf095", 1, onOKClickListener, zytBtnSize, alpha);
    	    		bottomViewGroup.addView(mZytBtnCallOkView, llp);
    	    		mZytBtnCallOkView.setVisibility(View.VISIBLE);
    	    		mZytBtnCallOkView.setEnabled(true);
    	    		if (mEquipment != null && mISingleEquipment != null)
    	    		{
    	    			String from = mEquipment.getLabel() + "---来电";
    	    			mISingleEquipment.setLoadingLable(from);
    	    		}
    			}
    			else
    			{
        			mZytBtnCallView = abstractActivity.getZytCustomViewAction(
        					getString(R.string.equipment_video_phone_call)
    						, "\uf130", 1, onOKClickListener, zytBtnSize, alpha);
    	    		bottomViewGroup.addView(mZytBtnCallView, llp);
    	    		
    	    		mUrl = bundle.getString("callurl");
    	    		if (!TextUtils.isEmpty(mUrl))
    	    		{
    	    			if (mISingleEquipment != null)
    	    				mISingleEquipment.setLoadingLable("呼叫号码：" + mUrl);
    	    		}
    			}
    		}
    		
    		// The unlock button gets a 50 px left margin only when arguments were present.
    		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		llp.leftMargin = leftMargin;
    		mZytBtnUnlocked = abstractActivity.getZytCustomViewAction(
    				getString(R.string.equipment_unlocked)
    				,"\uf13e", 1, unLockedOnClickListener, zytBtnSize, alpha);
    		bottomViewGroup.addView(mZytBtnUnlocked, llp);
    		mZytBtnUnlocked.setVisibility(View.GONE);
    		
     		// The settings button and the unlock button stay hidden until videoISConnectOK.
     		mSettingView = abstractActivity.getZytCustomViewAction("", "\uf03a", 1, onSettingClickListener, zytBtnSize, alpha);
     		topViewGroup.addView(mSettingView);
     		mSettingView.setVisibility(View.GONE);
		}
    }
    
    View.OnClickListener onSettingClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The ring is stopped before the settings view opens.
			releaseRing();
			showSettingView(v);
		}
    };
	
	View.OnClickListener onOKClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(final View v) 
		{
			// Guards against presses that arrive while the button is disabled during the 1.5 s
			// window.
			if (!v.isEnabled()) return;
			
			releaseRing();
			// The accept report uses the incoming session id, so the caller can match it to the
			// call.
			ProtocolMessage rep = new ProtocolMessage(MSG_TYPE_E.MSG_REPORT,mSessionID);
			rep.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_MEDIA_CALL);
			rep.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ACCEPT));
			rep.getAttrEditable().setEqName(mEquipment.getName());
			
			mZytCore.getMessageManager().sendMessage(rep);
			if (mISingleEquipment != null)
				mISingleEquipment.setLoadingLable(getActivity().getString(R.string.equipment_video_phone_call_oking));
			
			// Queued before the buttons are disabled, but it runs later on the UI thread; after
			// 1500 ms it re-enables the three buttons unless the window is closing.
			v.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mIsFinish || isRemoving())
					  	return;
					
					v.setEnabled(true);
					mZytBtnCancelView.setEnabled(true);
					mZytBtnExitUI.setEnabled(true);
				} 
			}, 1500);
			v.setEnabled(false);
			mZytBtnCancelView.setEnabled(false);
			mZytBtnExitUI.setEnabled(false);
		}
	};
	
    private View mZytBtnCallOkView;
    private View mZytBtnCallView;
    private View mZytBtnCancelView;
    private View mZytBtnExitUI;
    
    private TextView disconnectTip;
    private void answerUI()
    {
		// Stopping the auto-close countdown keeps an answered call from closing itself.
		if (mDownTimer != null)
		{
			mIsAutoClose = false;
			mDownTimer.cancel();
		}
		mDownTimer = null;
    	
		// After answering, the answer and exit buttons give way to the cancel button, which hangs
		// up.
		if (mZytBtnCallOkView != null)
		{
			mZytBtnCallOkView.setVisibility(View.GONE);
			mZytBtnCallOkView.setEnabled(false);
		}
		mZytBtnExitUI.setVisibility(View.GONE);
		mZytBtnExitUI.setEnabled(false);
    	mZytBtnCancelView.setVisibility(View.VISIBLE);
    	mZytBtnCancelView.setEnabled(true);
		
    	boolean has_door_control = false;
    	if (mEquipment != null)
    	{
    		String haid = zyt.getEquipmentHaid(mEquipment);
    		if (!TextUtils.isEmpty(haid))
    		{
    			int deviceID = zyt.haid2dt(haid);
    			// Both door-phone device types hide the outgoing call button once answered.
    			if (zyt.getHA_DEVICEID_IAS_VIDEO_DOOR_PHONE_DEVICE() == deviceID
    					|| zyt.getHA_DEVICEID_IAS_MJPEG_VIDEO_DOOR_PHONE_DEVICE() == deviceID)
    			{
    				has_door_control = true;
    			}
    		}
    	}
    	if (has_door_control && mZytBtnCallView != null) mZytBtnCallView.setVisibility(View.GONE);
        
        if (mISingleEquipment != null)
			mISingleEquipment.setLoadingLable(getActivity().getString(R.string.equipment_video_camera_connecting)); 
    }
	
	@Override
	public void UpdateUI(ProtocolMessage pm)
	{
		if (mIsFinish || isRemoving())
		{
		  	Log.d("FragmentVideoPhone", "【UpdateUI】更新UI，UI已经执行退出");
		  	return;
		}
		
		// Messages for other sessions are ignored; pm.uuid() is assumed to be non-null.
		if (pm != null && pm.uuid().equalsIgnoreCase(mSessionID))
		{
			HA_CMDID_E cmd_id = pm.getAttr().getCmdId();
			if (cmd_id == HA_CMDID_E.HA_CMDID_MEDIA_HANG)
			{
				if (mSessionID.equalsIgnoreCase(pm.uuid()))
				{
		    		ServiceUtil.sendMessageState(getActivity(), "info", getString(R.string.equipment_video_phone_other_online));
		    		// Hang-up from the other side closes the window with type 2.
		    		onFinishWindow( 2 );
		    		Log.d("FragmentVideoPhone", "接收到门口机挂机");
				}
			}
			else if (cmd_id == HA_CMDID_E.HA_CMDID_MEDIA_CALL)
			{
				String invite_val = pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_MEDIA_SESS_STATUS);
	            HA_ATTR_E e_status = zyt.str2ha_attr(invite_val);
	            // On accept, the UI is switched first, and the answer SDP is created only when the
	            // message carries one.
	            if (e_status == HA_ATTR_E.HA_ATTR_ACCEPT)
	            {
					answerUI();
					
					if (pm.getAttr().existAttr(HA_ATTRID_E.HA_ATTRID_MEDIA_SDP))
					{
						String sdpString = pm.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_MEDIA_SDP); 
						mMediaManager.createAnswer(sdpString);
					}
	            }
			}
			else if (cmd_id == HA_CMDID_E.HA_CMDID_DEV_OPEN_DOOR)
			{
				ServiceUtil.sendMessageState(getActivity(), "info", "门已被打开。");
			}
		}
	}
	
    @Override
	public synchronized void onFinishWindow(int type) 
    {
		releaseRing();
		// Views are touched only on the main thread; from another thread only the ring is released
		// before the base class finishes.
		if (Looper.myLooper() == Looper.getMainLooper())//只在主线程中操作控件
		{
			mSettingView.setEnabled(false);
			if (mZytBtnCallOkView != null)
				mZytBtnCallOkView.setEnabled(false);
			if (mZytBtnCallView != null)
				mZytBtnCallView.setEnabled(false);
			mZytBtnUnlocked.setEnabled(false);
			mZytBtnCancelView.setEnabled(false);
		}
		
		super.onFinishWindow(type);
	}

	@Override
	protected void videoISConnectOK()
	{
		mSettingView.setVisibility(View.VISIBLE);
		mSettingView.setEnabled(true);
		mZytBtnUnlocked.setVisibility(View.VISIBLE);
		mZytBtnUnlocked.setEnabled(true);
		if (mZytBtnCallOkView != null)
		{
			mZytBtnCallOkView.setVisibility(View.GONE);
			mZytBtnCallOkView.setEnabled(false);
		}
		
		//恢复缩放模式
		SharedPreferences sharedata_global = 
				this.getActivity().getSharedPreferences("temp_data", Context.MODE_PRIVATE);
		// Restores the scale mode saved under VIDEO_VIEW_MODE in "temp_data", defaulting to 0.
		int videoviewmode = sharedata_global.getInt(VIDEO_VIEW_MODE, 0);
		setVideoScaleMode(videoviewmode);
		
		mVideoStreamsView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void createEquipmentEvent()
	{
		super.createEquipmentEvent();
		mIsDefaultReader = false;
	}

}
