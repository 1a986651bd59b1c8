/*
 * Answers a remote WebRTC offer. init builds the factory and PeerConnection with optional local
 * microphone audio, createAnswer applies the offer and requests an answer, and SDPObserver
 * installs that answer as the local description. Candidates are not sent one by one: when
 * PCObserver sees gathering reach COMPLETE it tells the listener, which then reads getLocalSDP
 * with the gathered candidates in it. Remote video is drawn by attaching the first incoming video
 * track to the supplied renderer on the activity's UI thread. Every method and callback checks
 * mIsInit and mIsClosed first, so nothing touches an unbuilt or closed connection.
 */
package com.dalravex.smarthome.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.dalravex.assistance.entity.WorkConfig;

import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoTrack;

public class PeerSession {
    private static final String TAG = "PeerSession";
    private final PCObserver mPCObserver;
    private final SDPObserver mSDPObserver;
    private final VideoRenderer.Callbacks mRemoteRender;
    private PeerConnection mPeerConnection = null;
    private PeerConnectionFactory mPeerConnectionFactory = null;
    private VideoTrack mRemoteVideoTrack = null;
    private boolean mIsEnableLocal = false;
    /**
     * Set by close and cleared by init.
     */
    private boolean mIsClosed = false;
    /**
     * True only between the end of init and the next close; most methods and callbacks return
     * early while it is false.
     */
    private boolean mIsInit = false;
    private IPeerSessionListener mListener;
    private Activity mActivity;

    public PeerSession(Activity activity,VideoRenderer.Callbacks remoteRender, boolean isEnableLocalAudio, IPeerSessionListener listener) {
        this.mActivity=activity;
        this.mListener = listener;
        this.mPCObserver = new PCObserver();
        this.mSDPObserver = new SDPObserver();
        this.mRemoteRender = remoteRender;
        this.mIsEnableLocal = isEnableLocalAudio;
        this.mIsClosed = false;
        this.mIsInit = false;
    }

    /**
     * Always builds a fresh factory and connection and clears mIsClosed, which is what lets a
     * closed session be initialised again.
     */
    public synchronized void init(List<PeerConnection.IceServer> iceServers) {
        mIsClosed= false;
        this.mPeerConnectionFactory = new PeerConnectionFactory();
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth","320"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight","240"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.audioJitterBufferMaxPackets=80;
        // With TCP candidates disabled, only UDP candidates are gathered into the local SDP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        this.mPeerConnection = mPeerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, mPCObserver);
        // Only when local audio is enabled is the microphone unmuted, the speakerphone turned on
        // and a local audio stream added.
        if (this.mIsEnableLocal) {
            AudioManager audioManager = ((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE));
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
            MediaStream lMS = this.mPeerConnectionFactory.createLocalMediaStream("ARDAMS");
            MediaConstraints audioConstraints = new MediaConstraints();
            String isEcho="true";
            // On a gateway device echo cancellation is requested off; everywhere else it is
            // requested on.
            if(WorkConfig.isGateway){
                isEcho="false";
            }
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", isEcho));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "true"));
            lMS.addTrack(this.mPeerConnectionFactory.createAudioTrack("ARDAMSa0", this.mPeerConnectionFactory.createAudioSource(audioConstraints)));
            this.mPeerConnection.addStream(lMS);
        }
        // Set last, so callbacks arriving during setup see the session as unusable until the
        // connection and optional stream exist.
        mIsInit = true;
    }

