/*
 * Gives video screens a shared helper that sets up the RTC engine singleton for a local camera
 * preview. The engine and the local renderer view are kept in public fields that subclasses can
 * read.
 */
package cn.galvivel.android.ui.activity.video

import android.view.SurfaceView

import cn.galvivel.android.base.BaseActivity

import com.wushuangtech.wstechapi.TTTRtcEngine
import com.wushuangtech.wstechapi.model.VideoCanvas

/**
 * description：视频聊天
 */

abstract class BaseVideoTalkActivity : BaseActivity() {

    var mTTTEngine: TTTRtcEngine? = null
    //本地音视频视图
    var mSurfaceViewMine: SurfaceView? = null
    var mOpenMhSdk = false

    fun initTTTEngine() {
        mTTTEngine = TTTRtcEngine.getInstance()
        mSurfaceViewMine = mTTTEngine?.CreateRendererView(this)
        mTTTEngine?.setVideoProfile(160223, false)
        mTTTEngine?.enableVideo()
        mTTTEngine?.enableLocalVideo(true)
        // Both z-order flags are set to false. The view is created here but not attached to any
        // layout.
        mSurfaceViewMine?.setZOrderOnTop(false)
        mSurfaceViewMine?.setZOrderMediaOverlay(false)
        mTTTEngine?.setupLocalVideo(VideoCanvas(0, 160102, mSurfaceViewMine), requestedOrientation)
        mTTTEngine?.startPreview()
    }


}
