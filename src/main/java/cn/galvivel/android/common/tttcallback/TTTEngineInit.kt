/*
 * Starts an outgoing video call. callUser asks the server for a call request. On success it
 * broadcasts a user-info refresh and hands the result to handCallUser, which requests camera and
 * microphone permissions before opening VideoTalkActivity. The shared callFlag blocks new calls
 * from the start until one of these ends: a failed response, a network error, a denied permission
 * or the activity launch.
 */
package cn.galvivel.android.common.tttcallback

import android.Manifest
import android.content.Context
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.video.VideoTalkActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.showCenterToast
import org.greenrobot.eventbus.EventBus

object TTTEngineInit {
    private var callFlag = false

    /**
     * 呼叫用户
     */
    fun callUser(context: Context, userId: Int, callType: Int) {
        //防止重复呼叫
        if (callFlag) {
            return
        }
        // The Umeng call event is recorded only for calls that pass the callFlag check.
        UmengEvent.eventCallVideo()
        callFlag = true
        Api.getBaseModel().subscribe(context, Api.getApiService().callRequest(userId, callType),
                object : ObserverResponseListener<BaseResponse<CallRequestInfo>>() {
                    override fun onNext(t: BaseResponse<CallRequestInfo>) {
                        if (t.isOk() && t.data != null) {
                            EventBus.getDefault().post(EventUpdateUserInfo(true))
                            handCallUser(context, t.data, callType)
                        } else {
                            // For response code 10130 no toast is shown, but the flag is still
                            // cleared.
                            if (t.code != 10130) {
                                showCenterToast(t.message)
                            }
                            callFlag = false
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        callFlag = false
                    }
                }, true, false)
    }

    fun handCallUser(context: Context, requestInfo: CallRequestInfo, callType: Int) {
        requestAppPermissions(context, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) { granted ->
            if (!granted) {
                callFlag = false
                showCenterToast("请打开相机和语音权限!")
                return@requestAppPermissions
            }
            // The flag is cleared just before the screen is launched, so a new call is allowed
            // again once the permission result arrives.
            callFlag = false
            VideoTalkActivity.actionVideoTalk(context, requestInfo.body, false, callType)
        }
    }
}
