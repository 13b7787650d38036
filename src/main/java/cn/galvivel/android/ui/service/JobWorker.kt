/*
 * Keeps a comet push connection open for as long as a user is logged in and the activity list is
 * not empty, and routes incoming push messages by type. Each data message is checked against
 * stored message ids, parsed, and then does one of four things: opens a video screen, sends a
 * broadcast, posts an EventBus event, or queues an item with AffairManager. This worker registers
 * itself as AffairManager's listener and receives those items back in doAffair. doAffair shows
 * each one on the main thread and then blocks for a fixed time. mServiceDestroy is shared by
 * doWork and the connection callbacks, and it controls whether comet() runs again after a
 * reconnect. Heartbeat messages also trigger the guide-user popup, which is limited by
 * mIsContinue, mNextTime and mBasePopupView.
 */
package cn.galvivel.android.ui.service

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import cn.galvivel.android.BaseApplication
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.MyChannelAllocator
import cn.galvivel.android.common.tttcallback.CallBodyBean
import cn.galvivel.android.common.tttcallback.JniObjs
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.MyTTTRtcEngineEventHandler
import cn.galvivel.android.entity.GuideUserInfo
import cn.galvivel.android.entity.chat.VideoCallInfo
import cn.galvivel.android.entity.event.EventOnlineStatus
import cn.galvivel.android.entity.event.EventRefreshOrder
import cn.galvivel.android.entity.event.EventWxPaySuccess
import cn.galvivel.android.entity.launch.UserTokenInfo
import cn.galvivel.android.entity.user.GiftPushInfo
import cn.galvivel.android.entity.user.GuideRecallInfo
import cn.galvivel.android.entity.user.UserOnlineInfo
import cn.galvivel.android.entity.user.VipUpdateInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.video.GuideReCallVideoActivity
import cn.galvivel.android.ui.activity.video.VideoTalkActivity
import cn.galvivel.android.ui.popup.TodayFatePopup
import cn.galvivel.android.utils.ActivityUtil
import cn.galvivel.android.utils.loge
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.melbedor.comet.IChannelAllocator
import com.melbedor.comet.ICometCallback
import com.melbedor.comet.ICometClient
import com.melbedor.comet.ICometConf
import com.melbedor.comet.IConnectionCallback
import com.melbedor.comet.message.Message
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import org.greenrobot.eventbus.EventBus

