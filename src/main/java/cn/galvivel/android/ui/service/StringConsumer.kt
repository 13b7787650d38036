/*
 * Passes the string, with the application instance and argument 1, to showGiftAnimationInWindow. A
 * null string throws at !!.
 */
package cn.galvivel.android.ui.service

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.utils.showGiftAnimationInWindow
import io.reactivex.functions.Consumer

object StringConsumer : Consumer<String> {
    @Throws(Exception::class)
    override fun accept(info: String?) {
        showGiftAnimationInWindow(
            BaseApplication.getInstance(),
            info!!,
            1
        )
    }
}
