/*
 * Passes a non-null online-user info, with the application instance, to showOnlineViewInWindow and
 * skips null. JobWorker.doAffair runs it on the main thread.
 */
package cn.galvivel.android.ui.service

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.entity.user.UserOnlineInfo
import cn.galvivel.android.utils.showOnlineViewInWindow
import io.reactivex.functions.Consumer

object UserOnlineConsumer : Consumer<UserOnlineInfo> {
    @Throws(Exception::class)
    override fun accept(info: UserOnlineInfo?) {
        if (info != null) {
            showOnlineViewInWindow(BaseApplication.getInstance(), info)
        }
    }
}
