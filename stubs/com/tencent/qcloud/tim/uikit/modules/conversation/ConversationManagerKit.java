// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriend;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话列表管理：载入当前登录用户的会话，随 IM 变化更新已载入的列表，并把未读总数告诉 MessageUnreadWatcher。
 */
public class ConversationManagerKit implements TIMRefreshListener {
    private static ConversationManagerKit sInstance;

    private ConversationProvider mProvider;
    private String mOwner = "";
    private int mUnreadTotal;
    private final List<MessageUnreadWatcher> mUnreadWatchers = new CopyOnWriteArrayList<>();

    public static synchronized ConversationManagerKit getInstance() {
        if (sInstance == null) {
            sInstance = new ConversationManagerKit();
            TIMManager.getInstance().addRefreshListener(sInstance);
        }
        return sInstance;
    }

    /** 成功时回调一个新的 ConversationProvider */
    public void loadConversation(IUIKitCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(me)) {
            callBack.onError("ConversationManagerKit", TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        mOwner = me;
        mProvider = new ConversationProvider();
        mProvider.setConversations(currentConversations());
        callBack.onSuccess(mProvider);
        updateUnreadTotal();
    }

    public void deleteConversation(String id, boolean isGroup) {
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, id);
    }

    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (watcher != null && !mUnreadWatchers.contains(watcher)) {
            mUnreadWatchers.add(watcher);
        }
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.equals(mOwner)) {
            mOwner = me;
            mProvider = null;
        }
        if (mProvider != null) {
            mProvider.setConversations(currentConversations());
        }
        updateUnreadTotal();
    }

    private void updateUnreadTotal() {
        int total = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            total += (int) conversation.getUnreadMessageNum();
        }
        if (total != mUnreadTotal) {
            mUnreadTotal = total;
            for (MessageUnreadWatcher watcher : mUnreadWatchers) {
                watcher.updateUnread(total);
            }
        }
    }

    private static List<ConversationInfo> currentConversations() {
        List<ConversationInfo> list = new ArrayList<>();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            list.add(toConversationInfo(conversation));
        }
        return list;
    }

    private static ConversationInfo toConversationInfo(TIMConversation conversation) {
        String peer = conversation.getPeer();
        ConversationInfo info = new ConversationInfo();
        info.setId(peer);
        info.setType(ConversationInfo.TYPE_COMMON);
        TIMFriend friend = TIMFriendshipManager.getInstance().queryFriend(peer);
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(peer);
        if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
            info.setTitle(friend.getRemark());
        } else if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            info.setTitle(profile.getNickName());
        } else {
            info.setTitle(peer);
        }
        List<Object> icons = new ArrayList<>();
        if (profile != null && !TextUtils.isEmpty(profile.getFaceUrl())) {
            icons.add(profile.getFaceUrl());
        }
        info.setIconUrlList(icons);
        info.setLastMessage(MessageInfoUtil.TIMMessage2MessageInfo(conversation.getLastMsg()));
        info.setLastMessageTime(conversation.getLastMsg() == null ? 0 : conversation.getLastMsg().timestamp());
        info.setUnRead((int) conversation.getUnreadMessageNum());
        return info;
    }

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }
}
