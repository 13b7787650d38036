// Stand-in for the TTT RTC SDK's TTTRtcEngine (com.wushuangtech, local AAR, not served): plain stand-in
// (no media, no network) with only the members this app calls. A singleton made by create(); it keeps the
// channel, video, mute and speaker state, and reports joining and leaving to the event handler. There is no media
// server: the users of other devices in a channel are told to it (remoteJoin / remoteLeave), and it reports them
// as the SDK would (onUserJoined on either order of joining, onUserOffline).
package com.wushuangtech.wstechapi;

import android.content.Context;
import android.view.SurfaceView;

import com.wushuangtech.wstechapi.model.VideoCanvas;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TTTRtcEngine {

    private static TTTRtcEngine sInstance;
    /** channel -> users of other devices in it */
    private static final Map<String, Set<Long>> sRemoteUsers = new HashMap<>();

    private final Context mContext;
    private final String mAppId;
    private final TTTRtcEngineEventHandler mHandler;

    private int mVideoProfile;
    private boolean mSwapWidthAndHeight;
    private boolean mVideoEnabled;
    private boolean mLocalVideoEnabled = true;
    private boolean mPreviewing;
    private VideoCanvas mLocalCanvas;
    private final Map<Long, VideoCanvas> mRemoteCanvases = new HashMap<>();
    private String mToken;
    private String mChannel;
    private long mUid;
    private boolean mLocalAudioMuted;
    private boolean mRemoteAudioMuted;
    private boolean mRemoteVideoMuted;
    private boolean mSpeakerphone;
    private boolean mDefaultSpeakerphone;

    private TTTRtcEngine(Context context, String appId, TTTRtcEngineEventHandler handler) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
        mHandler = handler;
    }

    /** Creates the engine, which getInstance() then returns (a later call replaces it). */
    public static synchronized TTTRtcEngine create(Context context, String appId, TTTRtcEngineEventHandler handler) {
        sInstance = new TTTRtcEngine(context, appId, handler);
        sRemoteUsers.clear();
        return sInstance;
    }

    /** The engine made by create(), or null before it. */
    public static synchronized TTTRtcEngine getInstance() {
        return sInstance;
    }

    public SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        mVideoProfile = profile;
        mSwapWidthAndHeight = swapWidthAndHeight;
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        mLocalVideoEnabled = enabled;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas, int activityOrientation) {
        mLocalCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        mRemoteCanvases.put(canvas.getUid(), canvas);
        return 0;
    }

    public int startPreview() {
        mPreviewing = true;
        return 0;
    }

    /** Joins at once (there is no media server) and reports success to the handler. */
    public int joinChannel(String token, String channelName, long uid) {
        mToken = token;
        mChannel = channelName;
        mUid = uid;
        if (mHandler != null) {
            mHandler.onJoinChannelSuccess(channelName, uid, 0);
            Set<Long> there = sRemoteUsers.get(channelName);
            if (there != null) {
                for (long other : there.toArray(new Long[0])) mHandler.onUserJoined(other, 2, 0);
            }
        }
        return 0;
    }

    /** Leaves the channel if in one, and reports it to the handler. */
    public int leaveChannel() {
        if (mChannel == null) return 0;
        synchronized (TTTRtcEngine.class) {
            sRemoteUsers.remove(mChannel); // the call's room ends with it; a later call may reuse the name
        }
        mChannel = null;
        mToken = null;
        mRemoteCanvases.clear();
        if (mHandler != null) mHandler.onLeaveChannel();
        return 0;
    }

    /** A user of another device joins the channel (what the media server would report). */
    public static synchronized void remoteJoin(String channelName, long uid) {
        Set<Long> there = sRemoteUsers.get(channelName);
        if (there == null) sRemoteUsers.put(channelName, there = new LinkedHashSet<>());
        if (there.add(uid) && sInstance != null && channelName.equals(sInstance.mChannel) && sInstance.mHandler != null) {
            sInstance.mHandler.onUserJoined(uid, 2, 0);
        }
    }

    /** A user of another device leaves the channel (reason 0: left by itself). */
    public static synchronized void remoteLeave(String channelName, long uid) {
        Set<Long> there = sRemoteUsers.get(channelName);
        if (there != null && there.remove(uid) && sInstance != null && channelName.equals(sInstance.mChannel)
                && sInstance.mHandler != null) {
            sInstance.mHandler.onUserOffline(uid, 0);
        }
    }

    /** The media server says the channel token is about to expire. */
    public static synchronized void tokenWillExpire() {
        if (sInstance != null && sInstance.mChannel != null && sInstance.mHandler != null) {
            sInstance.mHandler.onTokenPrivilegeWillExpire();
        }
    }

    public String getToken() {
        return mToken;
    }

    public int renewToken(String token) {
        mToken = token;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        mRemoteAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        mRemoteVideoMuted = muted;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public int setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        mDefaultSpeakerphone = defaultToSpeaker;
        mSpeakerphone = defaultToSpeaker;
        return 0;
    }

    public String getChannelName() {
        return mChannel;
    }

    public long getUid() {
        return mUid;
    }

    public boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public boolean isLocalVideoEnabled() {
        return mLocalVideoEnabled;
    }

    public boolean isAllRemoteVideoMuted() {
        return mRemoteVideoMuted;
    }

    public boolean isAllRemoteAudioMuted() {
        return mRemoteAudioMuted;
    }
}
