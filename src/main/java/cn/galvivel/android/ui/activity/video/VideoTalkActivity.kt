/*
 * Runs one video call from ringing to hang-up, for both the calling side and the called side.
 * initView reads the intent extras, registers receivers, sets up the engine, phone-state listener
 * and beauty views, then initController starts the ringtone and a 60-second auto-hang-up
 * countdown. Engine events arrive as local broadcasts and are passed as Messages to mHandler. Once
 * connected, showVideoView switches the UI and starts a heartbeat poll and a talk timer. Every end
 * path goes through exitRoom and handleUpEvent, where the flags mShowRecharge, mShowScoreFlag and
 * mUserKicked decide between a score popup and finishing. The floating window moves both renderers
 * out of the page and back again.
 */
package cn.galvivel.android.ui.activity.video

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.CallAcceptInfo
import cn.galvivel.android.common.tttcallback.CallBodyBean
import cn.galvivel.android.common.tttcallback.JniObjs
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.MyTTTRtcEngineEventHandler
import cn.galvivel.android.common.tttcallback.PhoneListener
import cn.galvivel.android.entity.event.EventRechargeShow
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.beauty.BaseMhActivity
import cn.galvivel.android.ui.popup.CallScorePopup
import cn.galvivel.android.ui.view.FloatView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.SoundPoolUtil
import cn.galvivel.android.utils.SystemHelper
import cn.galvivel.android.utils.TimeUtil
import cn.galvivel.android.utils.WindowPermissionCheck
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.countDownRequest
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.sendImCustomMessage
import cn.galvivel.android.utils.showFloatPermissionPopup
import cn.galvivel.android.utils.showGiftPopup
import cn.galvivel.android.utils.showVipRechargePopup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.wushuangtech.wstechapi.model.VideoCanvas
import com.yanzhenjie.permission.AndPermission

import io.reactivex.disposables.Disposable

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_video_talk.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import razerdp.basepopup.BasePopupWindow

/**
 * 视频通话页
 */
class VideoTalkActivity : BaseMhActivity(), View.OnClickListener {

    /**
     * 通话类型，3为体验通话
     */
    private val EXTRA_CALL_TYPE = "extra_call_type"
    /**
     * Call payload from the intent; initController reads the peer id, channel id, nickname, avatar
     * and per-minute price from it.
     */
    private var mRequestInfo: CallBodyBean? = null
    private val EXTRA_REQUEST_DATA = "extra_request_data"
    /**
     * True on the called side: shows the answer bar, vibrates and sends the callback request;
     * false on the calling side, which polls the retry request instead.
     */
    private var mRequestFlag = false
    private val EXTRA_REQUEST_FLAG = "extra_request_flag"
    /**
     * Tracks which container is full screen; it flips on each tap on fl_surface_view_other so the
     * next tap swaps the containers back.
     */
    private var mSwitchSurface = false
    private var mSurfaceViewOther: SurfaceView? = null
    /**
     * Set only in showVideoView. It chooses the hang-up IM text, the score popup over a plain
     * finish, and whether a Home press opens the floating window.
     */
    private var mVideoTalking = false
    private var mNickName: String? = null
    /**
     * Peer id, filled in initController. If the payload has no user it stays null, and every
     * mUserId?.let block (retry polling, IM, gift, remote view) is skipped.
     */
    private var mUserId: Int? = 0
    private var mChannelId: Int? = 0
    private var mTelephonyManager: TelephonyManager? = null
    private lateinit var mPhoneListener: PhoneListener
    private var mTalkHeartBeatDisposable: Disposable? = null
    /**
     * Formatted elapsed talk time, sent as "通话时长…" in the hang-up IM.
     */
    private var mTalkTimeFormat: String = ""
    /**
     * Keeps the hang-up IM to one send even when exitRoom runs more than once.
     */
    private var mSendImFlag = false
    private var mCountDownRequest: Disposable? = null
    /**
     * The 60-second ringing countdown; showVideoView, exitRoom, handleUpEvent and onDestroy
     * dispose it.
     */
    internal var mCountDownDisposable: Disposable? = null
    internal var mVideoTalkToken: String? = null
    private var mHandler: Handler = Handler(VideoTalkHandlerCallback(this))
    /**
     * Read from the intent. CALL_TYPE_HEART selects the 60-second free-trial timer, skips the
     * low-balance warning and shows the VIP recharge popup on code 90011.
     */
    internal var mCallType = LocalConstans.CALL_TYPE_VIDEO
    internal var mTimeDisposable: Disposable? = null
    /**
     * Talk length in seconds. It goes to the hang-up request and the score popup; for trial calls
     * it is 60 minus the remaining seconds.
     */
    private var mDuration: Long = 0
    /**
     * Set by every end path; the talk timers stop updating once it is true.
     */
    internal var mVideoTalkComplete = false
    internal var mIsSpeaker = false
    /**
     * Read here only in handleUpEvent, where true stops both the score popup and the finish.
     */
    internal var mUserKicked = false
    private lateinit var mHomeBroadcast: HomeBroadcastReceiver
    private lateinit var mLocalBroadcast: MyLocalBroadcastReceiver
    internal var mFloatWindow: FloatView? = null
    private var mFloatPopupView: BasePopupWindow? = null
    /**
     * Girls: true means the remote video is muted. Others: true means the local video is switched
     * off. The starting value comes from UserDao in initData.
     */
    private var mIsLookTa = false
    /**
     * When false, a girl user cannot toggle the look setting and gets a notice instead.
     */
    internal var mUserMute = true
    /**
     * True while a recharge popup is up, or after the balance-end codes in refreshVideoToken; it
     * keeps handleUpEvent from finishing the page under the popup.
     */
    private var mShowRecharge = false
    internal var mIsPhoneComing = false
    /**
     * Set when the score popup opens; it blocks a second popup and hides the weak-network notice
     * in handUpVideo.
     */
    private var mShowScoreFlag = false

