package com.dalravex.assistance.core;

import com.tcxy.assistance.ProtocolMessage;

/**
 * Receives the gateway's replies and reports. Called on the connection's reader thread, so
 * implementations post UI work through a Handler.
 */
public interface IMessageSendListener {
    /**
     * Called once per message even when several registered keys match, and for request replies
     * too.
     */
    void OnReportReceived(ProtocolMessage report);
}
