/*
 * Receives a peer session's ICE gathering-complete and connection-state events.
 */
package com.dalravex.smarthome.media;

import org.webrtc.PeerConnection;

public interface IPeerSessionListener {
    void onGatheringComplete();

    void onConnectionChange(PeerConnection.IceConnectionState newState);
}