    /**
     * Needed so handlePopupEvent receives EventRechargeShow.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * 初始化布局
     */
    override fun initView() {
        // initIntent must run before initController, which reads mRequestInfo and mRequestFlag.
        // initData must also come first, because initController reads the mIsLookTa it sets and
        // overwrites the look label it wrote.
        initBroadcastReceiver()
        initIntent()
        initData()
        handleListener()
        initController()
    }


    /**
     * All these views share onClick, which tells them apart by id.
     */
    private fun handleListener() {
        tv_zoom.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_beauty_settings.setOnClickListener(this)
        tv_hang_up.setOnClickListener(this)
        tv_answer.setOnClickListener(this)
        tv_send_gift.setOnClickListener(this)
        tv_looked.setOnClickListener(this)
        fl_surface_view_other.setOnClickListener(this)
    }

    /**
     * 视频通话
     */
    private fun initController() {
        // Loops until showVideoView or exitRoom cancels it.
        SoundPoolUtil.play(R.raw.call_tone, true)


        //设置看TA
        if (UserDao.appGirlStyle) {
            // appGirlStyle chooses between the "看TA" and "让TA看我" wordings; mIsLookTa picks the
            // positive or negative form and the icon.
            tv_looked.text = if (mIsLookTa) "看TA" else "不看TA"
        } else {
            tv_looked.text = if (mIsLookTa) "让TA看我" else "不让TA看我"
        }
        tv_looked.setCompoundDrawablesWithIntrinsicBounds(
            if (mIsLookTa) R.mipmap.img_look_hide else R.mipmap.img_look_display,
            0,
            0,
            0
        )

        //隐藏或显示底部操作栏
        ll_operate_layout.visibility = if (mRequestFlag) View.GONE else View.VISIBLE
        // The answer bar and the operate bar are mutually exclusive: the called side sees only the
        // answer bar until showVideoView.
        ll_answer_layout.visibility = if (!mRequestFlag) View.GONE else View.VISIBLE
        //设置用户ID
        mUserId = mRequestInfo?.user?.id
        //设置频道ID
        mChannelId = mRequestInfo?.channel_id
        mNickName = mRequestInfo?.user?.nick_name
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            this,
            iv_user_avatar,
            mRequestInfo?.user?.avatar ?: "",
            if (UserDao.isGirl()) R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar
        )
        tv_nickname?.text = mNickName
        tv_userid?.text = "ID:${mRequestInfo?.user?.id}"
        tv_coin_num?.text = "${mRequestInfo?.amount}金币/分钟"
        // For example, a nickname of "A" gives "A想与你聊天" on the called side and "正在呼叫A..." on the
        // calling side.
        tv_call_title.text = if (mRequestFlag) "$mNickName" + "想与你聊天" else "正在呼叫$mNickName..."
        if (mRequestFlag) {
            SoundPoolUtil.vibrate()
            callRequestCallBack()
        } else {
            // On the calling side, countDownRequest repeats the retry request; the first response
            // with code 0 disposes it, and showVideoView also disposes it on connect.
            mUserId?.let { userId ->
                mCountDownRequest = countDownRequest(3L, 5L, Api.getApiService().callRequestRetry(userId),
                    { code, _, _ ->
                        if (code == 0) {
                            mCountDownRequest?.dispose()
                        }
                    })
            }
        }

