/*
 * Opens a one-to-one chat screen once storage, camera and audio permissions are granted, and
 * builds the chat UI only after the partner's level has been fetched. Control runs from initView
 * to loadUserVipLevel to initChat, whether that request succeeds or fails. initChat sets mUserId
 * and wires the title bar, input handlers, gift button and message clicks. Sending text, voice,
 * pictures and camera shots is gated by the current user's VIP status and level from UserDao, with
 * a recharge popup on refusal. Masked contact details lead to buyContact, partner messages
 * arriving on the event bus are appended, and gallery picks come back through onActivityResult as
 * image messages.
 */
package cn.galvivel.android.ui.activity.chat

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.TTTEngineInit
import cn.galvivel.android.entity.event.EventSendMessage
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.user.ContactInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.popup.EditRemarkPopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.copyText
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.openGallery
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showGiftPopup
import cn.galvivel.android.utils.showPopup
import cn.galvivel.android.utils.showVipRechargePopup
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.blankj.utilcode.util.KeyboardUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.component.AudioPlayer
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_chat.*
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 会话聊天页面
 */
class ChatActivity : BaseActivity() {

    /**
     * Holds the intent key, the gallery request code and actionChat, the entry point other screens
     * use to open this chat.
     */
    companion object {
        private const val EXTRA_CHAT_INFO: String = "extra_chat_info"

        //照片选择requestCode
        private const val REQUEST_CODE_PHOTO: Int = 180

        /**
         * The chat info travels as a Serializable extra under EXTRA_CHAT_INFO, which initView
         * reads back. The activity starts only when the permission callback reports true;
         * otherwise a toast is shown and nothing opens.
         */
        fun actionChat(activity: FragmentActivity, chatInfo: ChatInfo) {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            requestAppPermissions(activity, permissions) {
                if (it) {
                    Intent(activity, ChatActivity::class.java).run {
                        putExtra(EXTRA_CHAT_INFO, chatInfo)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }

                } else {
                    showCenterToast("请打开存储和相机权限~")
                }
            }
        }
    }

    //对方用户ID
    private var mUserId = 0

    override fun getLayoutId() = R.layout.activity_chat

    override fun getPageName(): String? = "消息详情页"

    override fun useEventBus(): Boolean = true

    /**
     * If the extra is missing or is not a ChatInfo, loadUserVipLevel never runs, so initChat is
     * skipped and the chat layout stays uninitialised.
     */
    override fun initView() {
        val chatInfo = intent.getSerializableExtra(EXTRA_CHAT_INFO)
        if (chatInfo != null && chatInfo is ChatInfo) {
            loadUserVipLevel(chatInfo.userId, chatInfo)
        }
    }

