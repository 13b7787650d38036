/*
 * Passes a non-null VIP update, with the application instance, to showVipChangedInWindow and skips
 * null. JobWorker.doAffair runs it on the main thread.
 */
package cn.galvivel.android.ui.service

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.entity.user.VipUpdateInfo
import cn.galvivel.android.utils.showVipChangedInWindow
import io.reactivex.functions.Consumer

object VipUpdateConsumer : Consumer<VipUpdateInfo> {
    @Throws(Exception::class)
    override fun accept(info: VipUpdateInfo?) {
        if (info != null) {
            showVipChangedInWindow(BaseApplication.getInstance(), info)
        }
    }
}
