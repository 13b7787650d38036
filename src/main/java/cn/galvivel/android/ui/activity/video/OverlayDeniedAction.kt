/*
 * Overlay permission denial action that reports false to the given callback.
 */
package cn.galvivel.android.ui.activity.video

import com.yanzhenjie.permission.Action

internal class OverlayDeniedAction<T>(private val callBack: (Boolean) -> Unit): Action<Void?>{
    override fun onAction(p0: Void?) {
        callBack(false)
    }

}
