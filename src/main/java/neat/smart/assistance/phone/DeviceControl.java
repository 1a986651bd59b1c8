/*
 * Builds device requests and runs them one at a time on a single-thread executor, so each request
 * waits for the one before it. The worker thread blocks in MessageManager.request and then hands
 * results to the main thread through a Handler: first a toast for a missing reply or a gateway
 * error, then the reply itself to Replies. The volatile closed flag is checked after each request
 * returns.
 */
package neat.smart.assistance.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.utils.ServiceUtil;

/**
 * One device's requests to the gateway, shared by the device-control dialogs and the music
 * screens. Each request carries the sub_type, LINE and ADDR the home screen's poll sends, goes out
 * on the device's worker thread after the ones before it and waits up to
 * WorkConfig.EquipmentTaskTime for its own reply (none: a toast). The replies reach the screen in
 * the order it sent the requests, on the main thread, after a gateway error has been toasted;
 * nothing reaches it once it has closed.
 */
class DeviceControl {

	interface Replies {
		void onReply(ProtocolMessage report);
	}

	private final Context context;
	private final String name, line, subType, address;
	private final Replies replies;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread per device keeps requests, and therefore replies, in send order.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private volatile boolean closed = false;

	DeviceControl(Context context, String name, String line, String subType, String address, Replies replies) {
		this.context = context;
		this.name = name;
		this.line = line;
		this.subType = subType;
		this.address = address;
		this.replies = replies;
	}

	/** Reads the device's state. */
	void open() {
		send(HA_CMDID_E.HA_CMDID_DEV_READ, null, null);
	}

	/** Replies still to come are dropped. */
	void close() {
		// Set before shutdown so that requests still queued or waiting drop their replies. After
		// shutdown the executor rejects new tasks, so send must not be called once close has run.
		closed = true;
		worker.shutdown();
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
		// Identifying values go out with every request when present: the sub_type as text child
		// XFF01, then LINE and ADDR. Empty strings leave them out.
		if (!TextUtils.isEmpty(subType)) {
			attributeMap.set_txt_child("X" + zyt.id2str(0xFF01), subType);
		}
		if (!TextUtils.isEmpty(line)) {
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_LINE, line);
		}
		if (!TextUtils.isEmpty(address)) {
			attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ADDR, address);
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				MessageManager messageManager = ServiceUtil.getService().getZytCore().getMessageManager();
				final ProtocolMessage report = messageManager.request(pm, WorkConfig.EquipmentTaskTime);
				// Checked after the blocking wait, so a screen closed in the meantime gets neither
				// a toast nor a reply.
				if (closed) {
					return;
				}
				if (report == null) {
					// Null means no reply within the wait. The connection state picks the toast: a
					// timeout text when connected, a send-failure text otherwise.
					toast(messageManager.isConnected() ? "命令发送超时" : "命令发送失败");
					return;
				}
				// A gateway error is toasted, but the reply is still delivered so the screen can
				// show the error too.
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