class JobWorker(context: Context, params: WorkerParameters) : Worker(context, params),
    AffairManager.OnAffairListener {
    /**
     * Stays null until doWork creates it, so the callbacks reach it through safe calls.
     */
    private var mClient: ICometClient? = null

    //服务是否结束
    private var mServiceDestroy = false

    /**首页弹窗，距离下次弹出的时间戳 */
    private var mNextTime: Long = 0
    /**
     * Set from isContinue in the last guide-user response that was used. Nothing sets it back to
     * true, so after a false value this worker never requests the popup again. The same value is
     * also saved to UserDao.enjoyTodayFate.
     */
    private var mIsContinue = true
    /**
     * A new popup is built only when this is null or its popup is no longer showing, so this
     * worker shows at most one popup at a time.
     */
    private var mBasePopupView: BasePopupView? = null

    /**
     * Passed into ICometConf in doWork; the comet client delivers business messages, heartbeats
     * and auth failures to it.
     */
    inner class MyCometCallback : ICometCallback {
        /**
         * 业务消息通道
         *
         * @param message 接收的消息content
         */
        override fun onDataMsgArrived(message: Message.Content) {
            // Any message whose id is already stored is dropped before parsing, so a repeated
            // delivery is handled only once.
            if (UserDao.isContainKey(message.id)) {
                return
            }
            // The id is stored before parsing, so a message that fails to parse later still counts
            // as seen and is not handled again.
            UserDao.setMessageId(message.id)
            // Any exception from parsing or dispatch is only printed here, so one bad message does
            // not reach the comet client's callback.
            try {
                when (message.type) {
                    LocalConstans.GIFT_SEND_ON_ACCEPT_ORDER -> {
                        val bean = GsonUtils.fromJson(
                            message.body.toString(),
                            GiftPushInfo.BodyBean::class.java
                        )
                        // The gift is not shown here. AffairManager queues it and later hands it
                        // back to doAffair, which shows it and then waits 6 seconds.
                        AffairManager.getInstance().handleAffair(bean)
                    }
                    LocalConstans.CALL_MESSAGE_CALLIN -> {
                        val bodyBean =
                            Gson().fromJson(message.body, CallBodyBean::class.java)
                        // If a video screen is on top, it is finished and this thread blocks for
                        // 700 ms before the new call screen starts. Both branches make the same
                        // actionVideoTalk call.
                        if (ActivityUtils.getTopActivity() is VideoTalkActivity || ActivityUtils.getTopActivity() is GuideReCallVideoActivity) {
                            ActivityUtils.getTopActivity().finish()
                            Thread.sleep(700)
                            VideoTalkActivity.actionVideoTalk(
                                BaseApplication.getInstance(),
                                bodyBean,
                                true,
                                bodyBean.call_type
                            )
                        } else {
                            VideoTalkActivity.actionVideoTalk(
                                BaseApplication.getInstance(),
                                bodyBean,
                                true,
                                bodyBean.call_type
                            )
                        }
                    }
                    LocalConstans.CALL_MESSAGE_ACCEPT_CALLIN -> {
                        // Destructuring takes VideoCallInfo's first three components in
                        // declaration order. If its properties are reordered, channel name, token
                        // and record time would silently swap.
                        val (channelName, token, screenRecordTime) = GsonUtils.fromJson(
                            message.body.toString(),
                            VideoCallInfo::class.java
                        )
                        val jniObjs = JniObjs()
                        jniObjs.mJniType = LocalConstans.CALL_MESSAGE_ACCEPT_CALLIN
                        jniObjs.mChannelName = channelName
                        jniObjs.mToken = token
                        jniObjs.mScreenRecordTime = screenRecordTime
                        jniObjs.mUid = UserDao.userId.toLong()
                        // The JniObjs payload goes out as a broadcast with action
                        // MyTTTRtcEngineEventHandler.TAG. setExtrasClassLoader lets the extras be
                        // unparceled with JniObjs's own class loader.
                        val intent = Intent()
                        intent.action = MyTTTRtcEngineEventHandler.TAG
                        intent.putExtra(MyTTTRtcEngineEventHandler.MSG_TAG, jniObjs)
                        intent.setExtrasClassLoader(JniObjs::class.java.classLoader)
                        BaseApplication.getInstance().sendBroadcast(intent)
                    }
                    LocalConstans.CALL_MESSAGE_HANGUP_CALLIN -> {
                        // A hang-up broadcast carries only the type and none of the channel
                        // fields.
                        val jniObjs = JniObjs()
                        jniObjs.mJniType = LocalConstans.CALL_MESSAGE_HANGUP_CALLIN
                        val intent =
                            Intent(MyTTTRtcEngineEventHandler.TAG)
                        intent.putExtra(MyTTTRtcEngineEventHandler.MSG_TAG, jniObjs)
                        intent.setExtrasClassLoader(JniObjs::class.java.classLoader)
                        BaseApplication.getInstance().sendBroadcast(intent)
                    }
                    LocalConstans.CALL_BACK_ON_ACCEPT_ORDER -> {
                        //通知
                        EventBus.getDefault().post(EventRefreshOrder(true))
                    }
                    LocalConstans.VIP_ONLINE_ORDER -> {
                        //用户上线提醒
                        val info = GsonUtils.fromJson(
                            message.body.toString(),
                            UserOnlineInfo::class.java
                        )
                        AffairManager.getInstance().handleAffair(info)
                    }
                    // The return here leaves onDataMsgArrived completely, so a recall that arrives
                    // during a VideoTalkActivity is dropped for good, because its id is already
                    // stored. A null body is also skipped.
                    LocalConstans.GUIDE_VIDEO_RECALL -> {
                        if (ActivityUtils.getTopActivity() is VideoTalkActivity) {
                            return
                        }
                        if (message.body != null) {
                            val guideRecallInfo = GsonUtils.fromJson(
                                message.body.toString(),
                                GuideRecallInfo::class.java
                            )
                            GuideReCallVideoActivity.actionRecallGuideVideo(
                                BaseApplication.getInstance(),
                                guideRecallInfo
                            )
                        }
                    }
                    LocalConstans.VIP_LEVEL_CHANGE -> {
                        //用户VIP变化
                        val info = GsonUtils.fromJson(
                            message.body.toString(),
                            VipUpdateInfo::class.java
                        )
                        val user = info.getUser()
                        // The payment-success event is posted only when the changed user is the
                        // current user. The update is queued with AffairManager in either case.
                        if (UserDao.isUserSelf(user.id)) {
                            EventBus.getDefault().post(EventWxPaySuccess(true, true))
                        }
                        AffairManager.getInstance().handleAffair(info)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 心跳消息通道。
         *
         * @param message 接收的消息message
         */
        override fun onMsgArrived(message: Message) {
            // Only NEXT_SEQ and NOOP frames send the heartbeat request; other types are ignored.
            // The heartbeat response and its errors are both discarded.
            if (message.type == Message.TYPE_NEXT_SEQ || message.type == Message.TYPE_NOOP) {
                Api.getBaseModel().subscribe(
                    BaseApplication.getInstance(),
                    Api.getApiService().heartbeat(),
                    object : ObserverResponseListener<BaseResponse<Any>>() {
                        override fun onNext(response: BaseResponse<Any>) {}
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {}
                    })

                //VIP、小姐姐不创建
                if (!UserDao.isGirl() && !UserDao.isVip()) {
                    //首页弹窗
                    if (mIsContinue &&
                        System.currentTimeMillis() / 1000 > mNextTime &&
                        UserDao.enjoyTodayFate &&
                        AppUtils.isAppForeground()
                    ) {
                        loadGuideUsers()
                    }
                }
            }
        }

        /**
         * 业务鉴权失败的处理逻辑，刷新推送TOKEN。
         *
         * @return 返回新的token
         */
        override fun onUnAuthorizedErrorMsgArrived(): String? {
            // The refresh call runs synchronously on the thread that invokes this callback. An
            // IOException or a null body returns null; otherwise the token from the response data
            // is returned.
            var result: BaseResponse<UserTokenInfo>? = null
            val call = Api.getApiService().pushRefreshToken()
            try {
                result = call.execute().body()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (result == null) {
                return null
            }
            return result.data.token
        }

        /**
         * 业务错误消息处理
         *
         * @param message 错误消息
         */
        override fun onErrorMsgArrived(message: Message) {}

        /**
         * 消息帧格式异常通道
         *
         * @param message 格式错误数据帧
         */
        override fun onMsgFormatError(message: Message) {}
    }

    /**
     * Connection state callbacks. Each one updates the shared mServiceDestroy flag, the
     * application's online status, or the EventBus online events.
     */
    private inner class MyConnectionCallback : IConnectionCallback {
        override fun onStop() {}
        /**
         * Clears mServiceDestroy, marks the user online, starts comet() on the client, then posts
         * the online event.
         */
        override fun onSuccess() {
            loge("推送连接成功")
            mServiceDestroy = false
            BaseApplication.getInstance().userOnLineStatus = true
            mClient?.comet()
            EventBus.getDefault().post(EventOnlineStatus(true))
        }

        /**
         * Sets mServiceDestroy, which later makes onReconnect return true and stops
         * onReconnectSuccess from calling comet().
         */
        override fun onDisconnect() {
            loge("推送断开连接")
            EventBus.getDefault().post(EventOnlineStatus(false))
            BaseApplication.getInstance().userOnLineStatus = false
            mServiceDestroy = true
        }

        override fun onReconnect(attemps: Int): Boolean {
            // Returns true only after onDisconnect or doWork's teardown; it returns false after
            // onSuccess or at the start of doWork.
            return mServiceDestroy
        }

        override fun onFail(msg: String) {
        }

        override fun onReconnectSuccess(attemps: Int) {
            // comet() is resumed only while the flag is false, for example after onSuccess with no
            // disconnect since.
            if (!mServiceDestroy) {
                mClient?.comet()
            }
        }
    }

    /**
     * Only logs the stop. The wait loop in doWork checks its own login and activity condition and
     * not this call.
     */
    override fun onStopped() {
        loge("WorkerManager 销毁")
        super.onStopped()
    }

    /**
     * 获取弹窗用户数据
     */
    private fun loadGuideUsers() {
        // Runs asynchronously. A response is used only if it is OK and has a non-empty user list.
        // If a popup is still showing, the response is dropped, and mNextTime and mIsContinue keep
        // their old values, so the next heartbeat may ask again. The !! calls throw if isContinue
        // or next_time is null.
        Api.getBaseModel().subscribe(
            BaseApplication.getInstance(),
            Api.getApiService().loadGuideUsers(),
            object : ObserverResponseListener<BaseResponse<GuideUserInfo>>() {
                override fun onNext(t: BaseResponse<GuideUserInfo>) {
                    if (t.isOk && t.data != null && t.data
                            .users != null && t.data
                            .users!!.isNotEmpty()
                    ) {
                        if (mBasePopupView == null || !mBasePopupView!!.isShow) {
                            val info = t.data
                            mIsContinue = info.isContinue!!
                            UserDao.enjoyTodayFate = info.isContinue!!
                            mNextTime = info.next_time!!.toLong()
                            // Built on the current top activity, and neither an outside touch nor
                            // the back key dismisses it.
                            mBasePopupView = XPopup.Builder(ActivityUtils.getTopActivity())
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(
                                    TodayFatePopup(
                                        ActivityUtils.getTopActivity(),
                                        info.users
                                    )
                                )
                                .show()
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {}
            })
    }

    /**
     * Nothing is released here; the comet client is torn down at the end of doWork.
     */
    override fun affairDestroy() {}

    /**
     * Each known type is pushed onto the main thread for its consumer. Then the calling thread
     * sleeps, 6 s for gifts and 5 s for the others, so items handed back one after another are
     * shown at least that far apart. Any other type returns at once with no wait.
     */
    override fun doAffair(any: Any?) {
        if (any is GiftPushInfo.BodyBean) {
            Observable.just(any)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(GiftPushConsumer)
                .subscribe()
            Thread.sleep(6000)
        } else if (any is UserOnlineInfo) {
            Observable.just(any)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(UserOnlineConsumer)
                .subscribe()
            Thread.sleep(5000)
        } else if (any is VipUpdateInfo) {
            Observable.just(any)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(VipUpdateConsumer)
                .subscribe()
            Thread.sleep(5000)
        }else if (any is String) {
            Observable.just(any)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(StringConsumer)
                .subscribe()
            Thread.sleep(5000)
        }
    }

    /**
     * Order matters: first register the affair listener, then reset the flag, create the client,
     * connect, block in the loop, and finally tear everything down.
     */
    override fun doWork(): Result {
        AffairManager.getInstance().setOnAffairListener(this)
        mServiceDestroy = false
        mClient = ICometClient()
        // If no "token" input is given, an empty string is passed to MyChannelAllocator.
        val pushNumber: String? = inputData.getString("token")
        val push = LitePalUtils.loadPush()
        // If no push config is stored, no connection is made, but doWork still blocks in the loop
        // below until the loop's condition fails.
        if (push != null) {
            val channelAllocator: IChannelAllocator = MyChannelAllocator(pushNumber ?: "")
            val config = ICometConf(
                push.host,
                push.port,
                push.command,
                MyCometCallback(), channelAllocator, MyConnectionCallback(), push.isSsl
            )
            mClient?.prepare(config)
            mClient?.connect()
        }
        // 用户登录且仍有activity存活时保持长连接
        while(UserDao.isLogin() && !ActivityUtil.INSTANCE.getActivityList().isEmpty()){

        }
        // Reached once the user logs out or the activity list becomes empty. The flag is set first
        // so that any reconnect callback during shutdown sees the service as ended.
        mServiceDestroy = true
        AffairManager.getInstance().stopAffair()
        mClient?.stopComet()
        mClient?.stopConnect()
        JobManager.INSTANCE.stopWork()
        // The result is success no matter whether a connection was ever made.
        return Result.success()
    }
}
