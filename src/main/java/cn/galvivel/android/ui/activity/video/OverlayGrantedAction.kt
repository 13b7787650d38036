/*
 * Overlay permission grant action that reports true to the given callback.
 */
package cn.galvivel.android.ui.activity.video

import com.yanzhenjie.permission.Action

internal class OverlayGrantedAction<T>(private val callBack: (Boolean) -> Unit): Action<Void?> {
    override fun onAction(p0: Void?) {
        callBack(true)
    }

}
