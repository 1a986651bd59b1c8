/*
 * Keeps one socket to the gateway at a time and offers sendMessage, which only writes, and
 * request, which also waits for the reply with the same uuid. connect starts a reader thread for
 * its socket, which fills any pending reply slot and then passes the message on to listeners. The
 * listener table is static and shared by every instance; the socket and the slots belong to one
 * instance.
 */
package com.dalravex.assistance.manager;

import android.util.Log;

import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.tcxy.assistance.ProtocolMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TCP connection to the gateway. Each message is one line of XML. A reader thread parses
 * every incoming line and hands it to the listeners registered under the report's equipment name,
 * under its command id's name, or under a key that is a prefix of that name followed by "_".
 */
public class MessageManager {

    private static final Map<String, List<IMessageSendListener>> listeners = new HashMap<String, List<IMessageSendListener>>();

    private Socket socket;
    private OutputStream out;
    /**
     * Reply slots keyed by request uuid; the map's monitor also serves as the wait and notify lock
     * for request.
     */
    private final Map<String, ProtocolMessage[]> pending = new HashMap<String, ProtocolMessage[]>();

    public static void register(String key, IMessageSendListener listener) {
        synchronized (listeners) {
            List<IMessageSendListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<IMessageSendListener>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void remove(String key, IMessageSendListener listener) {
        synchronized (listeners) {
            List<IMessageSendListener> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Hands a message to each listener once, whichever of its keys matched.
     */
    static void dispatch(ProtocolMessage report) {
        String eqName = report.getAttr().getEqName();
        String cmd = report.getAttr().getCmdId() == null ? "" : report.getAttr().getCmdId().toString();
        // A listener reached through several keys is called once; the order across keys is not
        // fixed.
        Set<IMessageSendListener> targets = new LinkedHashSet<IMessageSendListener>();
        synchronized (listeners) {
            for (Map.Entry<String, List<IMessageSendListener>> entry : listeners.entrySet()) {
                String key = entry.getKey();
                // Example: a key "HA_CMDID" matches the command "HA_CMDID_IAS_ALERM" by prefix. An
                // empty equipment name never matches a key by name.
                if ((!eqName.isEmpty() && key.equals(eqName)) || key.equals(cmd) || cmd.startsWith(key + "_")) {
                    targets.addAll(entry.getValue());
                }
            }
        }
        // Called outside the lock on the collected set, so a listener may register or remove
        // listeners from its callback.
        for (IMessageSendListener listener : targets) {
            listener.OnReportReceived(report);
        }
    }

    public synchronized void connect(String host, int port) throws IOException {
        // Closing the old socket makes its reader thread's readLine throw, which ends that thread.
        close();
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), (int) WorkConfig.EquipmentTaskTime);
        socket = s;
        out = s.getOutputStream();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads from the local s, not the field, so each thread stays with the socket
                    // it was started for.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        ProtocolMessage message = ProtocolMessage.fromXml(line);
                        if (message.empty()) {
                            continue;
                        }
                        // The slot is filled before dispatch, so a waiting request wakes without
                        // waiting on listeners.
                        synchronized (pending) {
                            ProtocolMessage[] slot = pending.get(message.getUuid());
                            if (slot != null) {
                                slot[0] = message;
                                pending.notifyAll();
                            }
                        }
                        dispatch(message);
                    }
                } catch (IOException e) {
                    Log.i("NEAT", "gateway connection closed: " + e.getMessage());
                }
            }
        }, "gateway-reader").start();
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
            out = null;
        }
    }

    /**
     * Writes the message as one line. False when not connected or the write fails.
     */
    public synchronized Boolean sendMessage(ProtocolMessage pm) {
        if (!isConnected()) {
            return false;
        }
        try {
            out.write((pm.toXml() + "\n").getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            // A failed write drops the socket, so later sends return false until connect runs
            // again.
            close();
            return false;
        }
    }

    /**
     * Sends a request and waits for the reply with its uuid; null when none came in time.
     */
    public ProtocolMessage request(ProtocolMessage pm, long timeout) {
        // Registered before sending, so a reply that arrives before the wait begins is not lost.
        ProtocolMessage[] slot = new ProtocolMessage[1];
        synchronized (pending) {
            pending.put(pm.getUuid(), slot);
        }
        try {
            if (!sendMessage(pm)) {
                return null;
            }
            long end = System.currentTimeMillis() + timeout;
            // wait releases the monitor so the reader thread can fill the slot; the loop checks
            // slot and deadline again because notifyAll wakes the waiters of every uuid.
            synchronized (pending) {
                while (slot[0] == null && System.currentTimeMillis() < end) {
                    // Math.max keeps the argument at 1 ms or more, since wait(0) has no limit.
                    pending.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            return slot[0];
        } catch (InterruptedException e) {
            return null;
        } finally {
            synchronized (pending) {
                // Removed on every path, so a late reply finds no slot and only reaches listeners.
                pending.remove(pm.getUuid());
            }
        }
    }
}
