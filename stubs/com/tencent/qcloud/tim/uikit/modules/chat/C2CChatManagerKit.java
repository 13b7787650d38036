// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单聊管理。每个对方一个 ChatProvider，随会话变化自动同步；正在显示的会话（enterChat）收到的消息立即标为已读。
 */
public class C2CChatManagerKit implements TIMRefreshListener {
    private static final String MODULE = "C2CChatManagerKit";
    private static C2CChatManagerKit sInstance;

    private ChatInfo mCurrentChatInfo;
    private final Map<String, ChatProvider> mProviders = new HashMap<>();
    private String mOwner = "";
    private String mChattingPeer;

    public static synchronized C2CChatManagerKit getInstance() {
        if (sInstance == null) {
            sInstance = new C2CChatManagerKit();
            TIMManager.getInstance().addRefreshListener(sInstance);
        }
        return sInstance;
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        mCurrentChatInfo = chatInfo;
    }

    /** 当前会话的消息列表；没有当前会话时为 null */
    public ChatProvider getCurrentProvider() {
        return mCurrentChatInfo == null || TextUtils.isEmpty(mCurrentChatInfo.getId()) ? null
                : provider(mCurrentChatInfo.getId());
    }

    /** 载入当前会话的全部消息并标为已读，成功时回调 ChatProvider */
    public void loadChatMessages(MessageInfo lastMessage, IUIKitCallBack callBack) {
        // lastMessage is ignored here and every local message of the conversation is loaded in one
        // call, so there are no further pages to fetch. The library instead loads one page of
        // messages older than lastMessage on each call.
        TIMConversation conversation = currentConversation(callBack);
        if (conversation == null) {
            return;
        }
        ChatProvider provider = provider(conversation.getPeer());
        sync(conversation, provider);
        // 与 TUIKit 相同：载入会话消息即把未读标为已读
        conversation.setReadMessage(null, null);
        callBack.onSuccess(provider);
    }

    /** 消息都在本进程内，与 loadChatMessages 相同 */
    public void loadLocalChatMessages(MessageInfo lastMessage, IUIKitCallBack callBack) {
        loadChatMessages(lastMessage, callBack);
    }

    /** 把消息发给当前会话的对方，成功时回调 ChatProvider */
    public void sendMessage(final MessageInfo message, boolean retry, final IUIKitCallBack callBack) {
        // retry is ignored here, so a retried message goes through the same add path as a new one
        // and is not appended twice only because addMessageInfo skips an id that is already
        // listed. The library handles a resend separately from a first send.
        TIMConversation conversation = currentConversation(callBack);
        if (conversation == null) {
            return;
        }
        if (message == null || message.getTIMMessage() == null) {
            callBack.onError(MODULE, TIMManager.ERR_INVALID_PARAMETERS, "message has no content");
            return;
        }
        final ChatProvider provider = provider(conversation.getPeer());
        message.setSelf(true);
        message.setFromUser(TIMManager.getInstance().getLoginUser());
        provider.addMessageInfo(message);
        conversation.sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                provider.remove(message);
                callBack.onError(MODULE, code, desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                message.setMsgTime(timMessage.timestamp());
                callBack.onSuccess(provider);
            }
        });
    }

    /** 从本地会话删除一条消息 */
    public void deleteMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (message.getTIMMessage() != null) {
            message.getTIMMessage().remove();
        }
        for (ChatProvider provider : mProviders.values()) {
            provider.remove(message);
        }
    }

    /** ChatLayout 显示某个会话时调用，之后该会话的新消息直接标为已读 */
    public void enterChat(String peer) {
        mChattingPeer = peer;
    }

    public void exitChat() {
        mChattingPeer = null;
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.equals(mOwner)) {
            mOwner = me;
            mProviders.clear();
            return;
        }
        for (String peer : new ArrayList<>(mProviders.keySet())) {
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
            if (conversation != null) {
                sync(conversation, mProviders.get(peer));
            }
        }
        if (mChattingPeer != null) {
            for (TIMConversation conversation : conversations) {
                if (mChattingPeer.equals(conversation.getPeer()) && conversation.getUnreadMessageNum() > 0) {
                    conversation.setReadMessage(null, null);
                }
            }
        }
    }

    private TIMConversation currentConversation(IUIKitCallBack callBack) {
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            callBack.onError(MODULE, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (mCurrentChatInfo == null || TextUtils.isEmpty(mCurrentChatInfo.getId())) {
            callBack.onError(MODULE, TIMManager.ERR_INVALID_PARAMETERS, "no current chat");
            return null;
        }
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, mCurrentChatInfo.getId());
    }

    private ChatProvider provider(String peer) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.equals(mOwner)) {
            mOwner = me;
            mProviders.clear();
        }
        ChatProvider provider = mProviders.get(peer);
        if (provider == null) {
            provider = new ChatProvider();
            mProviders.put(peer, provider);
        }
        return provider;
    }

    private static void sync(TIMConversation conversation, final ChatProvider provider) {
        conversation.getLocalMessage(Integer.MAX_VALUE, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                List<MessageInfo> infos = new ArrayList<>();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msgs.get(i));
                    if (info != null) {
                        infos.add(info);
                    }
                }
                provider.sync(infos);
            }
        });
    }
}
