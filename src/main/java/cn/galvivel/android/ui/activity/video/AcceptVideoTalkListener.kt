/*
 * Handles the server's reply to accepting a video call. A reply with an OK status and a token
 * stores the token on the activity and joins the engine channel under the given channel id and the
 * signed-in user's id. Any other reply, or an error, re-enables the answer button and shows a
 * message so the user can try again.
 */
package cn.galvivel.android.ui.activity.video

import android.text.TextUtils
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.CallAcceptInfo
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

class AcceptVideoTalkListener(private val channelId: Int, private val activity: VideoTalkActivity): ObserverResponseListener<BaseResponse<CallAcceptInfo>>() {
    override fun onNext(t: BaseResponse<CallAcceptInfo>?) {
        // An OK reply without a token goes to the failure branch.
        if(t?.isOk() == true && !TextUtils.isEmpty(t.data?.token)) {
            if(activity.mCallType != LocalConstans.CALL_TYPE_HEART) {
                // A missing next_refresh_token defaults to 100, so no warning appears. A value of
                // 2 warns of 3 minutes.
                if((t.data?.next_refresh_token ?: 100) < 4) activity.showMessage("您的余额不足通话${(t.data?.next_refresh_token ?: 0) + 1}分钟，请及时充值")
            }
            //token不为空 证明接听成功
            activity.mVideoTalkToken = t.data.token
            activity.mTTTEngine?.joinChannel(activity.mVideoTalkToken, channelId.toString(),
                UserDao.userId.toLong()
            )
        } else {
            activity.findViewById<TextView>(R.id.tv_answer).isEnabled = true
            activity.showMessage(t?.message)
        }
    }

    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
        activity.findViewById<TextView>(R.id.tv_answer).isEnabled = true
        activity.showMessage("视频接听失败,请重试")
    }
}
