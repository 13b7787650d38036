package cn.galvivel.android.ui.weight.player

import android.content.Context
import android.util.AttributeSet
import com.dueeeke.videoplayer.controller.BaseVideoController
import com.dueeeke.videoplayer.controller.IControlComponent

/**
 * 抖音式列表的控制器。It draws nothing itself: the page's TikTokView, added as a private
 * component, shows the cover and the pause icon and toggles playback on tap.
 */
class TikTokController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseVideoController(context, attrs, defStyleAttr) {

    /**
     * The shared player moves from page to page and each move adds that page's TikTokView. Only
     * the newest private component follows the player, so the earlier pages' views are dropped
     * (they keep showing their cover) and a tap on an old page cannot pause the current video.
     */
    override fun addControlComponent(component: IControlComponent, isPrivate: Boolean) {
        if (isPrivate) {
            mControlComponents.filter { it.value && it.key !== component }.keys.toList()
                .forEach { removeControlComponent(it) }
        }
        super.addControlComponent(component, isPrivate)
    }
}
