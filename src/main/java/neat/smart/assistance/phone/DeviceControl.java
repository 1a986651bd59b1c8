package neat.smart.assistance.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.utils.ServiceUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * One device's requests to the gateway, shared by the device-control dialogs and the music
 * screens. Each request carries the sub_type, LINE and ADDR the home screen's poll sends, goes out
 * on a worker thread and waits up to WorkConfig.EquipmentTaskTime for its reply (timeout: a toast).
 * Replies to this control's own requests reach the screen on the main thread, after a gateway
 * error has been toasted; other reports for the device (the home screen's poll) are left alone.
 */
class DeviceControl implements IMessageSendListener {

	interface Replies {
		void onReply(ProtocolMessage report);
	}

	private final Context context;
	private final String name, line, subType, address;
	private final Replies replies;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Uuids of the requests waiting for their reply; the senders wait on this set. */
	private final Set<String> waiting = new HashSet<String>();

	DeviceControl(Context context, String name, String line, String subType, String address, Replies replies) {
		this.context = context;
		this.name = name;
		this.line = line;
		this.subType = subType;
		this.address = address;
		this.replies = replies;
	}

	/** Registers under the equipment name and reads the device's state. */
	void open() {
		MessageManager.register(name, this);
		send(HA_CMDID_E.HA_CMDID_DEV_READ, null, null);
	}

	/** Stops the replies; senders still waiting give up without a toast. */
	void close() {
		MessageManager.remove(name, this);
		synchronized (waiting) {
			waiting.clear();
			waiting.notifyAll();
		}
	}

	/** Sends cmd with attr = value (no value when attr is null). */
	void send(HA_CMDID_E cmd, HA_ATTRID_E attr, String value) {
		final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(cmd);
		attributeMap.setEqName(name);
		if (attr != null) {
			attributeMap.setValue(attr, value);
		}
		if (!TextUtils.isEmpty(subType)) {
			attributeMap.set_txt_child("X" + zyt.id2str(0xFF01), subType);
		}
		if (!TextUtils.isEmpty(line)) {
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_LINE, line);
		}
		if (!TextUtils.isEmpty(address)) {
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ADDR, address);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uuid = pm.getUuid();
				synchronized (waiting) {
					waiting.add(uuid);
				}
				if (!ServiceUtil.getService().getZytCore().getMessageManager().sendMessage(pm)) {
					synchronized (waiting) {
						waiting.remove(uuid);
					}
					toast("命令发送失败");
					return;
				}
				long end = System.currentTimeMillis() + WorkConfig.EquipmentTaskTime;
				synchronized (waiting) {
					long left;
					while (waiting.contains(uuid) && (left = end - System.currentTimeMillis()) > 0) {
						try {
							waiting.wait(left);
						} catch (InterruptedException e) {
							return;
						}
					}
					// Gone from the set: answered, or the screen closed.
					if (!waiting.remove(uuid)) {
						return;
					}
				}
				toast("命令发送超时");
			}
		}).start();
	}

	@Override
	public void OnReportReceived(final ProtocolMessage report) {
		synchronized (waiting) {
			if (!waiting.remove(report.getUuid())) {
				return;
			}
			waiting.notifyAll();
		}
		if (!report.getError().isEmpty()) {
			toast(report.getError());
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				replies.onReply(report);
			}
		});
	}

	private void toast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