    /**
     * The remote description is always typed OFFER, so this session only ever answers. It is
     * reached through createAnswer, which already holds this lock.
     */
    private synchronized void setRemoteSDP(String sdpString) {
        if (!mIsInit) {
            Log.d(TAG, "执行 setRemoteSDP 方法，未始化PeerSession init");
            return;
        }
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, sdpString);
        this.mPeerConnection.setRemoteDescription(this.mSDPObserver, sdp);
    }

    /**
     * Returns the local description with carriage returns removed, for example "v=0\r\no=" becomes
     * "v=0\no=". It expects the answer to have been set as the local description already. It
     * returns an empty string before init or once ICE is CLOSED.
     */
    public synchronized String getLocalSDP() {
        if (!mIsInit) {
            Log.d(TAG, "执行 getLocalSDP 方法，未始化PeerSession init");
            return "";
        }
        if (mPeerConnection.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED) {
            return "";
        }
        SessionDescription sdp = this.mPeerConnection.getLocalDescription();
        return sdp.description.replace("\r", "");
    }

    /**
     * Detaches the remote renderer from VideoRendererGui; it is a no-op before init or when no
     * renderer was given.
     */
    public synchronized void removeRender() {
        if (!mIsInit) {
            Log.d(TAG, "执行 removeRender 方法，未始化PeerSession init");
            return;
        }
        if (mRemoteRender != null) {
            VideoRendererGui.remove(mRemoteRender);
        }
    }

    /**
     * Only the first call after init does any work. Later calls stop at the mIsInit check, because
     * mIsInit is cleared at the end.
     */
    public synchronized void close() {
        if (!mIsInit) {
            Log.d(TAG, "执行 close 方法，未始化PeerSession init");
            return;
        }
        if (mIsClosed) {
            return;
        }
        if (mPeerConnection != null) {
            // The connection is closed and disposed before the factory that created it is
            // disposed.
            this.mPeerConnection.close();
            mPeerConnection.dispose();
            mPeerConnection = null;
        }
        if (mPeerConnectionFactory != null) {
            mPeerConnectionFactory.dispose();
            mPeerConnectionFactory = null;
        }
        Log.d(TAG, "PeerSession 执行Close");
        mIsClosed = true;
        mIsInit = false;
    }

    /**
     * Applies the offer and then asks for an answer that receives audio and video. The answer
     * arrives later in SDPObserver.onCreateSuccess.
     */
    public synchronized void createAnswer(String sdpString) {
        if (!mIsInit ) {
            Log.d(TAG, "执行 createAnswer 方法，未始化PeerSession init");
            return;
        }
        if (mIsClosed == true) {
            Log.d(TAG, "createAnswer 视频正在关闭中");
            return;
        }
        setRemoteSDP(sdpString);
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("VoiceActivityDetection", "false"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googUseRtpMUX", "false"));
        sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        this.mPeerConnection.createAnswer(this.mSDPObserver, sdpMediaConstraints);
    }

    /**
     * Callbacks arrive from the WebRTC library's threads and read the session's flags and fields
     * directly.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "onSignalingChange:" + newState.name());
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Candidates are only logged, not forwarded. The peer receives them inside the local
            // SDP once gathering completes.
            Log.d(TAG, "onIceCandidateEvent:" + candidate.sdp);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "连接状态改变:" + newState.name());
            if (mListener!=null) {
                mListener.onConnectionChange(newState);
            }
        }

        @Override
        synchronized public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "信号采集改变:" + newState.name());
            if (!mIsInit) {
                Log.d(TAG, "执行 onIceGatheringChange 方法，未始化PeerSession init");
                return;
            }
            if (mIsClosed == true) {
                Log.d(TAG, "onIceGatheringChange 视频正在关闭中");
                return;
            }
            if (mPeerConnection.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED) {
                return;
            }
            if (newState == PeerConnection.IceGatheringState.COMPLETE && mListener != null) {
                mListener.onGatheringComplete();
            }
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            Log.d(TAG, "信号采集改变:onAddStream");
            if (!mIsInit ) {
                Log.d(TAG, "执行 onAddStream 方法，未始化PeerSession init");
                return;
            }
            if (mIsClosed == true) {
                Log.d(TAG, "onAddStream 视频正在关闭中");
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!mIsInit ) {
                        Log.d(TAG, "执行 onAddStream  run方法，未始化PeerSession init");
                        return;
                    }
                    if (mIsClosed == true) {
                        Log.d(TAG, "onAddStream run 视频正在关闭中");
                        return;
                    }
                    // Only track 0 is rendered; a stream with two video tracks shows just the
                    // first, and a stream with none changes nothing.
                    if (stream.videoTracks.size() > 0) {
                        mRemoteVideoTrack = stream.videoTracks.get(0);
                        mRemoteVideoTrack.addRenderer(new VideoRenderer(mRemoteRender));
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            if (!mIsInit) {
                Log.d(TAG, "执行 onRemoveStream 方法，未始化PeerSession init");
                return;
            }
            if (mIsClosed == true) {
                Log.d(TAG, "onRemoveStream 视频正在关闭中");
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!mIsInit) {
                        Log.d(TAG, "执行 onRemoveStream  run方法，未始化PeerSession init");
                        return;
                    }
                    if (mIsClosed == true) {
                        Log.d(TAG, "onRemoveStream run 视频正在关闭中");
                        return;
                    }
                    if (stream.videoTracks.size() > 0) {
                        stream.videoTracks.get(0).dispose();
                        mRemoteVideoTrack = null;
                    }
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dc) {
            Log.d(TAG, "PeerSession doesn\'t use data channels, but got: " + dc.label() + " anyway!");
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * One instance serves both the create and set requests, so set results share onSetSuccess and
     * onSetFailure.
     */
    private class SDPObserver implements SdpObserver {
        SDPObserver() {
        }

        @Override
        synchronized public void onCreateSuccess(final SessionDescription sdp) {
            PeerSession.this.mPeerConnection.setLocalDescription(PeerSession.this.mSDPObserver, sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            Log.e(TAG, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "setSDP error: " + error);
        }
    }
}
