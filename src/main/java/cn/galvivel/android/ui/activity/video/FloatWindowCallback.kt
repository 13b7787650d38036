/*
 * Opening the float window first asks for overlay permission and closes the window if refused. A
 * closed result closes the window only when restart is true.
 */
package cn.galvivel.android.ui.activity.video

internal class FloatWindowCallback(private val activity: VideoTalkActivity, private val restart: Boolean): (Boolean) -> Unit {
    override fun invoke(flowWindowOpen: Boolean) {
        if(restart || flowWindowOpen) {
            if(flowWindowOpen) {
                activity.applyOverlayPermission {
                    if(it) activity.openFloat() else activity.closeFloatWindow(false)
                }
            } else activity.closeFloatWindow(false)
        }
    }
}