        // Runs on both sides. Each tick shows the remaining seconds under the hang-up button; if
        // nobody answers before it ends, exitRoom ends the call.
        mCountDownDisposable = countDown(60, true, {
            tv_hang_up_title.text = "${it}s后未接将会自动挂断"
        }, {
            exitRoom()
        })
    }


    /**
     * Tells the server this side got the incoming call; the reply is handled by
     * CallRequestCallback.
     */
    private fun callRequestCallBack() {
        mUserId?.let {
            Api.getBaseModel().subscribe(
                this,
                Api.getApiService().callRequestCallBack(it),
                CallRequestCallback()
            )
        }
    }


    /**
     * Engine events come in as broadcasts with action MyTTTRtcEngineEventHandler.TAG. From
     * Tiramisu on, the export flag is passed, and RECEIVER_NOT_EXPORTED keeps other apps from
     * sending this action.
     */
    private fun initBroadcastReceiver() {
        mLocalBroadcast = MyLocalBroadcastReceiver()
        val engineFilter = IntentFilter(
            MyTTTRtcEngineEventHandler.TAG
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLocalBroadcast, engineFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mLocalBroadcast, engineFilter)
        }

        // Close-system-dialogs is sent when the Home or recents key is pressed;
        // HomeBroadcastReceiver uses it to move a live call into the floating window.
        mHomeBroadcast = HomeBroadcastReceiver()
        registerReceiver(mHomeBroadcast, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Must pair with initBroadcastReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private fun unRegisterReceiver() {
        unregisterReceiver(mHomeBroadcast)
        unregisterReceiver(mLocalBroadcast)
    }

    private fun initData() {
        // initTTTEngine, mTTTEngine and mSurfaceViewMine are not declared here; the local preview
        // is added to fl_surface_view_mine at once, before any remote video exists.
        initTTTEngine()
        mTelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        mPhoneListener = PhoneListener(this)
        // Registered for call-state changes and switched off again in onDestroy with LISTEN_NONE.
        mTelephonyManager?.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        mIsLookTa = if (UserDao.isGirl()) {
            UserDao.enableSeeHe
        } else {
            UserDao.enableSeeMe
        }
        //设置看TA
        tv_looked.text = if (UserDao.isGirl()) "不看TA" else "不让TA看我"
        //添加自己的视图
        fl_surface_view_mine?.addView(mSurfaceViewMine)

        handleBeauty()
    }

    /**
     * The operate and beauty containers must be assigned before initMhData runs.
     */
    private fun handleBeauty() {
        mOperationContainer = ll_operate_layout
        mBeautyContainer = beauty_view_container
        initMhData()
    }

    /**
     * The keys are the same literals actionVideoTalk writes. A missing flag reads as false
     * (calling side), and a missing type reads as CALL_TYPE_VIDEO.
     */
    private fun initIntent() {
        mRequestInfo = intent?.extras?.getParcelable(EXTRA_REQUEST_DATA) as CallBodyBean?
        mRequestFlag = intent?.getBooleanExtra(EXTRA_REQUEST_FLAG, false)!!
        mCallType = intent?.getIntExtra(EXTRA_CALL_TYPE, LocalConstans.CALL_TYPE_VIDEO)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_talk
    }

    override fun getPageName(): String {
        return "视频通话页"
    }

    override fun getTranslucentStatus() = true


    /**
     * 处理余额不足弹窗的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePopupEvent(eventRechargeShow: EventRechargeShow) {
        // A dismiss event sets it to false and a show event sets it to true, so the flag follows
        // the popup's visibility.
        mShowRecharge = !eventRechargeShow.dismiss
    }

    /**
     * Shows a weak-network notice unless the score popup is up, then always finishes the page 5
     * seconds later.
     */
    internal fun handUpVideo() {
        if (!mShowScoreFlag) {
            tv_hang_up_title.visibility = View.VISIBLE
            tv_hang_up_title.text = "当前通话您的网络不佳"
        }
        countDown(5L, true) {
            finish()
        }
    }

    /**
     * Stops the ringing and talk timers. If the floating window is showing, closing it with
     * destroy=true finishes the page. Otherwise a connected call gets the score popup and an
     * unconnected one just finishes. Nothing happens while a recharge popup, the score popup or a
     * kick is active, so a recharge popup stays on screen.
     */
    internal fun handleUpEvent() {
        mVideoTalkComplete = true
        mCountDownDisposable?.dispose()
        mTimeDisposable?.dispose()
        if (mFloatWindow != null && mFloatWindow!!.isShown) {
            closeFloatWindow(true)
            return
        }
        if (!mShowRecharge && !mShowScoreFlag && !mUserKicked) {
            if (mVideoTalking && !mShowScoreFlag) {
                showScorePopup()
            } else {
                finish()
            }
        }
    }


    /**
     * Back and outside taps are disabled, so the page finishes only through the popup's own
     * callback; mDuration passes the talk seconds.
     */
    private fun showScorePopup() {
        mUserId?.let { userId ->
            mShowScoreFlag = true
            XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(
                    CallScorePopup(
                        this,
                        userId,
                        mDuration
                    ) {
                        finish()
                    }
                ).show()
        }
    }

    /**
     * 主动离开频道
     */
    internal fun exitRoom() {
        // The ringtone is cancelled and released before the short break sound plays, so the two
        // sounds do not overlap.
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        SoundPoolUtil.play(R.raw.call_break, false)
        mTalkHeartBeatDisposable?.let {
            it.dispose()
        }
        mTimeDisposable?.dispose()
        mCountDownDisposable?.dispose()
        // Set before handleUpEvent runs, so the talk timers do not update again.
        mVideoTalkComplete = true
        //挂断的IM消息只发送一次
        if (!mSendImFlag) {
            mSendImFlag = true
            // The IM needs both the peer id and the nickname; if either is null, nothing is sent,
            // but mSendImFlag stays true.
            mUserId?.let { uId ->
                mNickName?.let { nickName ->
                    sendImCustomMessage(
                        uId,
                        nickName,
                        if (mVideoTalking) "通话时长$mTalkTimeFormat" else "已挂断", "101"
                    )
                }
            }
        }
        // The channel is left before handleUpEvent, which may finish the page, and before the
        // server is told through handUpService.
        mTTTEngine?.leaveChannel()
        handleUpEvent()
        handUpService()
    }

    /**
     * tv_answer is disabled in onClick before this runs, so repeated taps do not send a second
     * accept; the reply goes to AcceptVideoTalkListener with the channel id.
     */
    private fun acceptVideoTalk() {
        mChannelId?.let {
            Api.getBaseModel().subscribe(
                this,
                Api.getApiService().callAccept(it),
                AcceptVideoTalkListener(it, this),
                true,
                false
            )
        }
    }


    /**
     * Asks for a new call token for mChannelId and handles balance codes in the reply. For
     * example, a next_refresh_token of 2 on a paid call shows "您的余额不足通话3分钟"; a missing value
     * counts as 100, so no warning appears.
     */
    internal fun refreshVideoToken() {
        mChannelId?.let {
            Api.getBaseModel().subscribe(
                this,
                Api.getApiService().callRefreshToken(it),
                object : ObserverResponseListener<BaseResponse<CallAcceptInfo>>() {
                    override fun onNext(baseModel: BaseResponse<CallAcceptInfo>?) {
                        if (mCallType != LocalConstans.CALL_TYPE_HEART) {
                            if ((baseModel?.data?.next_refresh_token ?: 100) < 4) {
                                showMessage("您的余额不足通话${(baseModel?.data?.next_refresh_token
                                    ?: 0) + 1}分钟，请及时充值")
                            }
                        }

                        // A valid token is stored and handed to the engine. Code 90011 only stops
                        // the timers, except on trial calls, which also leave the channel and show
                        // the VIP popup. Code 90001 ends the call through exitRoom.
                        if (baseModel != null && baseModel.isOk && !TextUtils.isEmpty(baseModel.data?.token)) {
                            //更新token：视频通话使用
                            mVideoTalkToken = baseModel.data.token
                            mTTTEngine?.renewToken(mVideoTalkToken)
                        } else if (baseModel != null && baseModel.code == 90011) {
                            mVideoTalkComplete = true
                            mTalkHeartBeatDisposable?.dispose()
                            mCountDownDisposable?.dispose()
                            mTimeDisposable?.dispose()
                            if (mCallType == LocalConstans.CALL_TYPE_HEART) {
                                mShowRecharge = true
                                mTTTEngine?.leaveChannel()
                                showVipRechargePopup(this@VideoTalkActivity, baseModel.message, 0)
                            }
                        } else if (baseModel != null && baseModel.code == 90001) {
                            // The flag is set first so that handleUpEvent, called from exitRoom,
                            // neither finishes the page nor shows the score popup.
                            mShowRecharge = true
                            exitRoom()
                        }
                    }

                    // Errors are dropped, so the engine keeps the old token.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {}
                })
        }

    }

    /**
     * Switches from the ringing layout to the talking layout, stops the ringtone, the 60-second
     * countdown and the retry polling, then starts the heartbeat and timer.
     */
    internal fun showVideoView() {
        mVideoTalking = true
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mCountDownDisposable?.dispose()
        mCountDownRequest?.dispose()
        user_layout.visibility = View.GONE
        tv_coin_num.visibility = View.GONE
        ll_answer_layout.visibility = View.GONE
        fl_surface_view_other.visibility = View.VISIBLE
        ll_operate_layout.visibility = View.VISIBLE
        tv_zoom.visibility = View.VISIBLE
        tv_send_gift.visibility = View.VISIBLE
        tv_beauty_settings.visibility = View.VISIBLE
        tv_time.visibility = View.VISIBLE
        tv_looked.visibility = View.VISIBLE
        tv_hang_up_title.text = "已接通"
        tv_call_title.text = "正在与${mNickName}视频通话"
        tv_hang_up_title.visibility = View.GONE
        handleTime()
    }

    /**
     * Starts heartbeat polling through countDownRequest; the replies drive the notice under the
     * hang-up button and can end the call.
     */
    private fun handleTime() {
        mTalkHeartBeatDisposable = countDownRequest(
            0, 4,
            Api.getApiService().talkHeartBeat(),
            { code, heartBeatInfo, _ ->
                if (code != -1) {
                    // The heartbeat status drives the notice. 1 hides it, 2 shows a peer-delay
                    // notice only if hidden, and 9 means the peer dropped, which ends the call.
                    // Codes of -1 are ignored.
                    when (heartBeatInfo?.target?.status?.value) {
                        1 -> {
                            if (tv_hang_up_title.visibility == View.VISIBLE) {
                                tv_hang_up_title.visibility = View.GONE
                            }
                        }
                        2 -> {
                            if (tv_hang_up_title.visibility == View.GONE) {
                                tv_hang_up_title.visibility = View.VISIBLE
                                tv_hang_up_title.text = "对方网络延迟"
                            }
                        }
                        9 -> {
                            tv_hang_up_title.visibility = View.VISIBLE
                            tv_hang_up_title.text = "对方已断线"
                            exitRoom()
                        }
                    }
                }
            })
        // Trial calls show the welfare icon to girls; for others, enjoyTodayFate is set to false.
        if (mCallType == LocalConstans.CALL_TYPE_HEART) {
            if (UserDao.isGirl()) {
                iv_user_welfare.visibility = View.VISIBLE
            } else {
                UserDao.enjoyTodayFate = false
            }
            // Each tick's value is treated as the remaining seconds. For example, at 45 left,
            // mDuration is 15 and the format gets 15000 ms. Once the call is marked complete, the
            // next tick shows the ended text and calls exitRoom.
            mTimeDisposable = countDown(60L, true, {
                if (!mVideoTalkComplete) {
                    tv_time.text = "${it}s后免费体验时间结束"
                    mDuration = 60 - it
                    mTalkTimeFormat = TimeUtil.getTimeSmartFormat(mDuration * 1000)
                } else {
                    tv_time.text = "体验时间已结束"
                    exitRoom()
                }
            })

        } else {
            // Paid calls count up instead: a tick value of 75 gives mDuration 75 and a label made
            // from 75000 ms.
            mTimeDisposable = countDown(0, false, {
                if (!mVideoTalkComplete) {
                    mDuration = it
                    mTalkTimeFormat = TimeUtil.getTimeSmartFormat(it * 1000)
                    tv_time.text = mTalkTimeFormat
                }
            })

        }
    }

    /**
     * Creates the peer's renderer on top and adds it to its container only when mUserId is known.
     * It then applies the saved look setting: girls mute remote streams and others switch off
     * local video.
     */
    internal fun createRemoteVideo() {
        mSurfaceViewOther = mTTTEngine?.CreateRendererView(this)
        mSurfaceViewOther?.setZOrderOnTop(true)
        mSurfaceViewOther?.setZOrderMediaOverlay(true)
        mUserId?.let { uid ->
            mTTTEngine?.setupRemoteVideo(
                VideoCanvas(
                    uid,
                    160102,
                    mSurfaceViewOther
                )
            )
            fl_surface_view_other.addView(mSurfaceViewOther)
        }
        if (UserDao.isGirl()) {
            mTTTEngine?.muteAllRemoteVideoStreams(mIsLookTa)
        } else {
            mTTTEngine?.enableLocalVideo(!mIsLookTa)
        }
    }

    /**
     * The back key is consumed, so the call ends only through the hang-up and cancel buttons or
     * the timers.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Disposes all timers, stops sounds, resets the engine's local audio and remote video mute
     * flags, and removes the phone listener and both receivers.
     */
    override fun onDestroy() {
        super.onDestroy()
        mFloatPopupView?.dismiss()
        mHandler.removeCallbacksAndMessages(null)

        SoundPoolUtil.cancel()
        SoundPoolUtil.release()

        mCountDownDisposable?.dispose()
        mTimeDisposable?.let {
            it.dispose()
        }
        mCountDownRequest?.dispose()
        mTalkHeartBeatDisposable?.let {
            it.dispose()
        }
        mTTTEngine?.muteLocalAudioStream(false)
        mTTTEngine?.muteAllRemoteVideoStreams(false)
        mTelephonyManager?.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE)
        unRegisterReceiver()

    }

    /**
     * Reports the end of the call with channel_id and duration in seconds; nothing is sent if
     * mChannelId is null.
     */
    private fun handUpService() {
        val requestParams = HashMap<String, Any>()
        mChannelId?.let {
            requestParams["channel_id"] = it
            requestParams["duration"] = mDuration
            Api.getBaseModel().subscribe(
                this,
                Api.getApiService().callHangUp(requestParams),
                HandUpCallback()
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                exitRoom()
            }
            R.id.tv_beauty_settings -> {
                if (!mOpenMhSdk) {
                    showMessage("请前往美颜设置下载更新")
                }
                handleBeautyStatus(true)
            }
            R.id.tv_hang_up -> {
                exitRoom()
            }
            R.id.tv_answer -> {
                tv_answer.isEnabled = false
                acceptVideoTalk()
            }
            R.id.tv_send_gift -> {
                // The gift popup's callback opens the floating window and returns true when
                // overlay permission exists; otherwise it shows the permission popup without
                // restart and returns false.
                mUserId?.let { userId ->
                    showGiftPopup(this@VideoTalkActivity, userId, UserConfig.GIFT_VIDEO_SOURCE) {
                        if (WindowPermissionCheck.checkPermission(this@VideoTalkActivity)) {
                            openFloat()
                            true
                        } else {
                            showFloatWindow(this@VideoTalkActivity, false)
                            false
                        }
                    }
                }
            }
            R.id.tv_zoom -> {
                // If overlay permission is denied, closeFloatWindow(false) relaunches this
                // activity instead of opening the floating window.
                applyOverlayPermission { granted ->
                    if (granted) {
                        openFloat()
                    } else {
                        closeFloatWindow(false)
                    }
                }
            }
            R.id.tv_looked -> {
                // For girls the button is blocked while mUserMute is false, and mIsLookTa is left
                // unchanged.
                if (UserDao.isGirl() && !mUserMute) {
                    showMessage("对方已设置不让你看TA")
                    return
                }
                mIsLookTa = !mIsLookTa
                //设置看TA
                if (UserDao.isGirl()) {
                    tv_looked.text = if (mIsLookTa) "看TA" else "不看TA"
                    mTTTEngine?.muteAllRemoteVideoStreams(mIsLookTa)
                    // The cover image is shown while remote video is muted, so the frozen remote
                    // frame is hidden.
                    iv_disable_video.visibility = if (mIsLookTa) View.VISIBLE else View.GONE
                } else {
                    tv_looked.text = if (mIsLookTa) "让TA看我" else "不让TA看我"
                    mTTTEngine?.enableLocalVideo(!mIsLookTa)
                }
                tv_looked.setCompoundDrawablesWithIntrinsicBounds(
                    if (mIsLookTa) R.mipmap.img_look_hide else R.mipmap.img_look_display,
                    0,
                    0,
                    0
                )
            }
            // Toggles which container is full screen; mSwitchSurface tells which way the last swap
            // went.
            R.id.fl_surface_view_other -> {
                if (mSwitchSurface) {
                    switchSurfaceView(fl_surface_view_other, fl_surface_view_mine)
                } else {
                    switchSurfaceView(fl_surface_view_mine, fl_surface_view_other)
                }
                mSwitchSurface = !mSwitchSurface
            }
        }
    }

    /**
     * 第一个容器铺满全屏，第二个容器缩小到右上角
     */
    private fun switchSurfaceView(localFrameLayout: FrameLayout, remoteFrameLayout: FrameLayout) {
        // The first container fills the screen and its renderer goes below; the second shrinks to
        // 100x142 dp at the top end, 64 dp down, with its renderer on top so it draws over the
        // full-screen one.
        var layoutParams = localFrameLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.topMargin = 0
        if (localFrameLayout.childCount > 0) {
            val surfaceView = localFrameLayout.getChildAt(0) as SurfaceView
            surfaceView.holder.setFormat(PixelFormat.TRANSPARENT)
            surfaceView.setZOrderOnTop(false)
            surfaceView.setZOrderMediaOverlay(false)
        }

        layoutParams = remoteFrameLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = SizeUtils.dp2px(100f)
        layoutParams.height = SizeUtils.dp2px(142f)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        layoutParams.topMargin = SizeUtils.dp2px(64f)
        if (remoteFrameLayout.childCount > 0) {
            val surfaceView = remoteFrameLayout.getChildAt(0) as SurfaceView
            surfaceView.holder.setFormat(PixelFormat.TRANSPARENT)
            surfaceView.setZOrderOnTop(true)
            surfaceView.setZOrderMediaOverlay(true)
        }
    }

    /**
     * Sends the task to the background and moves both renderers into a FloatView. They are removed
     * from the page's containers first, because a view can have only one parent. The remote
     * renderer goes into surface_view_mine and the local one into surface_view_another.
     */
    internal fun openFloat() {
        moveTaskToBack(true)
        mFloatWindow = FloatView(BaseApplication.getInstance(), 0, 0)
        fl_surface_view_other?.removeAllViews()
        fl_surface_view_mine?.removeAllViews()
        //初始化悬浮窗
        val floatView: View = LayoutInflater.from(BaseApplication.getInstance())
            .inflate(R.layout.alert_float_video_layout, null)
        val mineSurfaceView: FrameLayout = floatView.findViewById(R.id.surface_view_mine)
        val otherSurfaceView: FrameLayout = floatView.findViewById(R.id.surface_view_another)
        mSurfaceViewOther?.let { mineSurfaceView.addView(it) }
        mSurfaceViewMine?.let { otherSurfaceView.addView(it) }
        mFloatWindow?.setElevationShadow(Color.parseColor("#f0ce9e"), 10f)
        mFloatWindow?.addView(floatView)
        mFloatWindow?.addToWindow()
        floatView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Empties the float's containers so onNewIntent can re-add the renderers to the
                // page; closeFloatWindow(false) then relaunches the activity.
                mineSurfaceView?.removeAllViews()
                otherSurfaceView?.removeAllViews()
                closeFloatWindow(false)
            }
        })
    }

    /**
     * Takes the floating window down. With destroy true the page finishes; otherwise this activity
     * is started again, which handleUpEvent avoids by passing true.
     */
    internal fun closeFloatWindow(destroy: Boolean) {
        mFloatWindow?.removeAllViews()
        mFloatWindow?.removeFromWindow()
        mFloatWindow = null
        if (destroy) {
            finish()
        } else {
            ActivityUtils.startActivity(VideoTalkActivity::class.java)
        }
    }

    /**
     * Clears both page containers, then puts each renderer back into its own container after the
     * floating window gave them up.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        fl_surface_view_other?.removeAllViews()
        fl_surface_view_mine?.removeAllViews()
        mSurfaceViewOther?.let { fl_surface_view_other?.addView(it) }
        mSurfaceViewMine?.let { fl_surface_view_mine?.addView(it) }
    }

    companion object {
        /**
         * Wakes and unlocks the screen, then packs the extras under the same key literals
         * initIntent reads. The class loader lets the CallBodyBean Parcelable be read back, and
         * NEW_TASK allows starting from a non-Activity context; the page stays out of recents.
         */
        fun actionVideoTalk(
            context: Context,
            requestInfo: CallBodyBean,
            requestFlag: Boolean,
            callType: Int
        ) {
            SystemHelper.wakeUpAndUnlock()
            val intent = Intent(context, VideoTalkActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("extra_request_data", requestInfo)
            intent.setExtrasClassLoader(CallBodyBean::class.java.classLoader)
            intent.putExtras(bundle)
            intent.putExtra("extra_request_flag", requestFlag)
            intent.putExtra("extra_call_type", callType)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
            context.startActivity(intent)
        }
    }

    /**
     * During a live call, a close-system-dialogs broadcast opens the floating window if overlay
     * permission exists. Otherwise it shows the permission popup with restart=true, unless that
     * popup is already showing. The popup goes on the activity below this one, or on the top
     * activity when only one exists.
     */
    private inner class HomeBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                if (mVideoTalking) {
                    if (mFloatWindow != null && mFloatWindow!!.isShown) {
                        return
                    }
                    if (WindowPermissionCheck.checkPermission(BaseApplication.getInstance())) {
                        openFloat()
                    } else {
                        if (mFloatPopupView == null || (!mFloatPopupView!!.isShowing || mFloatPopupView == null)) {
                            val activity: Activity? =
                                if (ActivityUtils.getActivityList().size > 1) {
                                    ActivityUtils.getActivityList()[ActivityUtils.getActivityList().size - 2] as Activity
                                } else {
                                    ActivityUtils.getTopActivity()
                                }
                            activity?.let { showFloatWindow(it, true) }
                        }
                    }
                }
            }
        }
    }

    /**
     * 把引擎回调事件转交给 mHandler 处理
     */
    private inner class MyLocalBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            if (MyTTTRtcEngineEventHandler.TAG == intent?.action) {
                val jObj = intent.getParcelableExtra<JniObjs>(MyTTTRtcEngineEventHandler.MSG_TAG)
                    ?: return
                when (jObj.mJniType) {
                    LocalConstans.CALL_MESSAGE_ACCEPT_CALLIN -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_MESSAGE_ACCEPT_CALLIN
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_MESSAGE_HANGUP_CALLIN -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_MESSAGE_HANGUP_CALLIN
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_RECONNECT_FAILED -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_RECONNECT_FAILED
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_TOKEN_OFFLINE -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_TOKEN_OFFLINE
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_PHONE_LISTENER_COME -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_PHONE_LISTENER_COME
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_PHONE_LISTENER_IDLE -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_PHONE_LISTENER_IDLE
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_USER_KICK -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_USER_KICK
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_USER_TOKEN -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_USER_TOKEN
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_ERROR -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_ERROR
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_USER_JOIN -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_USER_JOIN
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_USER_OFFLINE -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_USER_OFFLINE
                        mHandler.sendMessage(message)
                    }
                    LocalConstans.CALL_BACK_ON_USER_MUTE_VIDEO -> {
                        val message = Message()
                        message.obj = jObj
                        message.what = LocalConstans.CALL_BACK_ON_USER_MUTE_VIDEO
                        mHandler.sendMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Runs callBack with true when overlay permission is granted and false when it is denied.
     */
    internal fun applyOverlayPermission(callBack: (Boolean) -> Unit) {
        AndPermission.with(this)
            .overlay()
            .onGranted { callBack(true) }
            .onDenied { callBack(false) }
            .start()
    }

    /**
     * A confirmed permission popup opens the floating window. A decline with restart=false
     * relaunches this activity; with restart=true it ends the call and finishes. The popup is
     * centred and closes on an outside tap.
     */
    private fun showFloatWindow(activity: Activity, restart: Boolean) {
        mFloatPopupView = showFloatPermissionPopup(activity) { confirmed ->
            if (confirmed) {
                openFloat()
            } else {
                // Declined while the page is leaving: the call is ended as a hang-up ends it.
                if (restart) exitRoom()
                closeFloatWindow(restart)
            }
        }
        mFloatPopupView?.let {
            it.setOutSideTouchable(true)
            it.setOutSideDismiss(true)
            it.setPopupGravity(Gravity.CENTER)
            it.showPopupWindow()
        }
    }
}
