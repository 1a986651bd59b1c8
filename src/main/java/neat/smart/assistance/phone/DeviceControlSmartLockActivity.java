/*
 * Shows and controls one smart lock: on creation it registers for reports under the device name
 * and sends a status read, and its two buttons send open or close commands. Each request goes out
 * on a new thread that holds mLockedObject, sends through the ZytCore message manager, then waits
 * up to WorkConfig.EquipmentTaskTime for OnReportReceived to notify it. A wait that runs its full
 * time sets IsTimeOut, and reports are then dropped until the next send. Results reach the screen
 * only through mHandler, which updates the buttons, status text, progress dialog and the shared
 * EquipmentInfo handed to the home fragment and area details dialog.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class DeviceControlSmartLockActivity extends Activity implements IMessageSendListener, View.OnClickListener{

	/**
	 * Message codes for mHandler: START opens the progress dialog, the two SEND codes end a send
	 * and reset pendingCommand, and the SEARCH codes show parsed lock state without touching
	 * pendingCommand.
	 */
	private static final int MSG_SEND_MESSAGE_START = 0x1000;
	private static final int MSG_SEND_MESSAGE_SUCCESS = 0x1001;
	private static final int MSG_SEND_MESSAGE_FAILED = 0x1002;
	private static final int MSG_SEARCH_SUCCESS = 0x1003;
	private static final int MSG_SEARCH_FAILED = 0x1004;
	private TextView Title;
	private TextView btnOpen, btnClose;
	private TextView statusTextView;
	private ImageView icon;
	/**
	 * Empty means requests built in onCreate and action carry no sub-type child element.
	 */
	private String sub_type = "";
	/**
	 * Monitor shared by the sending threads, which wait on it, and by OnReportReceived and
	 * onDestroy, which notify it.
	 */
	private Object mLockedObject = new Object();
	/**
	 * Set to true only after a wait ran its full time, and reset to false before each new send.
	 */
	private volatile Boolean IsTimeOut = false;
	private Context context;
	private String name;
	private String id;
	private int pendingCommand = 0; // 0为默认 1为开 2为关
	/**
	 * Device state passed to the home fragment and the area details dialog; only its name, on/off
	 * flag and state text are set here.
	 */
	private EquipmentInfo equipmentInfo = new EquipmentInfo();
	/**
	 * Looked up by device name in the application map and may be null, so every update checks it
	 * first.
	 */
	private HomeViewpagetFragment homeViewpagetFragment;
	private MyApplication application;
	private ProgressDialog progressDialog;
	/**
	 * Set by each parsed report: "NT201706" when the report carries door or bolt status,
	 * "NTOld-800" when it carries neither; mHandler shows detailed status text only for the
	 * former.
	 */
	private String mDateVersion = "";
	/**
	 * Door and bolt state from the last parsed report, HA_ATTR_NULL when that attribute was
	 * missing or blank.
	 */
	private HA_ATTR_E mDoorStatus = HA_ATTR_E.HA_ATTR_NULL;
	private HA_ATTR_E mBoltStatus = HA_ATTR_E.HA_ATTR_NULL;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered under the same name used in onCreate, so no further reports reach this
		// activity.
		MessageManager.remove(name, this);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Wakes any worker still inside wait; its elapsed time is then below the limit, so it
		// posts no timeout message.
		synchronized (mLockedObject) {
			mLockedObject.notifyAll();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_control_smartlock_layout);
		context = this;
		application = (MyApplication) context.getApplicationContext();

		statusTextView = (TextView) findViewById(R.id.lock_status_textview);
		icon = (ImageView) findViewById(R.id.smartlock_icon);
		Title = (TextView) findViewById(R.id.smart_lock_title);
		btnOpen = (TextView) findViewById(R.id.smart_lock_open);
		btnClose = (TextView) findViewById(R.id.smart_lock_close);
		btnOpen.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		// 接收页面发送过来的信息
		Bundle bundle = getIntent().getExtras();
		// name is the registration key, the device name in every request and the key for the
		// fragmentMap lookup.
		name = bundle.getString("name");
		sub_type = bundle.getString("sub_type");
		id = String.valueOf(bundle.getInt("id"));
		// Registered before the read request is sent, so its reply can reach OnReportReceived.
		MessageManager.register(name, this);
		// 设置名称
		Title.setText(bundle.getString("label"));

		equipmentInfo.setName(name);
		homeViewpagetFragment = application.fragmentMap.get(name);


		// 初始化
		// 构造请求的控制消息
		ProtocolMessage pm = new ProtocolMessage(
				MSG_TYPE_E.MSG_REQUEST);
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
		attributeMap.setEqName(name);
		final ZytCore zytCore = ServiceUtil.getService().getZytCore();

		// The sub-type goes out as a child text element keyed by "X" plus the id string, only when
		// it is non-empty.
		if (!sub_type.equals("")) {
			attributeMap.set_txt_child("X" + zyt.id2str(0xFF01), sub_type);
		}
		// 新开子线程发送消息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The read pauses one second after posting the dialog; action sends without this
				// pause.
				mHandler.obtainMessage(MSG_SEND_MESSAGE_START, "正在查询状态").sendToTarget();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 发送控制消息
				// The lock is held from the send into the wait, so a quick reply cannot notify
				// before the wait has begun.
				synchronized (mLockedObject) {
					// Cleared before sending so that the reply to this request is accepted.
					IsTimeOut = false;
					Boolean IsSuccess = zytCore.getMessageManager()
							.sendMessage(pm);
					Log.e("发送查询消息", IsSuccess.toString());
					if (!IsSuccess) {
						mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
								"查询命令发送失败").sendToTarget();
					} else {
						// 等待设备返回消息
						long start = System.currentTimeMillis();
						// Re-entering the held monitor is allowed, and wait releases it, which is
						// what lets OnReportReceived enter and notify.
						synchronized (mLockedObject) {
							try {
								mLockedObject.wait(WorkConfig.EquipmentTaskTime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						long waitTime = System.currentTimeMillis() - start;
						// Timeout is judged by elapsed time: with a 5000 ms limit, a notify at 300
						// ms gives 300 and nothing is posted, while a full wait gives at least
						// 5000 and a timeout. An interrupt also ends the wait early and is treated
						// like a reply.
						if (waitTime >= WorkConfig.EquipmentTaskTime) {
							IsTimeOut = true;
							mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
									"查询命令发送超时").sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Handles each report for the registered name: while the last wait has not timed out, read and
	 * on/off replies first notify the waiting sender, then parse door, bolt and on/off status into
	 * the fields and post the result to mHandler.
	 */
	@Override
	public void OnReportReceived(ProtocolMessage report) {
		Log.e("OnReportReceived", report.toXml());
		HA_CMDID_E cmd_id = report.getAttr().getCmdId();
		// After a timeout every report is ignored until the next send clears IsTimeOut.
		if (!IsTimeOut) {
			if (cmd_id == HA_CMDID_E.HA_CMDID_DEV_READ) {
				// Notify comes before parsing, so the sender stops waiting whatever the report
				// holds, including an error.
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				if (TextUtils.isEmpty(report.getError())) {
					// An error-free read reply with no attributes posts nothing and leaves the
					// progress dialog showing.
					if (!report.getAttr().empty()) {
						String doorStatusStr = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ONOFF_COLS);
						if (doorStatusStr != null && !doorStatusStr.trim().isEmpty()) {
							mDoorStatus = zyt.str2ha_attr(doorStatusStr);
						} else {
							mDoorStatus = HA_ATTR_E.HA_ATTR_NULL;
						}
						String boltStatusStr = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_DOOR_STATUS);
						if (boltStatusStr != null && !boltStatusStr.trim().isEmpty()) {
							mBoltStatus = zyt.str2ha_attr(boltStatusStr);
						} else {
							mBoltStatus = HA_ATTR_E.HA_ATTR_NULL;
						}
						// Example: a report with only the on/off status leaves both fields
						// HA_ATTR_NULL and gives "NTOld-800"; a door value of ON alone gives
						// "NT201706".
						if (mDoorStatus == HA_ATTR_E.HA_ATTR_NULL && mBoltStatus == HA_ATTR_E.HA_ATTR_NULL) {
							mDateVersion = "NTOld-800";
						} else {
							mDateVersion = "NT201706";
						}

						// Only ON or OFF posts a result; any other value posts nothing.
						HA_ATTR_E e_status = zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS));
						if (e_status == HA_ATTR_E.HA_ATTR_ON) {
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "on").sendToTarget();

						} else if(e_status == HA_ATTR_E.HA_ATTR_OFF) {
							// 门已关--反锁
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "off").sendToTarget();
						}
					}
				} else {
					mHandler.obtainMessage(MSG_SEARCH_FAILED, "状态查询失败:"+report.getError()).sendToTarget();
				}
			}
			// An on/off reply is parsed like a read reply and also posts MSG_SEARCH_SUCCESS, so
			// the button state follows the reported status rather than pendingCommand.
			if(cmd_id == HA_CMDID_E.HA_CMDID_DEV_ON_OFF){//开/关锁
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				if (report.getError().isEmpty()) {
					String doorStatusStr = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ONOFF_COLS);
					if (doorStatusStr != null && !doorStatusStr.trim().isEmpty()) {
						mDoorStatus = zyt.str2ha_attr(doorStatusStr);
					} else {
						mDoorStatus = HA_ATTR_E.HA_ATTR_NULL;
					}
					String boltStatusStr = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_DOOR_STATUS);
					if (boltStatusStr != null && !boltStatusStr.trim().isEmpty()) {
						mBoltStatus = zyt.str2ha_attr(boltStatusStr);
					} else {
						mBoltStatus = HA_ATTR_E.HA_ATTR_NULL;
					}
					if (mDoorStatus == HA_ATTR_E.HA_ATTR_NULL && mBoltStatus == HA_ATTR_E.HA_ATTR_NULL) {
						mDateVersion = "NTOld-800";
					} else {
						mDateVersion = "NT201706";
					}
					HA_ATTR_E e_status = zyt.str2ha_attr(report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS));
					if (e_status == HA_ATTR_E.HA_ATTR_ON) {
						mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "on").sendToTarget();

					} else if (e_status == HA_ATTR_E.HA_ATTR_OFF) {
						// 门已关--反锁
						mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "off").sendToTarget();
					}
				} else {
					// On/off errors go through MSG_SEND_MESSAGE_FAILED, which also resets pendingCommand and
					// both button backgrounds.
					mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED, report.getError()).sendToTarget();
				}
			}
		}
	}

	// 发送查询后 与APP的交互
	private Handler mHandler = new Handler() {
		// Runs on the main thread that constructs the activity, since the no-argument Handler
		// binds to that thread's looper; this is where all views and the dialog are touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SEND_MESSAGE_START:
					// The earlier dialog reference is dropped, so every START builds a new dialog.
					progressDialog = null;
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(context);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(msg.obj.toString());
						progressDialog.setCancelable(true);
					}
					statusTextView.setText(msg.obj.toString());
					progressDialog.show();
					break;
				case MSG_SEND_MESSAGE_SUCCESS:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();

					// pendingCommand records which button was pressed, set in onClick before the command is
					// sent.
					if (pendingCommand == 1) {
						// The same EquipmentInfo instance is updated and pushed to both the
						// fragment and the area details dialog.
						equipmentInfo.setOnOrOff(true);
						equipmentInfo.setStateText("开");
						statusTextView.setText("门已开");
						if (homeViewpagetFragment != null) {
							homeViewpagetFragment.updateData(equipmentInfo);
						}
						if(application.getAreaDetailsDialog() != null){
							application.getAreaDetailsDialog().updateData(equipmentInfo);
						}
					} else if (pendingCommand == 2) {
						equipmentInfo.setOnOrOff(false);
						equipmentInfo.setStateText("关");
						statusTextView.setText("门已关");
						if (homeViewpagetFragment != null) {
							homeViewpagetFragment.updateData(equipmentInfo);
						}
						if(application.getAreaDetailsDialog() != null){
							application.getAreaDetailsDialog().updateData(equipmentInfo);
						}
					}
					btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					pendingCommand = 0;
					break;
				// Used for send failure and timeout from the workers and for on/off error replies;
				// it clears both button highlights.
				case MSG_SEND_MESSAGE_FAILED:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					statusTextView.setText(msg.obj.toString());
					btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					pendingCommand = 0;
					break;
				case MSG_SEARCH_SUCCESS:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Both branches first clear both highlights, then highlight the button
					// matching the reported state.
					if (msg.obj.toString().equals("on")) {
						btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
						btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
						equipmentInfo.setOnOrOff(true);
						equipmentInfo.setStateText("开");

						// Newer devices show door status plus "未布防", since an unlocked lock is
						// shown as never armed; older devices get only the green open button and
						// an empty status line.
						if (mDateVersion.equalsIgnoreCase("NT201706")) {
							btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_green_bg);
							btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);

							String showText = "";
							if (mDoorStatus == HA_ATTR_E.HA_ATTR_ON) {
								showText += "门已开";
							} else if (mDoorStatus == HA_ATTR_E.HA_ATTR_OFF){
								showText += "门已关";
							} else {
								showText += "门状态未知";
							}

							// 开锁状态下始终显示未布防
							showText += "\n未布防";
							statusTextView.setText(showText);

						} else {
							btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_green_bg);
							statusTextView.setText("");
						}
						if (homeViewpagetFragment != null) {
							homeViewpagetFragment.updateData(equipmentInfo);
						}
						if(application.getAreaDetailsDialog() != null){
							application.getAreaDetailsDialog().updateData(equipmentInfo);
						}
					} else if (msg.obj.toString().equals("off")) {
						btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
						btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
						equipmentInfo.setOnOrOff(false);
						equipmentInfo.setStateText("关");
						if (mDateVersion.equalsIgnoreCase("NT201706")) {
							btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
							btnClose.setBackgroundResource(R.drawable.device_appliance_circle_green_bg);

							String showText = "";
							// Armed holds only when the door is OFF and the bolt is DOWN; every
							// other combination adds "未布防".
							boolean armed = true;
							if (mDoorStatus == HA_ATTR_E.HA_ATTR_ON) {
								showText += "门已开";
								armed = false;
							} else if (mDoorStatus == HA_ATTR_E.HA_ATTR_OFF){
                                showText += "门已关";
                            } else {
							    showText += "门状态未知";
							    armed = false;
                            }

							// Only bolt DOWN keeps armed; UP, NULL or any other value clears it.
							if (mBoltStatus == HA_ATTR_E.HA_ATTR_UP) {
                                armed = false;
							} else if (mBoltStatus != HA_ATTR_E.HA_ATTR_DOWN) {
								armed = false;
							}

							// Example: door OFF and bolt DOWN show just "门已关"; door OFF and bolt
							// UP show "门已关\n未布防"; door NULL shows "门状态未知\n未布防".
							if (!armed) {
                                showText += "\n未布防";
                                statusTextView.setText(showText);
                            } else {
                                statusTextView.setText(showText);
                            }
						} else {
                            btnClose.setBackgroundResource(R.drawable.device_appliance_circle_green_bg);
                            statusTextView.setText("");
                        }
						if (homeViewpagetFragment != null) {
							homeViewpagetFragment.updateData(equipmentInfo);
						}
						if(application.getAreaDetailsDialog() != null){
							application.getAreaDetailsDialog().updateData(equipmentInfo);
						}
					}
					break;
				// Unlike MSG_SEND_MESSAGE_FAILED, this leaves pendingCommand unchanged.
				case MSG_SEARCH_FAILED:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
					statusTextView.setText(msg.obj.toString());
					break;
			}
		}
	};

	/**
	 * 开/关
	 * @param view
     */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.smart_lock_open:

				// pendingCommand must be set before action(), because the result handlers read it.
				pendingCommand = 1;
				// The pressed button is highlighted at once; the report handlers later reset or
				// re-highlight both buttons from the reported state.
				btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg_green);
				btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg);
				action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
						HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_ON,name);
				break;
			case R.id.smart_lock_close:
				pendingCommand = 2;
				btnOpen.setBackgroundResource(R.drawable.device_appliance_circle_bg);
				btnClose.setBackgroundResource(R.drawable.device_appliance_circle_bg_green);
				action(HA_CMDID_E.HA_CMDID_DEV_ON_OFF,
						HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, HA_ATTR_E.HA_ATTR_OFF,name);
				break;
		}
	}

	/***
	 * 控制命令
	 * @param cmdid  命令
	 * @param attr    状态
	 * @param value   开/关
	 * @param EqName  设备名
     */
	private void action(HA_CMDID_E cmdid, HA_ATTRID_E attr, HA_ATTR_E value,String EqName) {
		// 构造请求的控制消息
		ProtocolMessage pm = new ProtocolMessage(
				MSG_TYPE_E.MSG_REQUEST);
		// Builds the request the same way as the read in onCreate, plus one attribute value.
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(cmdid);
		attributeMap.setEqName(EqName);
		final ZytCore zytCore = ServiceUtil.getService().getZytCore();
		// The value goes out as its string form from zyt.ha_attr2str under the given attribute id.
		attributeMap.setValue(attr, zyt.ha_attr2str(value));
		if (!sub_type.equals("")) {
			attributeMap.set_txt_child("X" + zyt.id2str(0xFF01), sub_type);
		}
		// 新开子线程发送消息
		String msg = "";
		// Chooses the progress text: ON with the on/off status attribute gives "正在开锁", OFF gives
		// "正在关锁", a read gives "正在查询", and any other combination leaves it empty.
		if (cmdid == HA_CMDID_E.HA_CMDID_DEV_ON_OFF
				&& attr == HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS
				&& value == HA_ATTR_E.HA_ATTR_ON) {
			msg = "正在开锁";
		} else if (cmdid == HA_CMDID_E.HA_CMDID_DEV_ON_OFF
				&& attr == HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS
				&& value == HA_ATTR_E.HA_ATTR_OFF) {
			msg = "正在关锁";
		} else if (cmdid == HA_CMDID_E.HA_CMDID_DEV_READ) {
			msg = "正在查询";
		}
		final String finalMsg = msg;
		// Same send-and-wait as the read in onCreate, with the same timeout handling and IsTimeOut
		// reset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_SEND_MESSAGE_START, finalMsg).sendToTarget();
				Log.e("消息",pm.toXml());
				// The lock is held from the send into the wait, so a quick reply cannot notify
				// before the wait has begun.
				synchronized (mLockedObject) {
					IsTimeOut = false;
					Boolean IsSuccess = zytCore.getMessageManager()
							.sendMessage(pm);
					Log.e("发送----消息",IsSuccess.toString());
					if (!IsSuccess) {
						mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
								"命令发送失败").sendToTarget();
					} else {
						// 等待设备返回消息
						long start = System.currentTimeMillis();
						synchronized (mLockedObject) {
							try {
								mLockedObject.wait(WorkConfig.EquipmentTaskTime);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
						}
						long waitTime = System.currentTimeMillis() - start;
						if (waitTime >= WorkConfig.EquipmentTaskTime) {
							IsTimeOut = true;
							mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,
									"命令发送超时").sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	// 发送读请求
	private void readInit(final String EqName){

		// 构造请求的控制消息
		ProtocolMessage pm = new ProtocolMessage(
				MSG_TYPE_E.MSG_REQUEST);
		// Sends a read with no sub-type, no progress dialog, no wait and no timeout; the send
		// result is discarded and any reply is handled by OnReportReceived like other reads.
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
		attributeMap.setEqName(EqName);
		final ZytCore zytCore = ServiceUtil.getService().getZytCore();
		// 新开子线程发送消息
		new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean IsSuccess = zytCore.getMessageManager()
						.sendMessage(pm);
			}
		}).start();
	}
}
