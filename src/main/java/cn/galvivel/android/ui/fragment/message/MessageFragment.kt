/*
 * Shows the instant-messaging conversation list with a few app-built rows inserted at the top (a
 * friends entry with the follower count, an expand/collapse toggle and an ad row), plus a
 * title-bar action that clears every conversation. Control starts in init: the views and listeners
 * are set up first, then the follower count is fetched, and either outcome of that request reloads
 * the conversation list through initDefaultMsg. Each reload installs the new data provider,
 * inserts the app-built rows, updates the clear action and re-registers the message listeners.
 * Pull-to-refresh, the fans-refresh event and the scroll-to-top event all re-enter at
 * loadTotalFollowers.
 */
package cn.galvivel.android.ui.fragment.message

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshFans
import cn.galvivel.android.entity.event.EventScrollTop
import cn.galvivel.android.entity.user.TotalFollowerInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.chat.ChatActivity
import cn.galvivel.android.ui.activity.chat.SystemMsgActivity
import cn.galvivel.android.ui.activity.message.MineFriendsActivity
import cn.galvivel.android.ui.activity.mine.VipCenterActivity
import cn.galvivel.android.ui.activity.wallet.recharge.NobleCenterActivity
import cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.scrollToTop
import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.XPopup
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMMessageUpdateListener
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment(), View.OnClickListener {

    /**
     * Only clicks whose view id is tv_forward are handled; any other id falls through the when and
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_forward -> {
                val conversationList = conversation_layout.conversationList
                val adapter = conversationList.adapter
                val conversations = adapter?.conversationList
                // When the adapter list is empty there is nothing to clear, so no confirmation
                // popup is shown.
                if (conversations?.isEmpty() == true) return
                XPopup.Builder(mActivity).asCustom(
                    BaseDeleteConfirmPopup(
                        mActivity,
                        "确定清空所有消息?"
                    ) {
                        conversations!!.filter { //过滤没有 id 的自定义项
                            !TextUtils.isEmpty(it.id)
                        }.forEach {
                            // Each remaining conversation is deleted one at a time through the
                            // kit. The id filter keeps out the rows built by handleExpand, which
                            // never set an id.
                            ConversationManagerKit.getInstance()
                                .deleteConversation(it.id, false)
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * initView must run first, because the follower request's callbacks reach the conversation
     * layout and refresh widgets that it sets up.
     */
    override fun init() {
        initView()
        loadTotalFollowers()
    }

    /**
     * Follower count shown in the friends row text. It becomes 0 when the response has no data or
     * the request fails.
     */
    private var totalFollower = 0

    /**
     * Both callbacks reload the conversation list, so the list is refreshed even when the follower
     * request fails. The true flag marks the reload as an initial one, which lets an empty list
     * force expansion.
     */
    private fun loadTotalFollowers() {
        Api.getBaseModel().subscribe(
            mActivity,
            Api.getApiService().loadTotalFollower(UserDao.userId),
            object : ObserverResponseListener<BaseResponse<TotalFollowerInfo>>() {
                override fun onNext(t: BaseResponse<TotalFollowerInfo>) {
                    totalFollower = t.data?.total_followers ?: 0
                    initDefaultMsg(initFlag = true)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    totalFollower = 0
                    initDefaultMsg(initFlag = true)
                }
            })
    }

    /**
     * Whether the friends row is shown. The type-4 toggle row flips it, and an initial load that
     * finds no conversations forces it to true.
     */
    private var mExpandFlag = false

    /**
     * The IM listeners of the latest initDefaultMsg; each call replaces them, and onDestroyView
     * removes them.
     */
    private var mUpdateListener: TIMMessageUpdateListener? = null
    private var mNewMessageListener: TIMMessageListener? = null

    private fun initView() {
        //沉浸式处理
        fl_title.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        title_bar_message?.forwardTextView?.setOnClickListener(this)
        refresh_message?.setColorSchemeColors(mActivity.resources.getColor(R.color.colorAccent))
        // Refreshing re-fetches the follower count. The spinner is stopped later, in
        // initDefaultMsg's load callback.
        refresh_message.setOnRefreshListener { loadTotalFollowers() }

        conversation_layout.initDefault()

        conversation_layout.conversationList.setOnItemLongClickListener(object :
            ConversationListLayout.OnItemLongClickListener {
            override fun OnItemLongClick(
                view: View?,
                position: Int,
                conversationInfo: ConversationInfo
            ) {
                // Only type-1 rows offer deletion on long press. The app-built rows use types 3, 4
                // and 5, so they are never offered.
                if (conversationInfo.type == 1) {
                    XPopup.Builder(mActivity).asCustom(
                        BaseDeleteConfirmPopup(
                            mActivity,
                            "确定删除消息嘛?"
                        ) {
                            ConversationManagerKit.getInstance()
                                .deleteConversation(conversationInfo.id, false)
                        }
                    ).show()
                }
            }
        })
        conversation_layout.conversationList?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The position is cached so that onEventScrollTop can pass it to scrollToTop. The
                // cast assumes the list uses a LinearLayoutManager.
                mFirstVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        })
        conversation_layout.conversationList.setOnItemClickListener(object :
            ConversationListLayout.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, conversationInfo: ConversationInfo) {
                conversationInfo.run {
                    // Types 3, 4 and 5 match the rows built in handleExpand. Every other type
                    // opens a chat.
                    when (type) {
                        3 -> {//广告
                            UmengEvent.eventMessageBanner()
                            // VIP users go to the noble center and everyone else goes to the VIP
                            // center.
                            if (UserDao.isVip()) {
                                NobleCenterActivity.actionNoble(mActivity)
                            } else {
                                VipCenterActivity.actionVipCenter(mActivity)
                            }
                        }
                        4 -> {//向下展开
                            mExpandFlag = !mExpandFlag
                            // The false flag matters when there are no conversations. With true,
                            // an empty list would set mExpandFlag back to true, and the toggle
                            // could never collapse.
                            initDefaultMsg(initFlag = false)
                        }
                        5 -> {//我的好友
                            MineFriendsActivity.actionMineFriend(mActivity)
                        }
                        else -> {
                            // The "uimeet" conversation opens SystemMsgActivity without a user id.
                            // Other conversations open ChatActivity with the app user id looked up
                            // from the IM id.
                            if (conversationInfo.id == "uimeet") {//UI小助手特殊处理
                                val chatInfo = ChatInfo()
                                chatInfo.type = TIMConversationType.C2C
                                chatInfo.chatName = conversationInfo.title
                                chatInfo.id = conversationInfo.id
                                SystemMsgActivity.actionSystemMsg(
                                    mActivity,
                                    chatInfo
                                )
                            } else {
                                val chatInfo = ChatInfo()
                                chatInfo.type = TIMConversationType.C2C
                                chatInfo.chatName = conversationInfo.title
                                chatInfo.id = conversationInfo.id
                                chatInfo.userId = UserDao.getUserIdByImId(conversationInfo.id)
                                ChatActivity.actionChat(mActivity, chatInfo)
                            }
                        }

                    }
                }
            }
        })
    }

    /**
     * Builds the rows in the order friends (only when expanded), toggle, then ad (only when
     * eligible), and inserts them at positions 0 upward. Their lastMessageTime values are the
     * current millis times 101, 95 and 90, so the friends row always holds the largest value, then
     * the toggle, then the ad.
     */
    @SuppressLint("RestrictedApi")
    private fun handleExpand() {
        val expandList = ArrayList<ConversationInfo>()
        if (mExpandFlag) {
            val myFriend = ConversationInfo()
            myFriend.title = "我的好友"
            myFriend.type = 5
            myFriend.iconUrlList = mutableListOf<Any>(R.mipmap.icon_mine_friends)
            val messageInfo = MessageInfo().apply {
                // The follower count is shown as the row text; for example, totalFollower 12 gives
                // "粉丝数12人". msgTime is in seconds.
                extra = "粉丝数${totalFollower}人"
                msgTime = System.currentTimeMillis() / 1000
            }
            myFriend.lastMessage = messageInfo
            myFriend.lastMessageTime = System.currentTimeMillis() * 101
            expandList.add(myFriend)
        }
        val collapseOrExpand = ConversationInfo()
        collapseOrExpand.type = 4
        collapseOrExpand.title = if (mExpandFlag) "向上收缩" else "向下展开"
        collapseOrExpand.lastMessageTime = System.currentTimeMillis() * 95
        expandList.add(collapseOrExpand)
        // The elvis operator binds tighter than <, so missing VIP info counts as level 0. A level
        // of 5 shows the ad, and a level of 6 hides it.
        if (!UserDao.isGirl()
            && UserDao.userVipInfo()?.current?.value ?: 0 < 6
        ) {//非女生且vip等级<6时展示
            val ad = ConversationInfo()
            ad.title = "ADTitle"
            ad.type = 3
            ad.iconUrlList = mutableListOf<Any>(R.drawable.shape_default_ad)
            ad.lastMessageTime = System.currentTimeMillis() * 90
            expandList.add(ad)
        }
        for (i in expandList.indices) {
            conversation_layout?.addConversationInfo(i, expandList[i])
        }
    }

    /**
     * Reloads the conversations from the kit and re-registers the IM listeners. initFlag is true
     * only when the call comes from loadTotalFollowers.
     */
    private fun initDefaultMsg(initFlag: Boolean) {
        ConversationManagerKit.getInstance()
            .loadConversation(object : IUIKitCallBack {
                @SuppressLint("RestrictedApi")
                override fun onSuccess(data: Any) {
                    // The spinner is stopped on both success and error.
                    refresh_message?.isRefreshing = false
                    (data as ConversationProvider).let {
                        // An initial load with no conversations expands the header, so the friends
                        // row appears instead of just the toggle and the ad.
                        if (it.dataSource.size == 0
                            && initFlag
                        ) {
                            mExpandFlag = true
                        }
                        // The provider is installed before handleExpand runs, so the app-built
                        // rows are added to the new data rather than the old.
                        conversation_layout?.conversationList?.adapter?.setDataProvider(it as IConversationProvider)
                        handleExpand()
                        updateClearState()
                    }
                }

                override fun onError(module: String, errCode: Int, errMsg: String) {
                    refresh_message?.isRefreshing = false
                    showMessage("加载消息失败")
                }
            })
        // The previous listeners are removed before new ones are created, so repeated reloads do
        // not leave several listeners registered with TIMManager.
        removeImListeners()
        mUpdateListener = object : TIMMessageUpdateListener {
            override fun onMessagesUpdate(arg0: MutableList<TIMMessage>?): Boolean {
                updateClearState()
                return true
            }
        }
        TIMManager.getInstance().addMessageUpdateListener(mUpdateListener)
        mNewMessageListener = object : TIMMessageListener {
            override fun onNewMessages(arg0: MutableList<TIMMessage>?): Boolean {
                updateClearState()
                // False lets the listeners after this one have the messages too.
                return false
            }
        }
        TIMManager.getInstance().addMessageListener(mNewMessageListener)
    }

    /**
     * A listener that has not been created yet is skipped.
     */
    private fun removeImListeners() {
        mUpdateListener?.let { TIMManager.getInstance().removeMessageUpdateListener(it) }
        mNewMessageListener?.let { TIMManager.getInstance().removeMessageListener(it) }
    }

    /**
     * The listeners are removed before the view goes away, because their callbacks reach
     * view-bound widgets through updateClearState.
     */
    override fun onDestroyView() {
        removeImListeners()
        super.onDestroyView()
    }

    /**
     * Hides the clear action when no conversation has an id. For example, a list holding only the
     * toggle and the ad filters down to empty, so the action is hidden. A null adapter list fails
     * the check and leaves the action visible.
     */
    private fun updateClearState() {
        val conversationInfoList =
            conversation_layout?.conversationList?.adapter?.conversationList
                ?.filter { !TextUtils.isEmpty(it.id) }//过滤没有 id 的自定义项
        if (conversationInfoList?.isEmpty() == true) {
            title_bar_message?.forwardTextView?.visibility =
                View.GONE
        } else {
            title_bar_message?.forwardTextView?.visibility =
                View.VISIBLE
        }
    }

    /**
     * Written by the scroll listener and read by onEventScrollTop.
     */
    private var mFirstVisibleItemPosition = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFansNum(event: EventRefreshFans) {
        loadTotalFollowers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        // Acts only on events whose index is 3, and only while the fragment is visible.
        if (event.index == 3
            && isVisible
        ) {
            // When the helper returns true, the spinner is shown and the whole chain reloads
            // through loadTotalFollowers.
            if (scrollToTop(mFirstVisibleItemPosition, conversation_layout?.conversationList)) {
                refresh_message.isRefreshing = true
                loadTotalFollowers()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
