/*
 * Runs gateway discovery on a background thread that owns one UDP socket per search. startSearch
 * closes any earlier socket, opens a new one and starts the thread. The thread keeps sending and
 * listening while the shared volatile socket field still points at its own socket. stopSearch ends
 * it by clearing the field and closing the socket, which also unblocks a pending receive. All
 * listener callbacks except a failed socket creation run on that background thread.
 */
package neat.smart.assistance.collections.GWSearcher;

import android.content.Context;

import com.dalravex.assistance.entity.WorkConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Finds gateways on the LAN: sends "SEARCH <clientId>" over UDP to WorkConfig's search address
 * about once a second until stopSearch(); each reply "<gwid>\t<label>\t<ip>" is one gateway.
 */
public class GWSearcher {
	/**
	 * Milliseconds between two SEARCH packets; replies are read in between until this time runs
	 * out.
	 */
	private static final int INTERVAL = 1000;

	public interface IGWSearchListener {
		void onOneSearchCmdWillSend();

		void onGWSearched(GWInfo info);

		void onError(ErrorInfo error);
	}

	private String clientId = "";
	private IGWSearchListener listener;
	/** The running round's socket; null when stopped. */
	private volatile DatagramSocket socket;

	public GWSearcher(Context context) {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setGWSearcherListener(IGWSearchListener listener) {
		this.listener = listener;
	}

	public synchronized void startSearch() {
		// Ends any running search first, so only one thread ever keeps sending.
		stopSearch();
		final DatagramSocket s;
		try {
			s = new DatagramSocket();
		} catch (IOException e) {
			// A socket that cannot be created is reported on the caller's thread, and no thread
			// starts.
			listener.onError(new ErrorInfo(e.toString()));
			return;
		}
		socket = s;
		new Thread(new Runnable() {
			@Override
			public void run() {
				search(s);
			}
		}).start();
	}

	public synchronized void stopSearch() {
		DatagramSocket s = socket;
		socket = null;
		if (s != null) {
			s.close();
		}
	}

	private void search(DatagramSocket s) {
		byte[] buf = new byte[512];
		try {
			// Broadcast is enabled so the configured search address may be a broadcast address.
			s.setBroadcast(true);
			byte[] cmd = ("SEARCH " + clientId).getBytes("UTF-8");
			InetAddress host = InetAddress.getByName(WorkConfig.searchHost());
			// Compares identity rather than testing for null, so a thread from an earlier search
			// also stops after a newer startSearch has stored a different socket.
			while (socket == s) {
				listener.onOneSearchCmdWillSend();
				s.send(new DatagramPacket(cmd, cmd.length, host, WorkConfig.searchPort()));
				// Each reply shortens the next timeout to the time left, so packets still go out
				// about once per INTERVAL while replies keep arriving. For example, a reply after
				// 300 ms leaves a 700 ms timeout. The loop condition keeps left above zero, since
				// a timeout of 0 would wait with no limit.
				long end = System.currentTimeMillis() + INTERVAL, left;
				while ((left = end - System.currentTimeMillis()) > 0) {
					s.setSoTimeout((int) left);
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						s.receive(p);
					} catch (SocketTimeoutException e) {
						break;
					}
					// Replies are decoded as UTF-8 and trimmed, and anything that does not split
					// into exactly three tab-separated fields is ignored. Bytes past the 512-byte
					// buffer are cut off.
					String[] f = new String(p.getData(), 0, p.getLength(), "UTF-8").trim().split("\t");
					if (f.length == 3) {
						listener.onGWSearched(new GWInfo(f[0], f[1], f[2]));
					}
				}
			}
		} catch (IOException e) {
			// A socket closed by stopSearch() is no failure.
			if (socket == s) {
				listener.onError(new ErrorInfo(e.toString()));
			}
		} finally {
			// Closing a socket that stopSearch already closed has no further effect.
			s.close();
		}
	}
}
