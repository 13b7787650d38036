/*
 * Shows one album video in a looping player whose prepare layer carries a thumbnail and a custom
 * play button. getInstance stores the thumbnail and video addresses in the arguments. init then
 * reads the address, and initVideoView builds the controller, attaches the prepare view and hands
 * the address to gallery_video_view. The player is released whenever the page is hidden, paused or
 * destroyed, so playback stops once the page leaves the screen.
 */
package cn.galvivel.android.ui.fragment.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.utils.ImageLoaderUtil

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.PrepareView

import kotlinx.android.synthetic.main.fragment_video_gallery.*

/**
 * 相册页 - 视频相册
 *
 */
class VideoGalleryFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_video_gallery

    // Set in init from the arguments, where a missing address becomes an empty string rather than
    // null.
    private lateinit var mPlayUrl: String

    /**
     * 初始化View
     */
    override fun init() {
        mPlayUrl = arguments?.getString(EXTRA_GALLERY_URL) ?: ""
        initVideoView()
    }

    private fun initVideoView() {
        // A null or empty thumbnail address falls back to the default anchor image, and no image
        // load is started.
        val thumbUrl = arguments?.getString(EXTRA_GALLERY_THUMB)

        val controller = StandardVideoController(mActivity)
        // Turns off orientation switching on the controller.
        controller.setEnableOrientation(false)
        val view = PrepareView(mActivity)
        view.findViewById<ImageView>(R.id.start_play).setImageResource(R.mipmap.img_video_play) // 修改播放按钮
        // Resource id 0 clears the button's background, so only the image set above remains.
        view.findViewById<ImageView>(R.id.start_play).setBackgroundResource(0)
        val thumb = view.findViewById<ImageView>(R.id.thumb)
        if (!TextUtils.isEmpty(thumbUrl)) {
            ImageLoaderUtil.loadImgWithPlaceholder(mActivity, thumb, thumbUrl ?: "", R.mipmap.img_anchor_default)
        } else {
            thumb.setImageResource(R.mipmap.img_anchor_default)
        }
        controller.addControlComponent(view) // 准备播放界面
        gallery_video_view?.setLooping(true)
        gallery_video_view?.setVideoController(controller) // 设置控制器
        gallery_video_view?.setScreenScaleType(5)
        gallery_video_view.setUrl(mPlayUrl) // 设置视频地址
        // Runs after setUrl so that tapping the prepare view starts playback of the address just
        // set.
        view.setClickStart() // 点击开始播放
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the hidden case is handled here; when the page becomes visible again, playback
        // waits for the prepare view's click.
        if (!isVisibleToUser) {
            gallery_video_view?.release()
        }
    }

    override fun onPause() {
        gallery_video_view?.release()
        super.onPause()
    }

    override fun onDestroy() {
        gallery_video_view?.release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_GALLERY_URL = "extra_gallery_url"
        private const val EXTRA_GALLERY_THUMB = "extra_gallery_thumb"

        /**
         * @param galleryUrl 视频地址
         */
        fun getInstance(galleryThumb: String?, galleryUrl: String?): VideoGalleryFragment {
            val galleryVideoFragment = VideoGalleryFragment()
            val bundle = Bundle()
            // The strings are stored as Serializable values, and getString in init reads them back
            // as strings; a null argument is read back as null.
            bundle.putSerializable(EXTRA_GALLERY_THUMB, galleryThumb)
            bundle.putSerializable(EXTRA_GALLERY_URL, galleryUrl)
            galleryVideoFragment.arguments = bundle
            return galleryVideoFragment
        }
    }
}
