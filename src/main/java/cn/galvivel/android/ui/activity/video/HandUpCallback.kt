/*
 * Response listener for the hang-up request that discards both the reply and any error, so nothing
 * waits on it.
 */
package cn.galvivel.android.ui.activity.video

import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

internal class HandUpCallback() : ObserverResponseListener<BaseResponse<Any>>(){
    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
    }

    override fun onNext(t: BaseResponse<Any>) {
    }
}
