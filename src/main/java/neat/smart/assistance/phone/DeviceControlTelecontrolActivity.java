/*
 * Remote-control screen: each button press builds a request for the device named in the launching
 * intent, sends it on a background thread and waits for a report back. The worker holds
 * mLockedObject while it sends, then waits up to WorkConfig.EquipmentTaskTime milliseconds.
 * OnReportReceived, reached through the MessageManager registration made in initView, wakes the
 * worker with notifyAll and posts the outcome. Progress and results reach the screen only as
 * messages posted to mHandler. onDestroy unregisters the listener and wakes any waiting sender.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;

/**
 * @description ：设备遥控器控制页面
 */
public class DeviceControlTelecontrolActivity extends Activity implements View.OnClickListener,
        IMessageSendListener {

    private Context context;
    private TextView Title;
    private String name;
    private TextView BtnStandby, BtnSilence, BtnReturn, BtnMenu, BtnChannel, BtnVoiceU, BtnVoiceD,BtnRedefine;
    private ImageView BtnUp, BtnDown, BtnLeft, BtnRight, BtnRun;
    /**
     * Message codes for mHandler; every message posted with them carries its display text in obj.
     */
    private static final int MSG_SEND_MESSAGE_START = 4096;
    private static final int MSG_SEND_MESSAGE_SUCCESS = 4097;
    private static final int MSG_SEND_MESSAGE_FAILED = 4098;
    private ProgressDialog progressDialog;
    private String id;
    
    /** 发送完成后，等待服务器回应时使用的锁 */
    private Object mLockedObject = new Object();
    /**判断发送消息是否超时*/
    private volatile Boolean IsTimeOut = false;

    /**
     * Runs on the thread that created the activity, so worker threads post here instead of
     * touching views. START shows the progress dialog; SUCCESS and FAILED dismiss it and toast the
     * text in obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_MESSAGE_START: // 消息开始发送
                    // The dialog is built only once, so its text stays that of the first START
                    // message and later sends just show it again.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(msg.obj.toString());
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.show();
                    break;
                case MSG_SEND_MESSAGE_SUCCESS: // 消息发送成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SEND_MESSAGE_FAILED: // 消息发送失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };
    
    /**
     * Removes the listener under the same name used in initView, then notifyAll lets a sender
     * blocked in action() return before its limit; because the elapsed time is then below
     * EquipmentTaskTime, no timeout message is posted.
     */
    protected void onDestroy() {
		super.onDestroy();
		MessageManager.remove(name, this);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		synchronized (mLockedObject) {
			mLockedObject.notifyAll();
		}
		Log.e("DeviceControlTelecontrolActivity-onDestroy","DeviceControlTelecontrolActivity-onDestroy");
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_control_telecontrol_layout);
        context = this;

        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
    	
        BtnStandby = (TextView)findViewById(R.id.yaokongqi_standby);
        BtnStandby.setOnClickListener(this);
        BtnSilence = (TextView)findViewById(R.id.yaokongqi_silence);
        BtnSilence.setOnClickListener(this);
        BtnReturn = (TextView)findViewById(R.id.yaokongqi_return);
        BtnReturn.setOnClickListener(this);
        BtnMenu = (TextView)findViewById(R.id.yaokongqi_menu);
        BtnMenu.setOnClickListener(this);
        BtnChannel = (TextView)findViewById(R.id.yaokongqi_channel);
        BtnChannel.setOnClickListener(this);

        BtnUp = (ImageView)findViewById(R.id.telecontrol_up);
        BtnUp.setOnClickListener(this);
        BtnDown = (ImageView)findViewById(R.id.telecontrol_down);
        BtnDown.setOnClickListener(this);
        BtnLeft = (ImageView)findViewById(R.id.telecontrol_minus);
        BtnLeft.setOnClickListener(this);
        BtnRight = (ImageView)findViewById(R.id.telecontrol_add);
        BtnRight.setOnClickListener(this);
        BtnRun = (ImageView)findViewById(R.id.telecontrol_run);
        BtnRun.setOnClickListener(this);

        BtnVoiceU = (TextView)findViewById(R.id.tv_yinliang_jia);
        BtnVoiceU.setOnClickListener(this);
        BtnVoiceD = (TextView)findViewById(R.id.tv_yinliang_jian);
        BtnVoiceD.setOnClickListener(this);
        BtnRedefine = (TextView)findViewById(R.id.yaokongqi_zidingyi);
        BtnRedefine.setOnClickListener(this);
        
        Title = (TextView)findViewById(R.id.yaokongqi_title);
        // name is both the MessageManager registration key and the equipment name in every
        // command; getInt returns 0 for a missing id, so only an explicit -3 relabels the custom
        // button.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        id = String.valueOf(bundle.getInt("id"));
        if (id.equals("-3")) {
        	BtnRedefine.setText("焦距");
		}

        // 注册监听
        MessageManager.register(name, this);
        Title.setText(bundle.getString("label"));
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a fixed command id, attribute id and attribute value, all aimed at
        // the same device name; clicks from any other view id send nothing.
        switch (v.getId()) {
            case R.id.yaokongqi_zidingyi:
                // 自定义
                action(HA_CMDID_E.HA_CMDID_DEV_MULTI_SET, HA_ATTRID_E.HA_ATTRID_PLAY_MODE,HA_ATTR_E.HA_ATTR_SHUFFLE, name);
                break;
            case R.id.yaokongqi_standby:
                // 待机
                action(HA_CMDID_E.HA_CMDID_DEV_MULTI_SET, HA_ATTRID_E.HA_ATTRID_PLAY_MODE,HA_ATTR_E.HA_ATTR_REP_ALL, name);
                break;
            case R.id.telecontrol_run: 
                //运行键
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_SUSPEND, name);
                break;
            case R.id.telecontrol_minus:
                // 左键
            	action(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME,HA_ATTR_E.HA_ATTR_LEFT, name);
                break;
            case R.id.telecontrol_add:
                //右键
            	action(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME,HA_ATTR_E.HA_ATTR_RIGHT, name);
                break;
            case R.id.telecontrol_up:
                //上键
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_UP, name);
            	break;
            case R.id.telecontrol_down:
                //下键
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_DOWN, name);
            	break;
            case R.id.yaokongqi_silence:
                //静音
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_START, name);
                break;
            case R.id.yaokongqi_return:
                //返回
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_SWITCH, name);
                break;
            case R.id.tv_yinliang_jia:
                //音量+
            	action(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME,HA_ATTR_E.HA_ATTR_PLUS, name);
                break;
            case R.id.tv_yinliang_jian:
                //音量-
            	action(HA_CMDID_E.HA_CMDID_DEV_VOLUME, HA_ATTRID_E.HA_ATTRID_VOLUME,HA_ATTR_E.HA_ATTR_MINUS, name);
                break;
            case R.id.yaokongqi_menu:
                //停止
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_STOP, name);
                break;
            case R.id.yaokongqi_channel:
            	//旋转拍摄
            	action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF, HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_ROTATION, name);
                break;
            default:
                break;
        }
    }
    /**
     * 模拟控制
     * 
     *@param cmdid 命令id
     * @param attr 属性
     * @param value 属性值
     * @param EqName 设备名称
     */
    private void action(HA_CMDID_E cmdid, HA_ATTRID_E attr, HA_ATTR_E value, String EqName) {
        // new request message
   	 ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        // get an editable attribute map
        final ControlXML attributeMap = pm.getAttrEditable();
        // set command id and equipment name
        attributeMap.setCmdId(cmdid);
        attributeMap.setEqName(EqName);
        // The core is looked up on the UI thread when the button is pressed and then used by the
        // worker thread.
        final ZytCore zytCore = ServiceUtil.getService().getZytCore();// 获取当前的zytcore
        // The attribute value is stored as the string that zyt.ha_attr2str produces from the enum.
        attributeMap.setValue(attr, zyt.ha_attr2str(value));
        
        // Sending and waiting run off the UI thread because the wait below can block for the whole
        // EquipmentTaskTime.
        new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.obtainMessage(MSG_SEND_MESSAGE_START, "开始发送命令").sendToTarget();
				// The lock is held from the send into the wait, so a quick reply cannot notify
				// before the wait has begun.
				synchronized (mLockedObject) {
					// Reset on each send so OnReportReceived acts on the reply to this command;
					// after a timeout it stays true until the next send.
					IsTimeOut = false;
					Boolean sendMessageResult = zytCore.getMessageManager()
							.sendMessage(pm);
					Log.e("发送----消息",String.valueOf(sendMessageResult));
					// 发送结果只记录日志，之后总是等待设备回应
					sendMessageResult = true;
					if (!sendMessageResult) {// send message failed
						mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,"命令发送失败").sendToTarget();
					} else {
						long startTime = System.currentTimeMillis();
						// Re-entering a monitor this thread already holds is allowed in Java; wait
						// releases it, letting OnReportReceived or onDestroy enter and call
						// notifyAll.
						synchronized (mLockedObject) {
							try {
								mLockedObject.wait(WorkConfig.EquipmentTaskTime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						// Timeout is judged from elapsed time, not from how wait returned: with a
						// 5000 ms limit, a reply after 1200 ms gives waitTime 1200 and no message,
						// while no reply gives at least 5000 and posts the timeout failure.
						long waitTime = System.currentTimeMillis() - startTime;
						if (waitTime >= WorkConfig.EquipmentTaskTime) {
							IsTimeOut = true;
							mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,"命令发送超时").sendToTarget();
						}
					}
				}
			}
        }).start();
    }

    @Override
    public void OnReportReceived(ProtocolMessage report) {
    	Log.e("OnReportReceived", report.toXml());
    	// Reports are ignored once the last send has timed out, so a late reply does not show a
    	// success toast after the timeout failure.
    	if (!IsTimeOut) {
    		synchronized (mLockedObject) {
				mLockedObject.notifyAll();
			}
    		// An empty error string counts as success; otherwise the device's error text itself is
    		// shown in the failure toast.
    		if (report.getError().isEmpty()) {
    			mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS, "命令发送成功").sendToTarget();
			} else {
				mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,report.getError()).sendToTarget();
			}
			
		}
       
    }

}
