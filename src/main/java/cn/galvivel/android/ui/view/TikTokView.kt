/*
 * Overlay for one page of a vertical video list, attached to the player as a control component.
 * The player reports play states to onPlayStateChanged, which switches between the cover image and
 * the pause mark. A tap calls back through the control wrapper given in attach. The cover comes
 * from the children of the item layout, so it can be looked up only after XML inflation.
 */
package cn.galvivel.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.galvivel.android.R
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

/**
 * 抖音式列表每一页上的控制视图：封面 img_video_cover（视频播放前显示，由 item 布局作为子 View
 * 给出）和暂停标记 iv_play。A tap pauses or resumes the video while this page's view is attached
 * to the player.
 */
class TikTokView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IControlComponent {

    private var mThumb: View? = null
    private val mPlayBtn: ImageView
    /**
     * Null until attach runs; taps before that do nothing.
     */
    private var mControlWrapper: ControlWrapper? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tiktok_controller, this, true)
        mPlayBtn = findViewById<ImageView>(R.id.iv_play)!!
        setOnClickListener { mControlWrapper?.togglePlay() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Null when the view is built in code or the layout has no cover; the state handler then
        // changes only the pause mark.
        mThumb = findViewById(R.id.img_video_cover)
        // The cover is added after the pause mark, so the mark is moved back above it.
        mPlayBtn.bringToFront()
    }

    override fun attach(controlWrapper: ControlWrapper?) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean) {
    }

    override fun onPlayStateChanged(playState: Int) {
        // Other states, such as preparing or buffering, leave both views as they are.
        when (playState) {
            VideoView.STATE_IDLE, VideoView.STATE_ERROR -> {
                mThumb?.visibility = View.VISIBLE
                mPlayBtn.visibility = View.GONE
            }
            VideoView.STATE_PLAYING -> {
                mThumb?.visibility = View.GONE
                mPlayBtn.visibility = View.GONE
            }
            VideoView.STATE_PAUSED -> {
                mThumb?.visibility = View.GONE
                mPlayBtn.visibility = View.VISIBLE
            }
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }
}
