package cn.galvivel.android.ui.weight.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.VideoView

/**
 * 全屏时保持竖屏的控制器。While the player is full screen the activity is held in portrait; on
 * leaving full screen the orientation it asked for before comes back.
 */
class PortraitWhenFullScreenController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StandardVideoController(context, attrs, defStyleAttr) {

    private var mSavedOrientation: Int? = null

    override fun onPlayerStateChanged(playerState: Int) {
        super.onPlayerStateChanged(playerState)
        val activity = VideoUtils.scanForActivity(context) ?: return
        when (playerState) {
            VideoView.PLAYER_FULL_SCREEN -> {
                if (mSavedOrientation == null) mSavedOrientation = activity.requestedOrientation
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            VideoView.PLAYER_NORMAL -> mSavedOrientation?.let {
                activity.requestedOrientation = it
                mSavedOrientation = null
            }
        }
    }
}
