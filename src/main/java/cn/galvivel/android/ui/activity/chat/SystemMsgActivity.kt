/*
 * Shows one chat's system messages in a read-only message list. A ChatInfo arrives through the
 * intent; initView binds a MessageListAdapter to the layout, points the shared C2CChatManagerKit
 * at that chat and asks for the first page. The kit's callback hands back a ChatProvider that
 * becomes the adapter's data source, and onDestroy detaches it again.
 */
package cn.galvivel.android.ui.activity.chat

import android.app.Activity
import android.content.Intent
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

/**
 *  Description:系统消息详情
 */
class SystemMsgActivity : BaseActivity() {
    /**
     * Set in initView before any load starts; onDestroy reads it, so it relies on initView having
     * run.
     */
    private lateinit var mAdapter: MessageListAdapter
    private lateinit var mChatManagerKit: C2CChatManagerKit

    override fun getLayoutId() = R.layout.activity_system_msg
    override fun getPageName() = "系统消息详情页"
    override fun initView() {
        mAdapter = MessageListAdapter()
        val mMessageLayout = findViewById<MessageLayout>(R.id.chat_message_layout)
        mMessageLayout.adapter = mAdapter
        // The kit comes from getInstance, so the chat set on the next line is held by that shared
        // object, not by this page.
        mChatManagerKit = C2CChatManagerKit.getInstance()
        // The extra must be present, since the cast fails on null; actionSystemMsg is the launcher
        // that puts it.
        val chatInfo = intent.getSerializableExtra(EXTRA_CHAT_INFO) as ChatInfo
        mChatManagerKit.setCurrentChatInfo(chatInfo)
        // A null anchor asks for the first page, the only case that installs a data source.
        loadChatMessages(null)
    }

    override fun onDestroy() {
        // The shared kit keeps the provider, so it lets go of this page's adapter.
        mAdapter.setDataSource(null)
        super.onDestroy()
    }

    /**
     * 获取消息
     */
    private fun loadChatMessages(lastMessage: MessageInfo? = null) {
        // When the IM SDK flag reports a connection, messages load from the server, otherwise from
        // the local store; both callbacks handle the result the same way.
        if (NetWorkUtils.sIMSDKConnected) {
            mChatManagerKit.loadChatMessages(lastMessage,
                object : IUIKitCallBack {
                    override fun onSuccess(data: Any) {
                        // Only a first load swaps the adapter's provider; a load anchored on an
                        // earlier message leaves the current source in place.
                        if (lastMessage == null) {
                            mAdapter.setDataSource(data as ChatProvider)
                        }
                    }

                    override fun onError(module: String, errCode: Int, errMsg: String) {
                        ToastUtil.toastLongMessage(errMsg)
                        // A failed first load empties the list; the error text is shown as a long
                        // toast in every failure.
                        if (lastMessage == null) {
                            mAdapter.setDataSource(null)
                        }
                    }
                })
        } else {
            mChatManagerKit.loadLocalChatMessages(lastMessage,
                object : IUIKitCallBack {
                    override fun onSuccess(data: Any) {
                        if (lastMessage == null) {
                            mAdapter.setDataSource(data as ChatProvider)
                        }
                    }

                    override fun onError(module: String, errCode: Int, errMsg: String) {
                        ToastUtil.toastLongMessage(errMsg)
                        if (lastMessage == null) {
                            mAdapter.setDataSource(null)
                        }
                    }
                })
        }
    }

    companion object {
        private const val EXTRA_CHAT_INFO = "extra_chat_info"

        /**
         * 系统消息
         */
        fun actionSystemMsg(activity: Activity, chatInfo: ChatInfo) {
            val intent = Intent(activity, SystemMsgActivity::class.java)
            intent.putExtra(EXTRA_CHAT_INFO, chatInfo)
            activity.startActivity(intent)
        }
    }
}
