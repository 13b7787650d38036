/*
 * Receives one gift push body and makes two calls with the application instance:
 * showGiftViewInWindow with the whole body, then showGiftAnimationInWindow with the gift's ani
 * value and the argument 2. JobWorker.doAffair runs it on the main thread.
 */
package cn.galvivel.android.ui.service

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.entity.user.GiftPushInfo
import cn.galvivel.android.utils.showGiftAnimationInWindow
import cn.galvivel.android.utils.showGiftViewInWindow
import io.reactivex.functions.Consumer

object GiftPushConsumer : Consumer<GiftPushInfo.BodyBean> {
    @Throws(Exception::class)
    override fun accept(bodyBean: GiftPushInfo.BodyBean) {
        //礼物飘屏
        showGiftViewInWindow(BaseApplication.getInstance(), bodyBean)

        //播放svga
        showGiftAnimationInWindow(
            BaseApplication.getInstance(),
            bodyBean.gift.ani,
            2
        )
    }
}
