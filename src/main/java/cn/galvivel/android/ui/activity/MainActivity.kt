/*
 * MainActivity is the app's main screen: it hosts five tab fragments and starts a chain of network
 * and IM work when its views are set up. initView wires the tab buttons, shows tab 0 and starts
 * loadUserInfo and the online-status poll. Once the profile arrives, it logs into IM and runs
 * initData, whose upgrade result decides whether loadVipOrShowPopup runs the gallery check.
 * mCurrentIndex, mImMessageListener, mLoadingDialog and mCountDownCall carry state between these
 * steps and are cleaned up in onDestroy. EventBus events for payment success and online status
 * also drive the VIP cache and the loading popup.
 */
package cn.galvivel.android.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.im.IMLoginUtil
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.entity.event.EventOnlineStatus
import cn.galvivel.android.entity.event.EventScrollTop
import cn.galvivel.android.entity.event.EventSendMessage
import cn.galvivel.android.entity.event.EventWxPaySuccess
import cn.galvivel.android.entity.launch.UpdateInfo
import cn.galvivel.android.entity.user.GalleryExitInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.fragment.IndexFragment
import cn.galvivel.android.ui.fragment.dynamic.DynamicFragment
import cn.galvivel.android.ui.fragment.grabchat.GrabChatFragment
import cn.galvivel.android.ui.fragment.grabchat.SpeedChatFragment
import cn.galvivel.android.ui.fragment.me.MineFragment
import cn.galvivel.android.ui.fragment.message.MessageFragment
import cn.galvivel.android.ui.popup.ProfileCompletePopup
import cn.galvivel.android.ui.service.AffairManager
import cn.galvivel.android.ui.service.BaseJobIntentService
import cn.galvivel.android.utils.ActivityUtil
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.compareVersion
import cn.galvivel.android.utils.countDownCall
import cn.galvivel.android.utils.downloadApk
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.modifyImUserInfo
import cn.galvivel.android.utils.replaceFragment
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showCheckUpdate
import cn.galvivel.android.utils.showLoadingPopup
import cn.galvivel.android.utils.showVipUpdateTipPopup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.dueeeke.videoplayer.player.VideoViewManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessageListener
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Finishing the calling activity after starting this one takes the caller off the back
         * stack, so pressing back on the main screen goes to onBackPressed here instead of
         * returning to the caller.
         */
        fun actionMain(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast. A value of 0 means
     * no exit is pending.
     */
    private var lastBackTime: Long = 0

    /**
     * Handle for the online-status poll started in startUserService. The poll disposes it once the
     * user is online, and onDestroy disposes it too.
     */
    private var mCountDownCall: Disposable? = null
    /**
     * Built lazily by showLoading on first use and reused after that, so only one loading popup
     * ever exists for this activity.
     */
    private var mLoadingDialog: BasePopupView? = null

    /**
     * The IM message listener of the latest IM login; a new login replaces it, and onDestroy
     * removes it.
     */
    private var mImMessageListener: TIMMessageListener? = null

    /**
     * The list order must match the indices 0 to 4 used by onClick and handleFragment. Slot 2 is
     * chosen from UserDao.isGirl() when the activity is constructed and stays fixed for this
     * instance, even if a later profile load changes what isGirl() returns.
     */
    private val mFragmentList: MutableList<Fragment> = mutableListOf(
            IndexFragment(),
            DynamicFragment(),
            if (UserDao.isGirl()) GrabChatFragment()
            else SpeedChatFragment(),
            MessageFragment(),
            MineFragment()
    )

    override fun getTranslucentStatus(): Boolean = true

    override fun getDarkMode(): Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * loadUserInfo starts the request chain before tab 0 is shown, so the container gets a
     * fragment at once while requests run. startUserService then opens the "connecting" popup.
     */
    override fun initView() {
        // The speed-chat icon gets its animation only here; handleFragment never resets or reloads
        // iv_speed_grab.
        loadSvg(this@MainActivity, findViewById(R.id.iv_speed_grab), "img_speed_chat")
        findViewById<LinearLayout>(R.id.fl_main_index).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_main_dynamic).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_main_speed_grab).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_main_chat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_main_mine).setOnClickListener(this)
        loadUserInfo()
        handleFragment(0, findViewById(R.id.iv_index))
        startUserService()
    }

    /**
     * 处理IM事件
     */
    private fun handleIMEvent() {
        // The callback runs after the IM login completes. For users who are not girls, it first
        // writes the VIP icon into the IM self-signature profile field, using an empty string when
        // there is no VIP info or no current level.
        IMLoginUtil.loginIm(this@MainActivity) {
            if (!UserDao.isGirl()) {
                val map: HashMap<String, Any> = HashMap()
                val vipInfo = UserDao.userVipInfo()
                map["Tag_Profile_IM_SelfSignature"] = vipInfo?.current?.icon ?: ""
                modifyImUserInfo(map)
            }
            updateConversation()
            //添加IM消息监听
            mImMessageListener?.let { TIMManager.getInstance().removeMessageListener(it) }
            mImMessageListener = TIMMessageListener { timMessages ->
                try {
                    // Each converted message is posted as an EventSendMessage. Messages whose
                    // extra text ends in ".svga" also go to AffairManager. An exception stops
                    // processing for the rest of that batch and is only printed, so it never
                    // reaches the IM SDK.
                    val messageInfos = MessageInfoUtil.TIMMessages2MessageInfos(timMessages, false)
                    if (messageInfos != null && messageInfos.size > 0) {
                        for (messageInfo in messageInfos) {
                            EventBus.getDefault().post(EventSendMessage(messageInfo))
                            if (messageInfo.extra != null && !TextUtils.isEmpty(messageInfo.extra.toString()) && messageInfo.extra.toString().endsWith(".svga")) {
                                AffairManager.getInstance().handleAffair(messageInfo.extra.toString())
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
            TIMManager.getInstance().addMessageListener(mImMessageListener)
        }
    }

    /**
     * 初始化其他信息
     */
    private fun initData() {
        // Observable.concat subscribes to these one after another. onNext therefore sees the call
        // price first, then the update info, then the latest post. An error in any of them ends
        // the chain, so the later requests are skipped and onError runs.
        val getPrice = Api.getApiService().loadCallPrice()
        val checkUpgrade = Api.getApiService().checkUpgrade(getChannelId(this@MainActivity))
        val latestPost = Api.getApiService().loadLatestPost(3)
        val observable = Observable.concat(getPrice, checkUpgrade, latestPost)
        Api.getBaseModel().subscribe(this@MainActivity, observable, object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(response: BaseResponse<Any>?) {
                        if (response != null && response.isOk && response.data != null) {
                            // The data is typed as Any, so the branch is chosen by its runtime
                            // type: UpdateInfo, DynamicInfo, or otherwise the price list.
                            if (response.data is UpdateInfo) {
                                val updateInfo: UpdateInfo = response.data as UpdateInfo
                                // The versions are compared part by part as numbers. For example,
                                // "1.9.0" is older than "1.10.0", so an update is offered.
                                val currentVersion = AppUtils.getAppVersionName()
                                val newVersion = updateInfo.version
                                // When a newer version exists, the app switches back to tab 0. On
                                // Wi-Fi it pre-downloads the APK into the external cache;
                                // otherwise it shows the update dialog. The early return skips
                                // loadVipOrShowPopup, so the gallery check does not run while an
                                // update is pending.
                                if (compareVersion(currentVersion, newVersion) < 0) {
                                    handleFragment(0, findViewById(R.id.iv_index))
                                    if (NetworkUtils.isWifiConnected()) {
                                        downloadApk(updateInfo, "${externalCacheDir?.absolutePath}/Kemi/kemi.apk", "已在Wifi状态下预下载")
                                    } else {
                                        showCheckUpdate(this@MainActivity, updateInfo, false)
                                    }
                                    return
                                }
                                loadVipOrShowPopup()
                            } else if (response.data is DynamicInfo) {
                                val dynamicInfo: DynamicInfo = response.data as DynamicInfo
                                // Only the first attached file is used. When the post's status
                                // value is anything other than 1, its status text becomes the
                                // avatar tag; otherwise the tag is empty.
                                if (dynamicInfo.files != null && dynamicInfo.files[0] != null && dynamicInfo.files[0]?.url != null) {
                                    val imageUrl: String = dynamicInfo.files[0].url
                                    var imageTag: String? = null
                                    if (dynamicInfo.status.getValue() != 1) {
                                        imageTag = dynamicInfo.status?.getText()
                                    } else {
                                        imageTag = ""
                                    }
                                    LitePalUtils.updateUserAvatar(imageUrl, imageTag ?: "")
                                }
                            } else {
                                // The price list is stored in UserDao.chatPriceArray as a JSON
                                // array string.
                                UserDao.chatPriceArray = GsonUtils.toJson(if (response.data != null) (response.data as List<*>).toTypedArray() else arrayOf("50", "100", "150", "200"))
                            }
                        }
                    }

                    // A failure anywhere in the chain still runs the gallery check, so a girl's
                    // profile check is not lost when the chain fails.
                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        loadVipOrShowPopup()
                    }
                })
    }

    /**
     * 更新最后一条会话
     */
    private fun updateConversation() {
        // The watcher recounts unread messages on every change the IM kit reports. The direct call
        // afterwards sets the badge right away instead of waiting for the first change.
        ConversationManagerKit.getInstance()
                .addUnreadWatcher(object : ConversationManagerKit.MessageUnreadWatcher {
                    override fun updateUnread(count: Int) {
                        onMessageSetUpdate()
                    }
                })
        onMessageSetUpdate()
    }

    /**
     * 更新最后一条会话
     */
    private fun onMessageSetUpdate() {
        // Each conversation's unread count is converted to Int and summed. For example,
        // conversations with 3 and 4 unread messages show a badge of "7"; a total of 0 hides the
        // badge.
        val conversationList = TIMManager.getInstance().conversationList
        var unReadCount = 0
        for (conversation in conversationList) {
            unReadCount += conversation.unreadMessageNum.toInt()
        }
        if (unReadCount > 0) {
            findViewById<TextView>(R.id.tv_chat_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_chat_number).text = "$unReadCount"
        } else {
            findViewById<TextView>(R.id.tv_chat_number).visibility = View.GONE
        }
    }

    /**
     * 加载vip提示信息或者对话框
     */
    private fun loadVipOrShowPopup() {
        // This does nothing for users who are not girls.
        if (UserDao.isGirl()) {
            loadGalleryExists()
        }
    }

    /**
     * 获取当前用户vip等级
     */
    private fun loadUserVipLevel(show: Boolean?) {
        // A null value for show is handled like false. The tip popup goes on whatever activity is
        // on top, which may be another screen such as the one that started the payment. A
        // successful load caches the level as JSON; a failed response or an error clears the cache
        // to an empty string.
        Api.getBaseModel().subscribe(this@MainActivity, Api.getApiService().loadUserLevel(UserDao.userId), object : ObserverResponseListener<BaseResponse<UserVipInfo>>() {
            override fun onNext(response: BaseResponse<UserVipInfo>) {
                if (response.isOk && response.data != null) {
                    if (show == true) {
                        ActivityUtils.getTopActivity()?.let { activity ->
                            showVipUpdateTipPopup(activity,
                                    response.data.current.text)
                            {
                            }
                        }
                    }
                    UserDao.userVipLevel = GsonUtils.toJson(response.data)
                } else {
                    UserDao.userVipLevel = ""
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                UserDao.userVipLevel = ""
            }
        })
    }

    override fun onBackPressed() {
        // Video players get the first chance to consume the back press, the "list" player before
        // the "seamless" one. Exit handling runs only if neither player handles it.
        if (VideoViewManager.instance().onBackPress("list")) return
        if (VideoViewManager.instance().onBackPress("seamless")) return
        val curTime = System.currentTimeMillis()
        // For example, a press at t=5000 stores 5000 and shows the toast. A press at 5800 is 800
        // ms later, so every activity finishes. A press at 6200 is 1200 ms later, so it shows the
        // toast again and restarts the window.
        if (curTime - lastBackTime < 1000) {
            lastBackTime = 0
            ActivityUtil.INSTANCE.finishAll()
        } else {
            lastBackTime = curTime
            showMessage("再按一次回到桌面")
        }
    }

    /**
     * The profile and VIP level requests run one after the other through concat. Only the UserInfo
     * branch starts the IM login and initData. If the profile request fails, concat stops, a toast
     * appears and neither step runs for this activity instance.
     */
    private fun loadUserInfo() {
        val userInfo = Api.getApiService().mineInfo()
        val vipInfo = Api.getApiService().loadUserLevel(UserDao.userId)
        val observable = Observable.concat(userInfo, vipInfo)
        Api.getBaseModel().subscribe(this@MainActivity, observable, object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(response: BaseResponse<Any>) {
                        if (response.isOk && response.data != null) {
                            if (response.data is UserInfo) {
                                val userInfo: UserInfo = response.data as UserInfo
                                UserDao.updateUser(userInfo)
                                val userSetting: UserInfo.SettingsBean = userInfo.settings
                                UserDao.enableDisturb = userSetting.isInvisible  //是否隐身
                                // Girls store the invisible-to-others setting in enableSeeHe, and
                                // other users store the invisible-to-me setting in enableSeeMe.
                                // The flag for the other gender is left unchanged.
                                if (userInfo.gender.value == UserConfig.GENDER_FEMALE) { //0 为女 1 为男
                                    UserDao.appGirlStyle = true
                                    UserDao.enableSeeHe = userSetting.isInvisible_other //是否看他
                                } else {
                                    UserDao.appGirlStyle = false
                                    UserDao.enableSeeMe = userSetting.isInvisible_me
                                }
                                handleIMEvent()
                                initData()
                            } else if (response.data is UserVipInfo) {
                                UserDao.userVipLevel = GsonUtils.toJson(response.data)
                            }
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        showCenterToast("网络异常,请重试~")
                    }
                })
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // Each tab button maps to its fragment index and icon view. The speed-chat tab also
        // records UmengEvent.eventSpeedChat before it switches.
        when (v?.id) {
            R.id.fl_main_index -> {
                handleFragment(0, findViewById(R.id.iv_index))
            }
            R.id.fl_main_dynamic -> {
                handleFragment(1, findViewById(R.id.iv_dynamic))
            }
            R.id.fl_main_speed_grab -> {
                UmengEvent.eventSpeedChat()
                handleFragment(2, findViewById(R.id.iv_speed_grab))
            }
            R.id.fl_main_chat -> {
                handleFragment(3, findViewById(R.id.iv_chat))
            }
            R.id.fl_main_mine -> {
                handleFragment(4, findViewById(R.id.iv_mine))
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Starting at -1 makes sure the first handleFragment call always replaces the fragment.
     */
    private var mCurrentIndex = -1

    /**
     * The fragment is replaced only when the index changes, but the icons are refreshed on every
     * call. The selected tab gets its animated icon and the others get static unselected images.
     * Tapping tab 0, 1 or 3 again while it is already selected posts EventScrollTop; tabs 2 and 4
     * post nothing.
     */
    private fun handleFragment(index: Int, svgaImageView: SVGAImageView) {
        if (mCurrentIndex != index) {
            val fragment: Fragment = mFragmentList[index]
            replaceFragment(R.id.fl_main_container, fragment, this.supportFragmentManager)
        }
        when (index) {
            0 -> {
                loadSvg(this@MainActivity, svgaImageView, "img_index_select")
                findViewById<SVGAImageView>(R.id.iv_dynamic).setImageResource(R.mipmap.img_dynamic_unselect)
                findViewById<SVGAImageView>(R.id.iv_chat).setImageResource(R.mipmap.img_message_unselect)
                findViewById<SVGAImageView>(R.id.iv_mine).setImageResource(R.mipmap.img_mine_unselect)
                // mCurrentIndex still holds the previous tab at this point, so a match means the
                // same tab was tapped again.
                if (mCurrentIndex == index) EventBus.getDefault().post(EventScrollTop(index))
            }
            1 -> {
                loadSvg(this@MainActivity, svgaImageView, "img_dynamic_select")
                findViewById<SVGAImageView>(R.id.iv_index).setImageResource(R.mipmap.img_index_unselect)
                findViewById<SVGAImageView>(R.id.iv_chat).setImageResource(R.mipmap.img_message_unselect)
                findViewById<SVGAImageView>(R.id.iv_mine).setImageResource(R.mipmap.img_mine_unselect)
                if (mCurrentIndex == index) EventBus.getDefault().post(EventScrollTop(index))
            }
            // No animation is loaded for this tab; all four other icons are reset to their
            // unselected images.
            2 -> {
                findViewById<SVGAImageView>(R.id.iv_index).setImageResource(R.mipmap.img_index_unselect)
                findViewById<SVGAImageView>(R.id.iv_dynamic).setImageResource(R.mipmap.img_dynamic_unselect)
                findViewById<SVGAImageView>(R.id.iv_mine).setImageResource(R.mipmap.img_mine_unselect)
                findViewById<SVGAImageView>(R.id.iv_chat).setImageResource(R.mipmap.img_message_unselect)
            }
            3 -> {
                loadSvg(this@MainActivity, svgaImageView, "img_message_select")
                findViewById<SVGAImageView>(R.id.iv_index).setImageResource(R.mipmap.img_index_unselect)
                findViewById<SVGAImageView>(R.id.iv_dynamic).setImageResource(R.mipmap.img_dynamic_unselect)
                findViewById<SVGAImageView>(R.id.iv_mine).setImageResource(R.mipmap.img_mine_unselect)
                if (mCurrentIndex == index) EventBus.getDefault().post(EventScrollTop(index))
            }
            4 -> {
                loadSvg(this@MainActivity, svgaImageView, "img_mine_select")
                findViewById<SVGAImageView>(R.id.iv_index).setImageResource(R.mipmap.img_index_unselect)
                findViewById<SVGAImageView>(R.id.iv_dynamic).setImageResource(R.mipmap.img_dynamic_unselect)
                findViewById<SVGAImageView>(R.id.iv_chat).setImageResource(R.mipmap.img_message_unselect)
            }
        }
        // The index is updated last so that the comparisons above see the previous tab.
        this.mCurrentIndex = index
    }


    /**
     * Only successful payments refresh the VIP level. event.show decides whether the tip popup
     * appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        if (event.status) {
            loadUserVipLevel(event.show)
        }
    }

    /**
     * 开启心跳服务
     */
    private fun startUserService() {
        // On each tick, the online check runs first, so the tick that finds the user online hides
        // the popup and stops the poll without queuing the job. While the user is offline and the
        // network is up, each tick queues the background job again.
        showLoading()
        mCountDownCall = countDownCall(0, 15) {
            if (BaseApplication.getInstance().isUserOnLineStatus) {
                hideLoading()
                mCountDownCall?.dispose()
            }
            if (NetWorkUtils.IsNetWorkEnable(this)) {
                if (!BaseApplication.getInstance().isUserOnLineStatus) {
                    BaseJobIntentService.enqueueJobService(BaseApplication.getInstance())
                }
            }
        }
    }

    private fun showLoading() {
        // Showing is skipped while the activity is finishing. A popup that is already visible is
        // not shown a second time.
        if (!isFinishing) {
            if (mLoadingDialog == null || !mLoadingDialog!!.isShow) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = showLoadingPopup(this@MainActivity, false, "状态连接中") {
                    }
                }
                mLoadingDialog?.show()
            }
        }
    }

    private fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    /**
     * 查询女神是否上传了形象视频
     */
    private fun loadGalleryExists() {
        // A null response or missing data counts as "not uploaded", so the profile popup is shown.
        val params: HashMap<String, Any> = HashMap()
        params["user_id"] = UserDao.userId
        params["type"] = 3
        Api.getBaseModel().subscribe(this@MainActivity, Api.getApiService().loadGalleryExists(params), object : ObserverResponseListener<BaseResponse<GalleryExitInfo>>() {
            override fun onNext(response: BaseResponse<GalleryExitInfo>?) {
                UserDao.setProfileCompleted(response?.data?.exists ?: false)
                if (!UserDao.isProfileCompleted()) {
                    showProfilePopup()
                }
                // If tab 0 is already current, no fragment is replaced and this call only posts
                // EventScrollTop(0).
                handleFragment(0, findViewById(R.id.iv_index))
            }

            // On error the stored completion flag is left unchanged, but the popup is still shown
            // as if the profile were incomplete.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage("获取是否上传形象视频失败")
                showProfilePopup()
                handleFragment(0, findViewById(R.id.iv_index))
            }
        })
    }

    private fun showProfilePopup() {
        // Touching outside or pressing back cannot dismiss this popup.
        XPopup.Builder(this@MainActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(ProfileCompletePopup(this@MainActivity))
                .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reconnectOnline(event: EventOnlineStatus) {
        if (event.status) {
            hideLoading()
        } else {
            showLoading()
        }
        if (!event.status && NetWorkUtils.IsNetWorkEnable(this)) {
            BaseJobIntentService.enqueueJobService(BaseApplication.getInstance())
        }
    }

    /**
     * The poll, the popup and the IM listener are all released before super.onDestroy, so later IM
     * messages are no longer turned into events by this activity's listener.
     */
    override fun onDestroy() {
        mCountDownCall?.dispose()
        hideLoading()
        mImMessageListener?.let { TIMManager.getInstance().removeMessageListener(it) }
        super.onDestroy()
    }

    /**
     * Without super, the view and fragment state is not written to the bundle, so a recreated
     * activity starts from the fragments built fresh in mFragmentList.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用super，不保存状态
    }

    override fun getPageName(): String {
        return "首页主界面"
    }
}
