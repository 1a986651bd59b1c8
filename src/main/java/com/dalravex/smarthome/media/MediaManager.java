/*
 * Holds at most one PeerSession and runs its setup, answer and close steps in order on a Handler
 * bound to the core task thread. Callers call init to build a session, then start with ICE
 * servers, then createAnswer with the remote offer. Once the listener reports gathering complete,
 * they read getLocalSDP. isInit decides whether init builds a new session; stop and destroy queue
 * a close and reset it so the next init replaces the session.
 */
package com.dalravex.smarthome.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dalravex.assistance.utils.ServiceUtil;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class MediaManager {
    private Handler mMediaHandler = null;
    private PeerSession mPeerSession = null;
    private boolean mIsStop = false;
    private boolean isInit=false;

    /**
     * Sets up WebRTC's Android globals using the renderer GUI's EGL context for video, and binds
     * the handler to the task thread's looper.
     */
    public MediaManager(Context context) {
        PeerConnectionFactory.initializeAndroidGlobals(context, true, false, false, VideoRendererGui.getEGLContext());
        mMediaHandler = new Handler(ServiceUtil.getService().getZytCore().getTaskThread().getLooper());
        mPeerSession = null;
        isInit=false;
    }

    /**
     * Does nothing while a session is active. Otherwise it drops queued tasks and queues a close
     * for any previous session before building a new one, so a queued start or createAnswer, which
     * reads mPeerSession only when it runs, cannot hit the new session.
     */
    public synchronized void init(Activity activity, VideoRenderer.Callbacks remoteRender, boolean isEnableLocalAudio, IPeerSessionListener listener) {
        if (!isInit) {
            if(mMediaHandler != null) {
                mMediaHandler.removeCallbacksAndMessages(null);
                postClose(mPeerSession);
            }
            mPeerSession=new PeerSession( activity,remoteRender,isEnableLocalAudio,listener);
            isInit=true;
        }
    }

    public boolean isInit(){
        return isInit;
    }

    public synchronized void start(final List<PeerConnection.IceServer> iceServers) {
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                mPeerSession.init(iceServers);
            }
        });
    }

    public void createAnswer(final String sdpString) {
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                mPeerSession.createAnswer(sdpString);
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the handler, so it returns an empty string until the
     * queued start has initialised the session.
     */
    public synchronized String getLocalSDP() {
        return mPeerSession.getLocalSDP();
    }

    /**
     * When active, the close is queued behind any pending start or createAnswer tasks; when
     * inactive, pending tasks are dropped first.
     */
    public synchronized void stop() {
        if (!isInit) {
            mMediaHandler.removeCallbacksAndMessages(null);
            postClose(mPeerSession);
        } else {
            postClose(mPeerSession);
            isInit = false;
        }

    }

    public synchronized void destroy() {
        if (mMediaHandler != null) {
            mMediaHandler.removeCallbacksAndMessages(null);
            postClose(mPeerSession);
        }
        isInit = false;
    }

    // Closes the given session on the task thread, even if mPeerSession is replaced first.
    private void postClose(final PeerSession session) {
        if (session != null) {
            mMediaHandler.post(new Runnable() {
                @Override
                public void run() {
                    session.close();
                }
            });
        }
    }
}
