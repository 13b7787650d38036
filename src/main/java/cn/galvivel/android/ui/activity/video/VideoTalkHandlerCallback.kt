/*
 * Turns audio/video engine events, delivered as Handler messages carrying a JniObjs payload, into
 * actions on the video talk activity. Branches update shared activity state such as
 * mIsPhoneComing, mIsSpeaker, mUserKicked and mUserMute, or call the activity and its engine to
 * join, leave, hang up or redraw. The two phone-call branches work as a pair: the incoming one
 * saves the speaker state and mutes audio, and the idle one restores both. Event codes not listed
 * here are ignored.
 */
package cn.galvivel.android.ui.activity.video

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.galvivel.android.R
import cn.galvivel.android.common.tttcallback.JniObjs
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.SoundPoolUtil
import cn.galvivel.android.utils.showConfirmDialog

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils

internal class VideoTalkHandlerCallback(private val activity: VideoTalkActivity): Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        // Every message must carry a JniObjs in obj; a null or other payload makes this cast
        // throw.
        val objs = msg.obj as JniObjs
        // msg.what 为音视频引擎回调的事件码
        when(msg.what) {
            LocalConstans.CALL_MESSAGE_ACCEPT_CALLIN -> {
                if (!TextUtils.isEmpty(objs.mChannelName) && !TextUtils.isEmpty(objs.mToken)) {
                    // Below 4, the warning shows mScreenRecordTime + 1 minutes, so 1 shows 2.
                    // Heart-type calls never warn. The join still happens either way.
                    if (objs.mScreenRecordTime < 4 && activity.mCallType != LocalConstans.CALL_TYPE_HEART)
                        activity.showMessage("您的余额不足通话${objs.mScreenRecordTime + 1}分钟，请及时充值")
                    activity.mTTTEngine?.joinChannel(objs.mToken, objs.mChannelName, objs.mUid)
                }
            }

            LocalConstans.CALL_BACK_ON_RECONNECT_FAILED -> {
                activity.mTTTEngine?.leaveChannel()
            }
            LocalConstans.CALL_MESSAGE_HANGUP_CALLIN -> activity.handleUpEvent()
            LocalConstans.CALL_BACK_ON_TOKEN_OFFLINE -> {
                // Hangs up only when the event is for this user's own id.
                if (UserDao.isUserSelf(objs.mUid.toInt())) {
                    activity.handUpVideo()
                }
            }
            //接电话
            LocalConstans.CALL_BACK_ON_PHONE_LISTENER_COME -> {
                SoundPoolUtil.cancel()
                SoundPoolUtil.release()

                activity.mIsPhoneComing = true
                // The speaker state is saved first so the idle branch turns the speaker back on
                // only if it was on.
                activity.mIsSpeaker = activity.mTTTEngine?.isSpeakerphoneEnabled() == true
                if (activity.mIsSpeaker) {
                    activity.mTTTEngine?.setEnableSpeakerphone(false)
                }

                activity.mTTTEngine?.muteLocalAudioStream(true)
                activity.mTTTEngine?.muteAllRemoteAudioStreams(true)
            }

            LocalConstans.CALL_BACK_ON_PHONE_LISTENER_IDLE -> {
                // Audio is restored only after an incoming-call event set the flag. Clearing the
                // flag makes a repeated idle event do nothing.
                if (activity.mIsPhoneComing) {
                    if (activity.mIsSpeaker) {
                        activity.mTTTEngine?.setEnableSpeakerphone(true)
                    }
                    activity.mTTTEngine?.muteLocalAudioStream(false)
                    activity.mTTTEngine?.muteAllRemoteAudioStreams(false)
                    activity.mIsPhoneComing = false
                }
            }

            LocalConstans.CALL_BACK_ON_USER_TOKEN -> {
                activity.refreshVideoToken()
            }

            //被踢
            LocalConstans.CALL_BACK_ON_USER_KICK -> {
                activity.mUserKicked = true
                activity.mVideoTalkComplete = true
                activity.mCountDownDisposable?.dispose()
                activity.mTimeDisposable?.dispose()
                // With the float window showing, a message is shown and the window closes at once.
                // Otherwise the room is left only after the user confirms the dialog, which first
                // clears mUserKicked.
                if(activity.mFloatWindow != null && activity.mFloatWindow!!.isShown) {
                    activity.showMessage("尊敬的用户,您的通话存在违规操作!")
                    activity.closeFloatWindow(true)
                } else showConfirmDialog(activity, "尊敬的用户\n" + "您的通话存在违规操作!") {
                    activity.mUserKicked = false
                    activity.exitRoom()
                }
            }

            LocalConstans.CALL_BACK_ON_ERROR ->  {
                // Other error types are ignored.
                if (objs.mErrorType == 110) {
                    PermissionUtils.permission(PermissionConstants.CAMERA).request()
                }
            }

            //创建视频通话页的远程view

            LocalConstans.CALL_BACK_ON_USER_JOIN ->  {
                activity.showVideoView()
                activity.createRemoteVideo()
            }

            LocalConstans.CALL_BACK_ON_USER_OFFLINE ->  {
                activity.mTTTEngine?.leaveChannel()
            }

            // 对方是否有视频UI
            LocalConstans.CALL_BACK_ON_USER_MUTE_VIDEO ->  {
                // Events for this user's own id are skipped; only the other party's state sets
                // mUserMute.
                if (!UserDao.isUserSelf(objs.mUid.toInt())) {
                    activity.mUserMute = objs.mIsEnableVideo
                    // The icon shows only when UserDao.isGirl() is true and the other side's
                    // mIsEnableVideo is false; otherwise it is hidden.
                    if (UserDao.isGirl() && !activity.mUserMute) {
                        activity.showMessage("对方设置了“不让她看我”")
                        activity.findViewById<ImageView>(R.id.iv_disable_video).visibility =
                            View.VISIBLE
                    } else {
                        activity.findViewById<ImageView>(R.id.iv_disable_video).visibility =
                            View.GONE
                    }
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage for this message.
        return false
    }

}
