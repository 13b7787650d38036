/*
 * Plays one video on a loop, showing a thumbnail layer until playback begins. The launcher passes
 * a URL and an optional thumbnail; initView builds a StandardVideoController with a PrepareView
 * carrying the thumbnail, configures the player and starts it, and the lifecycle methods pause,
 * resume and release that same player.
 */
package cn.galvivel.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.utils.ImageLoaderUtil
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.PrepareView
/**
 * Star-projected alias so findViewById can name the generic player class without a type argument.
 */
private typealias VideoView = com.dueeeke.videoplayer.player.VideoView<*>

/**
 *  Description:视频预览
 */
class VideoPreviewActivity : BaseActivity() {
    override fun getTranslucentStatus() = true

    override fun getDarkMode() = false
    override fun getLayoutId() = R.layout.activity_video_preview
    override fun getPageName() = "视频播放详情页"
    override fun initView() {
        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        val videoThumb = intent.getStringExtra(EXTRA_VIDEO_THUMB)
        val controller: StandardVideoController =
            StandardVideoController(this)
        //不根据屏幕方向自动进入/退出全屏
        controller.setEnableOrientation(false)
        val prepareView: PrepareView =
            PrepareView(this)
        val thumb: ImageView =
            prepareView.findViewById(R.id.start_play)
        thumb.setBackgroundResource(0)
        val imageView: ImageView =
            prepareView.findViewById(R.id.thumb)
        // A null thumb is passed on as an empty string together with the placeholder resource.
        ImageLoaderUtil.loadImgWithPlaceholder(
            this,
            imageView,
            videoThumb ?: "",
            R.mipmap.img_video_thumb
        )
        // The prepare view is the controller component shown over the player before it plays,
        // which is how the thumbnail appears.
        controller.addControlComponent(prepareView)
        findViewById<VideoView>(R.id.video_view)?.isLooping = true
        findViewById<VideoView>(R.id.video_view)?.setVideoController(controller)
        //设置视频的显示模式
        findViewById<VideoView>(R.id.video_view)?.screenScaleType =
            VideoView.SCREEN_SCALE_CENTER_CROP
        // Playback starts right away, after the controller, looping and scale type are set.
        findViewById<VideoView>(R.id.video_view).setUrl(videoPath)
        findViewById<VideoView>(R.id.video_view).start()
        findViewById<ImageView>(R.id.iv_video_back).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here and resuming in onResume keeps playback tied to the page being in front;
        // onDestroy releases the player before the activity is torn down.
        findViewById<VideoView>(R.id.video_view)?.pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.video_view)?.resume()
    }

    override fun onDestroy() {
        findViewById<VideoView>(R.id.video_view)?.release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_VIDEO_PATH = "extra_video_path"
        private const val EXTRA_VIDEO_THUMB = "extra_video_thumb"

        /**
         * 视频预览页
         */
        fun actionVideoPreview(activity: Activity, url: String, thumb: String? = null) {
            val intent = Intent(activity, VideoPreviewActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_PATH, url)
            intent.putExtra(EXTRA_VIDEO_THUMB, thumb)
            activity.startActivity(intent)
        }
    }
}
