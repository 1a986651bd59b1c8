/*
 * Passes the gateway's alarm reports on as an in-app broadcast with their id, title, content and
 * date. setContext must be called first: it keeps a context and registers the singleton with
 * MessageManager under the alarm command's name. After that, the reader thread calls
 * OnReportReceived for each matching report. Reports are dropped while the current AppInfo says
 * the UI is not ready.
 */
package com.dalravex.assistance.client;

import android.content.Context;
import android.content.Intent;

import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;

/**
 * Turns the gateway's alarm reports into the app's "dalravex.security.alerm.msg" broadcast while
 * the UI is ready.
 */
public class ZytPushMsgManager implements IMessageSendListener {

    private static ZytPushMsgManager instance;
    private Context context;

    public static synchronized ZytPushMsgManager getInstance() {
        if (instance == null) {
            instance = new ZytPushMsgManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // The application context outlives any activity passed in; register ignores a listener
        // already listed under the key, so calling this again adds no second delivery.
        this.context = context.getApplicationContext();
        MessageManager.register(HA_CMDID_E.HA_CMDID_IAS_ALERM.toString(), this);
    }

    @Override
    public void OnReportReceived(ProtocolMessage report) {
        ControlXML attr = report.getAttr();
        // dispatch also delivers on equipment-name and prefix matches, so the command id is
        // checked again here.
        if (attr.getCmdId() != HA_CMDID_E.HA_CMDID_IAS_ALERM || context == null
                || !ServiceUtil.getService().getZytCore().getAppInfo().isUIReady()) {
            return;
        }
        Intent intent = new Intent("dalravex.security.alerm.msg");
        intent.setPackage(context.getPackageName());
        intent.putExtra(WorkConfig.ALEAM_MSG_ID, attr.get_txt_child("id"));
        intent.putExtra(WorkConfig.ALEAM_MSG_TITLE, attr.get_txt_child("title"));
        intent.putExtra(WorkConfig.ALEAM_MSG_CONTENT, attr.get_txt_child("content"));
        intent.putExtra(WorkConfig.ALEAM_MSG_DATE, attr.get_txt_child("date"));
        context.sendBroadcast(intent);
    }
}
