/*
 * Owns one MessageManager and the AppInfo that login fills. login connects, sends a login request
 * and waits for its reply. It then writes the gateway configuration from that reply to a file
 * named after its gwid and records the gwid and LAN address; reset drops the connection and those
 * values. ActivitySingleEquipment later reads that file through getGwid.
 */
package com.dalravex.assistance.manager;

import android.content.Context;

import com.dalravex.assistance.entity.WorkConfig;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's link to its gateway: the login, the message connection and what the login learnt.
 */
public class ZytCore {

    /**
     * Only the UI flag has a setter, so only ZytCore can set gwid and the LAN address.
     */
    public static class AppInfo {
        private String gwid = "";
        private String gwLocalhostIP = "";
        private boolean isUIReady = false;

        public String getGwid() {
            return gwid;
        }

        /** The gateway's LAN address, or "" when it is reached through the cloud. */
        public String getGwLocalhostIP() {
            return gwLocalhostIP;
        }

        public boolean isUIReady() {
            return isUIReady;
        }

        public void setIsUIReady(boolean isUIReady) {
            this.isUIReady = isUIReady;
        }
    }

    private final Context context;
    private final MessageManager messageManager = new MessageManager();
    /**
     * Replaced, not cleared, by reset, so a reference kept from before a reset keeps its old
     * values.
     */
    private AppInfo appInfo = new AppInfo();

    public ZytCore(Context context) {
        this.context = context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Connects to the gateway, logs in and saves its configuration as files/<gwid>.xml. Blocks,
     * so it runs on a worker thread. Returns "" on success, else why it failed.
     */
    public String login(String host, int port, String user, String password, String lanIp) {
        try {
            // connect closes any earlier connection first, so a second login replaces the first.
            messageManager.connect(host, port);
        } catch (IOException e) {
            return "无法连接网关";
        }
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML attr = pm.getAttrEditable();
        attr.setCmdId(HA_CMDID_E.HA_CMDID_LOGIN);
        attr.set_txt_child("username", user);
        attr.set_txt_child("password", password);
        // Blocks up to EquipmentTaskTime (5000 ms); null means either no reply in time or a send
        // that failed.
        ProtocolMessage reply = messageManager.request(pm, WorkConfig.EquipmentTaskTime);
        String error = reply == null ? "网关响应超时" : reply.getError();
        if (error.isEmpty()) {
            String gwid = reply.getAttr().get_txt_child("gwid");
            try {
                // The file sits in the app's private files directory and is overwritten by each
                // login that gets this far.
                FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), gwid + ".xml"));
                out.write(reply.getAttr().get_txt_child("config").getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                error = "保存网关配置失败";
            }
            appInfo.gwid = gwid;
            appInfo.gwLocalhostIP = lanIp;
        }
        if (!error.isEmpty()) {
            // Any failure leaves no connection open.
            messageManager.close();
        }
        return error;
    }

    /**
     * Drops the connection and what the last login learnt.
     */
    public void reset() {
        messageManager.close();
        appInfo = new AppInfo();
    }
}
