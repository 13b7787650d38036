/*
 * Shows an incoming video call screen for the user passed in the launch intent, with a local
 * camera preview, a ringing tone, the caller's name, ID and avatar, and a 60-tick countdown.
 * Tapping hang-up or letting the countdown finish both go through exitRoom, which sends a cancel
 * IM message, calls the hang-up API and finishes the screen. Tapping answer opens a
 * NobleChargePopup. onDestroy stops the tone, leaves the channel and disposes the countdown.
 */
package cn.galvivel.android.ui.activity.video

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.GuideRecallInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.popup.NobleChargePopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.SoundPoolUtil
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.sendImCustomMessage
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.wushuangtech.wstechapi.TTTRtcEngine
import com.wushuangtech.wstechapi.model.VideoCanvas

import io.reactivex.disposables.Disposable

/**
 * description：视频回拨
 */
class GuideReCallVideoActivity : BaseActivity() {

    private lateinit var mUserInfo: GuideRecallInfo
    private var mTTTEngine: TTTRtcEngine? = null
    private var mDisposable: Disposable? = null

    companion object {

        private const val EXTRA_USER_INFO = "extra_user_info"
        fun actionRecallGuideVideo(activity: Context, data: GuideRecallInfo) {
            val intent = Intent(activity, GuideReCallVideoActivity::class.java)
            intent.putExtra(EXTRA_USER_INFO, data)
            // The caller passes a plain Context, and starting an activity from a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_recall_guide_video

    override fun getPageName(): String = "视频回拨页"

    /**
     * initData must run before any exitRoom call, because it sets the lateinit mUserInfo that
     * exitRoom and callGuideHangUp read. The listeners below are registered after it for that
     * reason.
     */
    override fun initView() {
        mTTTEngine = TTTRtcEngine.getInstance()
        mTTTEngine?.enableVideo()
        val mSurfaceViewMine = mTTTEngine?.CreateRendererView(this)
        mTTTEngine?.setupLocalVideo(VideoCanvas(0, 160102, mSurfaceViewMine), requestedOrientation)
        // Unlike initTTTEngine in BaseVideoTalkActivity, this screen builds its own renderer and
        // attaches it to the surface_view_mine container.
        findViewById<FrameLayout>(R.id.surface_view_mine).addView(mSurfaceViewMine)
        mTTTEngine?.startPreview()
        mTTTEngine?.setDefaultAudioRouteToSpeakerphone(false)
        SoundPoolUtil.play(R.raw.call_tone, true)

        initData()

        //挂断
        findViewById<TextView>(R.id.tv_hang_up).setOnClickListener {
            exitRoom(3)
        }

        //接听
        findViewById<TextView>(R.id.tv_answer).setOnClickListener {
            XPopup.Builder(this)
                    .enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(NobleChargePopup(0, "立即成为VIP\n开启与女神的亲密之旅", this){ })
                    .show()
        }

    }

    private fun initData() {
        // A missing extra makes this assignment throw, because the lateinit property is non-null.
        // Launchers should therefore go through actionRecallGuideVideo.
        mUserInfo = intent.getParcelableExtra(EXTRA_USER_INFO)
        findViewById<TextView>(R.id.tv_call_title).text = "${mUserInfo.nick_name}想邀请你视频聊天"

        findViewById<TextView>(R.id.tv_nickname).text = mUserInfo.nick_name
        findViewById<TextView>(R.id.tv_userid).text = "ID:${mUserInfo.user_id}"
        ImageLoaderUtil.loadCircleImgWithPlaceholder(this, findViewById(R.id.iv_user_avatar), mUserInfo.avatar, R.mipmap.img_girl_avatar)

        //倒计时挂断
        mDisposable = countDown(60, true, {
            // Each tick writes the value it receives with an "s" suffix into the auto hang-up
            // label.
            findViewById<TextView>(R.id.tv_hang_up_title).text = "${it}s后未接将会自动挂断"
        }, {
            exitRoom(3)
        })
    }

    /**
     * 取消视频，发送IM，并调用挂断接口
     */
    private fun exitRoom(action: Int) {

        mUserInfo.apply {
            //发送IM
            sendImCustomMessage(user_id, nick_name, "已取消", "101")
        }


        // The hang-up request is not awaited: finish runs right away, whatever the response turns
        // out to be.
        callGuideHangUp(action)
        finish()
    }

    /**
     * 视频挂断
     */
    private fun callGuideHangUp(action: Int) {

        Api.getBaseModel().subscribe(this, Api.getApiService().callGuideHangUp(mUserInfo.user_id, action)
                , object : ObserverResponseListener<BaseResponse<Any>>() {

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

            override fun onNext(t: BaseResponse<Any>?) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mTTTEngine?.leaveChannel()
        mTTTEngine = null
        // Disposing the countdown stops its completion from calling exitRoom after the screen is
        // gone.
        mDisposable?.dispose()
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }
}
