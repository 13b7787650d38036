// Stand-in for the TTT RTC SDK's TTTRtcEngineEventHandler (com.wushuangtech, local AAR, not served): plain
// stand-in. The callbacks the app overrides, plus join/leave, which the engine stand-in reports; all no-ops.
package com.wushuangtech.wstechapi;

import com.wushuangtech.bean.TTTVideoFrame;

public class TTTRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onError(int errorType) {
    }

    public void onUserKicked(long uid, int reason) {
    }

    public void onUserJoined(long uid, int identity, int elapsed) {
    }

    public void onUserOffline(long uid, int reason) {
    }

    public void onReconnectServerFailed() {
    }

    public void onUserEnableVideo(long uid, boolean enabled) {
    }

    public void onTokenPrivilegeWillExpire() {
    }

    public void onLocalVideoFrameCaptured(TTTVideoFrame videoFrame) {
    }

    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
    }
}