    //获取用户联系方式
    private fun loadUserContact() {
        // Fetches the partner's contact info for mUserId and fills the notice area. It is only
        // called from initChat, after mUserId has been set. A failed request, a non-ok response or
        // null data hides the notice area.
        Api.getBaseModel().subscribe(
            this, Api.getApiService().loadContactInfo(mUserId),
            object : ObserverResponseListener<BaseResponse<ContactInfo>>() {
                override fun onNext(response: BaseResponse<ContactInfo>) {
                    if (response.isOk() && response.data != null) {
                        val info = response.data
                        // Example: weixin "" and qq "" hide the area and attach no listeners.
                        // weixin "ab***" and qq "" show only the WeChat row.
                        if (TextUtils.isEmpty(info.weixin) && TextUtils.isEmpty(info.qq)) {
                            chat_layout.noticeLayout?.alwaysShow(false)
                            return
                        }
                        chat_layout.noticeLayout?.alwaysShow(true)
                        //微信联系方式
                        if (!TextUtils.isEmpty(info.weixin)) {
                            chat_layout.noticeLayout?.mWechatContainer?.visibility = View.VISIBLE
                            chat_layout.noticeLayout?.wechatView?.text = info.weixin
                            // A value containing '*' counts as masked. The button then gets the
                            // second label, and a click on it goes to buyContact instead of
                            // copying.
                            chat_layout.noticeLayout?.wechatCopyView?.text = if (!info.weixin.contains("*")) {
                                "复制"
                            } else {
                                "查看"
                            }
                        } else {
                            chat_layout.noticeLayout?.mWechatContainer?.visibility = View.GONE
                        }
                        //QQ联系方式
                        if (!TextUtils.isEmpty(info.qq)) {
                            chat_layout.noticeLayout?.mQQContainer?.visibility = View.VISIBLE
                            chat_layout.noticeLayout?.qqView?.text = info.qq
                            chat_layout.noticeLayout?.qqCopyView?.text = if (!info.qq.contains("*")) {
                                "复制"
                            } else {
                                "查看"
                            }
                        } else {
                            chat_layout.noticeLayout?.mQQContainer?.visibility = View.GONE
                        }
                        // The click reads the text on screen at click time, not info.weixin. So
                        // after buyContact swaps in the unmasked value, the same button copies it.
                        // A non-VIP always gets the recharge popup, whether or not the value is
                        // masked.
                        chat_layout.noticeLayout?.wechatCopyView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                UmengEvent.eventContactWay()
                                if (UserDao.isVip()) {
                                    val content = chat_layout.noticeLayout?.wechatView?.text.toString()
                                    if (!content.contains("*")) {
                                        copyText(this@ChatActivity, content)
                                        showCenterToast("复制成功")
                                    } else {
                                        buyContact()
                                    }
                                } else {
                                    showVipRechargePopup(this@ChatActivity, "立即成为VIP\n只有VIP才能查看女神的联系方式", 0)
                                }
                            }
                        })
                        // Same rule as the WeChat button, applied to the QQ row.
                        chat_layout.noticeLayout?.qqCopyView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                UmengEvent.eventContactWay()
                                if (UserDao.isVip()) {
                                    val content = chat_layout.noticeLayout?.qqView?.text.toString()
                                    if (!content.contains("*")) {
                                        copyText(this@ChatActivity, content)
                                        showCenterToast("复制成功")
                                    } else {
                                        buyContact()
                                    }
                                } else {
                                    showVipRechargePopup(this@ChatActivity, "立即成为VIP\n只有VIP才能查看女神的联系方式", 0)
                                }
                            }
                        })
                    } else {
                        chat_layout.noticeLayout?.alwaysShow(false)
                    }
                }

                // Any request failure also hides the notice area.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    chat_layout.noticeLayout?.alwaysShow(false)
                }

            })
    }

    //初始化聊天页面
    private fun initChat(chatInfo: ChatInfo, isVip: Boolean) {
        // initDefault runs first, before setChatInfo and any title-bar, input or message-layout
        // setup reads the layout.
        chat_layout.initDefault()
        // Set before loadUserContact, calls, gifts and message filtering read it. Until initChat
        // runs it stays 0.
        mUserId = chatInfo.userId
        chat_layout.setChatInfo(chatInfo)
        chat_layout.inputLayout?.disableSendFileAction(true)
        chat_layout.titleBar?.setTitle("备注", ITitleBarLayout.POSITION.RIGHT)
        // The partner profile's selfSignature is passed as the image source of the title-bar level
        // icon. A null profile gives an empty string.
        val userProfile = TIMFriendshipManager.getInstance().queryUserProfile(chatInfo.id)
        //等级图标和背景
        val vipInfo = UserDao.userVipInfo()
        val bgUrl = vipInfo?.current?.background ?: ""
        val bubbleUrl = vipInfo?.current?.chat_bubble ?: ""
        chat_layout.titleBar?.userLevel?.let {
            ImageLoaderUtil.loadImgNoPlace(this, it, userProfile?.selfSignature ?: "")
        }
        if (!TextUtils.isEmpty(bgUrl)) {
            chat_layout?.messageBackGround?.let { loadSvg(this, it, bgUrl) }
        }
        if (!TextUtils.isEmpty(bubbleUrl)) {
            chat_layout.messageLayout?.setRightBubble(resources.getDrawable(R.drawable.chat_bubble_myself_vip))
        } else {
            chat_layout.messageLayout?.setRightBubble(null)
        }
        // isVip is true only when loadUserVipLevel saw a partner level above 3.
        if (isVip) {
            chat_layout.messageLayout?.setLeftBubble((resources.getDrawable(R.drawable.chat_bubble_other_vip)))
        } else {
            chat_layout.messageLayout?.setLeftBubble(null)
        }
        // Contact details are requested only when UserDao.isGirl() is false.
        if (!UserDao.isGirl()) {
            loadUserContact()
        }
        // The popup callback writes the remark through modifyFriend under the key
        // Tag_SNS_IM_Remark. On success the middle title becomes the remark; on error the SDK's
        // description is shown.
        chat_layout.titleBar?.rightTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UmengEvent.eventRemark()
                val editRemarkPopup = EditRemarkPopup(this@ChatActivity) { remark ->
                    TIMFriendshipManager.getInstance()
                        .modifyFriend(
                            chatInfo.id,
                            hashMapOf<String, Any>("Tag_SNS_IM_Remark" to remark),
                            object : TIMCallBack {
                                override fun onError(code: Int, desc: String?) {
                                    showMessage(desc)
                                }

                                override fun onSuccess() {
                                    chat_layout.titleBar?.setTitle(remark, ITitleBarLayout.POSITION.MIDDLE)
                                }
                            }
                        )
                }
                showPopup(this@ChatActivity, editRemarkPopup).show()
            }
        })
        // Each Boolean-returning callback tells the input layout whether to continue the action;
        // false means this handler refused it or already handled it.
        chat_layout.inputLayout.setVideoAudioHandler(object : InputLayout.VideoAudioHandler {
            override fun onVideoTalk() {
                TTTEngineInit.callUser(this@ChatActivity, mUserId, LocalConstans.CALL_TYPE_VIDEO)
            }

            // Sending is allowed for VIPs or when isGirl() is true. Anyone else gets the keyboard
            // hidden, a mode-0 recharge popup and false.
            override fun onMessageSend(): Boolean {
                UmengEvent.eventSendMessage()
                if (!UserDao.isVip() && !UserDao.isGirl()) {
                    KeyboardUtils.hideSoftInput(this@ChatActivity)
                    showVipRechargePopup(this@ChatActivity, "主播设置了只接受VIP用户的回信\n立即成为VIP即可无限畅聊", 0)
                    return false
                }
                return true
            }

            override fun onAudioTalk() {
                TTTEngineInit.callUser(this@ChatActivity, mUserId, LocalConstans.CALL_TYPE_AUDIO)
            }

            // Level defaults to 0 when no VIP info exists. Example: a level-1 VIP gets a mode-1
            // popup naming their level text; level 0 without VIP gets mode 0; level 2 returns
            // true. When isGirl() is true it always passes.
            override fun onVoiceTalk(): Boolean {
                UmengEvent.eventSendVoice()
                val vipLevel = UserDao.userVipInfo()?.current?.value ?: 0
                if (vipLevel <= 1 && !UserDao.isGirl()) {
                    if (UserDao.isVip()) {
                        showVipRechargePopup(this@ChatActivity,
                            "尊贵的${UserDao.userVipInfo()?.current?.text}VIP用户\n黄金及以上用户才能发送语音", 1)
                    } else {
                        showVipRechargePopup(this@ChatActivity, "立即成为VIP\n只有VIP才能发送语音", 0)
                    }
                    return false
                }
                return true
            }

            // When allowed, type 0 opens the gallery with request code REQUEST_CODE_PHOTO and
            // returns false, since the pick returns through onActivityResult. Type 1 returns true
            // when allowed. Any other type, or a refused 0 or 1, falls through to the popup.
            override fun onMoreTalk(type: Int): Boolean {
                when (type) {
                    //0:相册;1:相机
                    0 -> {
                        UmengEvent.eventCameraPhoto("照片")
                        val vipLevel = UserDao.userVipInfo()?.current?.value ?: 0
                        if (vipLevel > 1 || UserDao.isGirl()) {
                            openGallery(this@ChatActivity, 1, REQUEST_CODE_PHOTO)
                            return false
                        }
                    }
                    1 -> {
                        UmengEvent.eventCameraPhoto("相机")
                        val vipLevel = UserDao.userVipInfo()?.current?.value ?: 0
                        if (vipLevel > 1 || UserDao.isGirl()) {
                            return true
                        }
                    }
                }
                // A VIP below the level threshold gets a mode-1 popup with their level text; a
                // non-VIP gets mode 0. Every type other than 0 uses the camera wording.
                if (UserDao.isVip()) {
                    showVipRechargePopup(
                        this@ChatActivity,
                        if (type == 0) {
                            "尊贵的${UserDao.userVipInfo()?.current?.text}VIP用户\n黄金及其以上用户才能发送图片"
                        } else {
                            "尊贵的${UserDao.userVipInfo()?.current?.text}VIP用户\n黄金及其以上用户才能拍摄照片"
                        },
                        1
                    )
                } else {
                    showVipRechargePopup(
                        this@ChatActivity,
                        if (type == 0) {
                            "立即成为VIP\n只有VIP才能发送图片"
                        } else {
                            "立即成为VIP\n只有VIP才能拍摄照片"
                        },
                        0
                    )
                }
                return false
            }

        })
        // Hides the keyboard before opening the gift popup for mUserId with the chat gift source.
        chat_layout.sendGiftView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(this@ChatActivity)
                showGiftPopup(this@ChatActivity, mUserId, UserConfig.GIFT_CHAT_SOURCE)
            }
        })

        // The long-click handler shifts position down by one before asking the message layout for
        // the item menu.
        chat_layout.messageLayout?.setOnItemClickListener(object : MessageLayout.OnItemClickListener {
            override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                // 长按弹出消息菜单，位置减一
                chat_layout.messageLayout.showItemPopMenu(position - 1, messageInfo, view)
            }

            // Only avatars on other users' messages open a profile; the IM sender id is mapped
            // back to a user id through UserDao. Own messages and null items do nothing.
            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                if (messageInfo == null) {
                    return
                }
                if (!messageInfo.isSelf) {
                    PersonCenterActivity.actionPersonCenter(
                        this@ChatActivity,
                        UserDao.getUserIdByImId(messageInfo.fromUser)
                    )
                }
            }

        })
    }


    /**
     * Stops any voice message playback when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.getInstance().stopPlay()
    }

    /**
     * exitChat leaves the current conversation as the activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        //退出当前会话
        chat_layout.exitChat()
    }

    /**
     * 本地插入一条消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMessage(event: EventSendMessage) {
        // The sender is compared with the IM id derived from mUserId, so messages from other
        // conversations are dropped. Events arriving before initChat are compared against the id
        // for 0.
        if (event.message?.fromUser == UserDao.getUserImIdById(mUserId)) {
            chat_layout.chatManager.currentProvider.addMessageInfo(event.message)
        }
    }

    //购买联系方式
    fun buyContact() {
        // Called from either copy button when a VIP clicks a masked value. On success it posts
        // EventUpdateUserInfo(true) and writes both purchased values. It then sets both labels to
        // the copy text, so the next click copies. A non-ok response shows the server message;
        // onError does nothing.
        Api.getBaseModel().subscribe(
            this, Api.getApiService()
                .buyContactWay(mUserId),
            object : ObserverResponseListener<BaseResponse<ContactInfo>>() {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<ContactInfo>) {
                    if (t.isOk()) {
                        EventBus.getDefault().post(EventUpdateUserInfo(true))
                        showMessage("购买联系方式成功!")
                        chat_layout.noticeLayout.wechatView.text = t.data.weixin
                        chat_layout.noticeLayout.qqView.text = t.data.qq
                        chat_layout.noticeLayout.wechatCopyView.text = "复制"
                        chat_layout.noticeLayout.qqCopyView.text = "复制"
                    } else {
                        showMessage(t.message)
                    }
                }
            })
    }

    //获取用户VIP信息
    private fun loadUserVipLevel(userId: Int, chatInfo: ChatInfo) {
        // initChat runs on both error and success, so the chat is always built once the request
        // completes. Example: a partner level of 4 gives isVip true; 3, a missing level, or null
        // data gives false.
        Api.getBaseModel().subscribe(this, Api.getApiService()
            .loadUserLevel(userId), object : ObserverResponseListener<BaseResponse<UserVipInfo>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                initChat(chatInfo, false)
            }

            override fun onNext(t: BaseResponse<UserVipInfo>?) {
                initChat(chatInfo, t != null && t.isOk() && t.data != null && (t.data.current?.value ?: 0) > 3)
            }
        }, true, false)
    }

    //选择图片回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent or an empty selection sends nothing. Otherwise only the first selected
        // path is sent, as an image message built from its file URI, and the soft keyboard is then
        // hidden.
        if (requestCode == REQUEST_CODE_PHOTO && data != null) {
            val mSelected = Matisse.obtainPathResult(data)
            if (mSelected == null || mSelected.isEmpty()) {
                return
            }
            chat_layout.inputLayout.messageHandler
                .sendMessage(MessageInfoUtil.buildImageMessage(Uri.fromFile(File(mSelected[0])), true))
            chat_layout.inputLayout.hideSoftInput()
        }
    }
}
