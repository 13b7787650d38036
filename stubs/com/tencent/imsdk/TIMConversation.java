// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个用户（owner）与对方（peer）的单聊会话，按时间顺序保存消息。
 */
public class TIMConversation {
    private final String mOwner;
    private final String mPeer;
    final List<TIMMessage> mMessages = new ArrayList<>();

    TIMConversation(String owner, String peer) {
        mOwner = owner;
        mPeer = peer;
    }

    public String getPeer() {
        return mPeer;
    }

    public TIMConversationType getType() {
        // Always C2C here, while the SDK's conversations can also be group or system ones.
        return TIMConversationType.C2C;
    }

    /** 对方发来、尚未读的消息数 */
    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            long count = 0;
            for (TIMMessage msg : mMessages) {
                if (!msg.getSender().equals(mOwner) && !msg.isRead()) {
                    count++;
                }
            }
            return count;
        }
    }

    public TIMMessage getLastMsg() {
        synchronized (TIMManager.getInstance()) {
            return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
        }
    }

    /**
     * 把 lastMessage（为 null 时为全部）及之前对方发来的消息标记为已读。
     */
    public void setReadMessage(TIMMessage lastMessage, TIMCallBack callBack) {
        List<TIMMessage> changed = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = lastMessage == null ? mMessages.size() - 1 : mMessages.indexOf(lastMessage);
            for (int i = 0; i <= end; i++) {
                TIMMessage msg = mMessages.get(i);
                if (!msg.getSender().equals(mOwner) && !msg.isRead()) {
                    msg.setRead(true);
                    changed.add(msg);
                }
            }
        }
        if (!changed.isEmpty()) {
            TIMManager.getInstance().notifyChanged(this, changed);
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /**
     * 以会话所有者（须为当前登录用户）的身份把消息发给 peer。
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager manager = TIMManager.getInstance();
        if (!mOwner.equals(manager.getLoginUser())) {
            if (callBack != null) {
                callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in as " + mOwner);
            }
            return;
        }
        if (msg == null || msg.getElementCount() == 0) {
            if (callBack != null) {
                callBack.onError(TIMManager.ERR_INVALID_PARAMETERS, "empty message");
            }
            return;
        }
        // Delivered in-process, and the callback runs at once on the calling thread; the SDK
        // instead sends the message through its server.
        manager.deliverMessage(mOwner, mPeer, msg);
        if (callBack != null) {
            callBack.onSuccess(msg);
        }
    }

    /**
     * 取 lastMsg（为 null 时从最新一条算起）之前的至多 count 条本地消息，按从新到旧排列。
     */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int start = lastMsg == null ? mMessages.size() - 1 : mMessages.indexOf(lastMsg) - 1;
            for (int i = start; i >= 0 && result.size() < count; i--) {
                result.add(mMessages.get(i));
            }
        }
        callBack.onSuccess(Collections.unmodifiableList(result));
    }
}
