/*
 * Supplies the player with a render view whose measured size follows the aspect ratio of the
 * video. The player passes in the video size and scale type, and each call starts a new layout
 * pass. onMeasure then scales the video to the space offered: portrait videos and the center-crop
 * type fill it, and other videos fit inside.
 */
package cn.galvivel.android.ui.weight.player

import android.content.Context
import android.view.View
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.render.IRenderView
import com.dueeeke.videoplayer.render.RenderViewFactory
import kotlin.math.max
import kotlin.math.min

/**
 * 抖音式列表的画面：竖屏视频铺满（居中裁剪），横屏视频完整显示（居中适应）。
 */
class TikTokRenderViewFactory : RenderViewFactory() {

    override fun createRenderView(context: Context): IRenderView = TikTokRenderView(context)

    companion object {
        @JvmStatic
        fun create() = TikTokRenderViewFactory()
    }
}

/**
 * Sizes itself to the video: a portrait video (taller than wide) or the center-crop scale type
 * fills the parent and is cropped; any other video fits inside the parent.
 */
class TikTokRenderView(context: Context) : View(context), IRenderView {

    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mScaleType = VideoView.SCREEN_SCALE_DEFAULT

    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        mVideoWidth = videoWidth
        mVideoHeight = videoHeight
        requestLayout()
    }

    override fun setScaleType(scaleType: Int) {
        mScaleType = scaleType
        requestLayout()
    }

    override fun getView(): View = this

    override fun release() {
        mVideoWidth = 0
        mVideoHeight = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Before a video size is known, or after release clears it, the view takes the whole
        // offered space.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width == 0 || height == 0) {
            setMeasuredDimension(width, height)
            return
        }
        val scaleX = width.toFloat() / mVideoWidth
        val scaleY = height.toFloat() / mVideoHeight
        val crop = mVideoHeight > mVideoWidth || mScaleType == VideoView.SCREEN_SCALE_CENTER_CROP
        // Example in 1080x1920: a 720x1440 video has scales 1.5 and 1.33, and crop takes 1.5,
        // giving 1080x2160; a 1920x1080 video fits at 0.5625, giving 1080x607.
        val scale = if (crop) max(scaleX, scaleY) else min(scaleX, scaleY)
        setMeasuredDimension((mVideoWidth * scale).toInt(), (mVideoHeight * scale).toInt())
    }
}
