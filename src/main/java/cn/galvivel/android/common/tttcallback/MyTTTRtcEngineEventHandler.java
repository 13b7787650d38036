/*
 * Turns engine callbacks into broadcasts: each handled event is packed into a new JniObjs with its
 * LocalConstans code in mJniType plus the fields that event supplies, and is sent through
 * sendMessage with action TAG and the record under extra MSG_TAG. A receiver registered for TAG
 * then dispatches on mJniType, and PhoneListener uses the same action and key. Most events are
 * also logged first. Locally captured video frames are the one exception: they go straight to the
 * beauty renderer instead of a broadcast.
 */
package cn.galvivel.android.common.tttcallback;

import android.content.Context;
import android.content.Intent;

import cn.galvivel.android.ui.beauty.LocalConfig;
import cn.galvivel.android.utils.EXTKt;

import com.wushuangtech.bean.TTTVideoFrame;
import com.wushuangtech.wstechapi.TTTRtcEngineEventHandler;

public class MyTTTRtcEngineEventHandler extends TTTRtcEngineEventHandler {

    public final static String TAG = "MyTTTRtcEngineEventHandler_VideoChat";
    public final static String MSG_TAG = "MyTTTRtcEngineEventHandlerMSG_VideoChat";

    /**
     * Used only to send the broadcasts, and the handler holds this reference for as long as it
     * lives.
     */
    private Context mContext;

    public MyTTTRtcEngineEventHandler(Context context) {
        mContext = context;
    }


    /**
     * SDK运行时错误通知事件
     */
    @Override
    public void onError(int errorType) {
        EXTKt.loge("onError errorType=" + errorType);
        JniObjs mJniObj = new JniObjs();
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_ERROR;
        // Engine errors carry their code in mErrorType, whereas kicks with an unknown reason use
        // the same CALL_BACK_ON_ERROR type but put the code in mReason.
        mJniObj.mErrorType = errorType;
        sendMessage(mJniObj);
    }

    /**
     * 当用户被踢出频道调用。
     *
     * @param uid 用户ID
     * @param Reason 用户被踢出的原因。
     */
    @Override
    public void onUserKicked(long uid, int Reason) {
        EXTKt.loge("onUserKicked UID=" + uid + "reason=" + Reason);
        JniObjs mJniObj = new JniObjs();
        mJniObj.mReason = Reason;
        mJniObj.mUid = uid;
        // Reason picks the event type: 101 becomes CALL_BACK_ON_USER_KICK (30) and 109 becomes
        // CALL_BACK_ON_TOKEN_OFFLINE (33). Any other value, say 102, falls back to
        // CALL_BACK_ON_ERROR (10) with 102 left in mReason.
        if (Reason == 101) {
            mJniObj.mJniType = LocalConstans.CALL_BACK_ON_USER_KICK;
        } else if (Reason == 109) {
            mJniObj.mJniType = LocalConstans.CALL_BACK_ON_TOKEN_OFFLINE;
        } else {
            mJniObj.mJniType = LocalConstans.CALL_BACK_ON_ERROR;
        }
        sendMessage(mJniObj);
    }

    /**
     * 有新用户加入频道的事件通知
     *
     * @param uid 新加入频道用户的用户 ID
     */
    @Override
    public void onUserJoined(long uid, int identity, int elapsed) {
        EXTKt.loge("onUserJoined nUserId=" + uid);
        JniObjs mJniObj = new JniObjs();
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_USER_JOIN;
        mJniObj.mUid = uid;
        mJniObj.mIdentity = identity;
        sendMessage(mJniObj);
    }

    /**
     * 某个用户离开频道事件通知
     *
     * @param uid 用户ID
     * @param aoErrCode 用户离开的原因
     */
    @Override
    public void onUserOffline(long uid, int aoErrCode) {
        EXTKt.loge("onUserOffline nUserId=" + uid + "理由=" + aoErrCode);
        JniObjs mJniObj = new JniObjs();
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_USER_OFFLINE;
        mJniObj.mUid = uid;
        mJniObj.mReason = aoErrCode;
        sendMessage(mJniObj);
    }

    /**
     * 重连服务器失败
     */
    @Override
    public void onReconnectServerFailed() {
        EXTKt.loge("onReconnectServerFailed");
        JniObjs mJniObj = new JniObjs();
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_RECONNECT_FAILED;
        sendMessage(mJniObj);
    }

    /**
     * 远端用户启用/关闭视频
     *
     * @param remoteUserId 远端用户ID
     * @param enabled 视频是否可用
     */
    @Override
    public void onUserEnableVideo(long remoteUserId, boolean enabled) {
        super.onUserEnableVideo(remoteUserId, enabled);
        EXTKt.loge("onUserEnableVideo=uid=" + remoteUserId + "是否可用=" + enabled);
        JniObjs mJniObj = new JniObjs();
        // Enabling and disabling both use this one code, and receivers read mIsEnableVideo to tell
        // which.
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_USER_MUTE_VIDEO;
        mJniObj.mUid = remoteUserId;
        mJniObj.mIsEnableVideo = enabled;
        sendMessage(mJniObj);
    }

    /**
     * Token 即将过期
     */
    @Override
    public void onTokenPrivilegeWillExpire() {
        JniObjs mJniObj = new JniObjs();
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_USER_TOKEN;
        sendMessage(mJniObj);
    }

    /**
     * 本地采集到视频帧时回调，交给美颜处理。
     *
     * @param videoFrame 采集到的视频帧
     */
    @Override
    public void onLocalVideoFrameCaptured(TTTVideoFrame videoFrame) {
        // Runs for every captured frame. When no beauty manager is set nothing is done; otherwise
        // the frame's texture id, stride and height are handed to its render call.
        if (LocalConfig.mMHBeautyManager != null) {
             LocalConfig.mMHBeautyManager.render(videoFrame.textureID, videoFrame.stride, videoFrame.height);
        }
    }

    /**
     * 已成功地收到和解码第一帧远程视频数据时触发此回调。
     * @param nUid 对端用户ID
     * @param width 视频宽度
     * @param height 视频高度
     * @param elapsed 从加入对等方到第一帧解码的延迟（毫秒）
     */
    @Override
    public void onFirstRemoteVideoFrame(long nUid, int width, int height, int elapsed) {
        JniObjs mJniObj = new JniObjs();
        // Only the uid is forwarded; width, height and elapsed are dropped.
        mJniObj.mJniType = LocalConstans.CALL_BACK_ON_FIRST_FRAME_DECODED;
        mJniObj.mUid = nUid;
        sendMessage(mJniObj);
    }


    private void sendMessage(JniObjs mJniObj) {
        Intent intent = new Intent();
        intent.setAction(TAG);
        intent.putExtra(MSG_TAG, mJniObj);
        // Setting the extras class loader to JniObjs' own lets the receiving side unmarshal the
        // record from the extras.
        intent.setExtrasClassLoader(JniObjs.class.getClassLoader());
        mContext.sendBroadcast(intent);
    }



}
