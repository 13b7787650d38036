// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内的 IM：每个用户 id 有自己的会话表，deliverMessage 把一条消息同时存入发送方与接收方的会话，
 * 并在接收方是当前登录用户时回调监听器。回调总在主线程执行（在其他线程调用时投递到主线程）。
 */
public class TIMManager {
    public static final int ERR_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NO_LOGIN_TICKET = 6026;

    private static final TIMManager sInstance = new TIMManager();

    private TIMSdkConfig mSdkConfig;
    private String mLoginUser;
    /** 在本进程用签名登录过的用户，autoLogin 只认这些 */
    private final Set<String> mTickets = new HashSet<>();
    /** 用户 id -> (对方 id -> 会话) */
    private final Map<String, Map<String, TIMConversation>> mConversations = new HashMap<>();
    private final List<TIMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final List<TIMMessageUpdateListener> mUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<TIMRefreshListener> mRefreshListeners = new CopyOnWriteArrayList<>();

    public static TIMManager getInstance() {
        return sInstance;
    }

    /**
     * Only keeps the config: no SDK starts and no server connection is made, and the context is
     * checked for null but not kept.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null) {
            return false;
        }
        mSdkConfig = config;
        return true;
    }

    public TIMSdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (mSdkConfig == null) {
            callBack.onError(ERR_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        // Any non-empty userSig is accepted here and never verified, unlike the SDK, which checks
        // the signature with its server.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            callBack.onError(ERR_INVALID_PARAMETERS, "identifier and userSig are required");
            return;
        }
        synchronized (this) {
            // The ticket lives only in this set, so it is lost when the process ends and autoLogin
            // then fails until login runs again.
            mTickets.add(identifier);
        }
        switchUser(identifier);
        callBack.onSuccess();
    }

    /**
     * 用本进程之前登录留下的票据登录；没有票据时报错。
     */
    public void autoLogin(String identifier, TIMCallBack callBack) {
        if (mSdkConfig == null) {
            callBack.onError(ERR_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        boolean hasTicket;
        synchronized (this) {
            hasTicket = identifier != null && mTickets.contains(identifier);
        }
        if (!hasTicket) {
            callBack.onError(ERR_NO_LOGIN_TICKET, "no login ticket for " + identifier);
            return;
        }
        switchUser(identifier);
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        // Logout only clears the login user; conversations, tickets and listeners stay, and the
        // callback runs at once.
        switchUser(null);
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public synchronized String getLoginUser() {
        return mLoginUser == null ? "" : mLoginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null) {
            mMessageListeners.add(listener);
        }
    }

    /** listener 为 null 时移除全部 */
    public void removeMessageListener(TIMMessageListener listener) {
        if (listener == null) {
            mMessageListeners.clear();
        } else {
            mMessageListeners.remove(listener);
        }
    }

    public void addMessageUpdateListener(TIMMessageUpdateListener listener) {
        if (listener != null) {
            mUpdateListeners.add(listener);
        }
    }

    public void removeMessageUpdateListener(TIMMessageUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    /** 供 UI 组件跟踪会话变化；登出时不会被清除 */
    public void addRefreshListener(TIMRefreshListener listener) {
        if (listener != null && !mRefreshListeners.contains(listener)) {
            mRefreshListeners.add(listener);
        }
    }

    /** 当前登录用户有消息的会话，最近的在前 */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        Map<String, TIMConversation> map = mLoginUser == null ? null : mConversations.get(mLoginUser);
        if (map != null) {
            for (TIMConversation conversation : map.values()) {
                if (!conversation.mMessages.isEmpty()) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMsg().timestamp(), a.getLastMsg().timestamp()));
        return list;
    }

    /** 当前登录用户与 peer 的会话（没有则新建）；未登录时返回 null */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        if (mLoginUser == null || TextUtils.isEmpty(peer)) {
            return null;
        }
        return conversation(mLoginUser, peer);
    }

    /** 删除当前登录用户与 peer 的会话及其本地消息 */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMConversation removed;
        synchronized (this) {
            Map<String, TIMConversation> map = mLoginUser == null ? null : mConversations.get(mLoginUser);
            removed = map == null ? null : map.remove(peer);
        }
        if (removed == null) {
            return false;
        }
        List<TIMConversation> none = new ArrayList<>();
        runOnMain(() -> notifyRefresh(none));
        return true;
    }

    /**
     * 进程内投递：以 sender 的身份把 msg 发给 receiver。消息存入双方的会话；
     * receiver 是当前登录用户时回调 TIMMessageListener，sender 是当前登录用户时回调 TIMMessageUpdateListener。
     * 测试可直接用它模拟另一个用户给登录用户发消息。
     */
    public void deliverMessage(String sender, String receiver, TIMMessage msg) {
        // Not an SDK call: it stands in for the server's message routing and stores the same
        // TIMMessage object in both users' conversations.
        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(receiver) || msg == null) {
            throw new IllegalArgumentException("sender, receiver and msg are required");
        }
        TIMConversation out;
        TIMConversation in;
        synchronized (this) {
            msg.setSender(sender);
            msg.setTimestamp(System.currentTimeMillis() / 1000);
            out = conversation(sender, receiver);
            in = conversation(receiver, sender);
            if (!out.mMessages.contains(msg)) {
                out.mMessages.add(msg);
            }
            if (!in.mMessages.contains(msg)) {
                in.mMessages.add(msg);
            }
        }
        List<TIMMessage> msgs = Collections.singletonList(msg);
        runOnMain(() -> {
            String me = getLoginUser();
            if (sender.equals(me)) {
                notifyRefresh(Collections.singletonList(out));
                for (TIMMessageUpdateListener listener : mUpdateListeners) {
                    listener.onMessagesUpdate(new ArrayList<>(msgs));
                }
            } else if (receiver.equals(me)) {
                notifyRefresh(Collections.singletonList(in));
                for (TIMMessageListener listener : mMessageListeners) {
                    if (listener.onNewMessages(new ArrayList<>(msgs))) {
                        break;
                    }
                }
            }
        });
    }

    boolean removeMessage(TIMMessage msg) {
        TIMConversation found = null;
        synchronized (this) {
            Map<String, TIMConversation> map = mLoginUser == null ? null : mConversations.get(mLoginUser);
            if (map != null) {
                for (TIMConversation conversation : map.values()) {
                    if (conversation.mMessages.remove(msg)) {
                        found = conversation;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return false;
        }
        notifyChanged(found, Collections.singletonList(msg));
        return true;
    }

    /** 会话中已有消息的状态变化（已读、删除） */
    void notifyChanged(TIMConversation conversation, List<TIMMessage> msgs) {
        runOnMain(() -> {
            notifyRefresh(Collections.singletonList(conversation));
            for (TIMMessageUpdateListener listener : mUpdateListeners) {
                listener.onMessagesUpdate(new ArrayList<>(msgs));
            }
        });
    }

    private void switchUser(String identifier) {
        synchronized (this) {
            mLoginUser = identifier;
        }
        runOnMain(() -> notifyRefresh(getConversationList()));
    }

    private void notifyRefresh(List<TIMConversation> conversations) {
        for (TIMRefreshListener listener : mRefreshListeners) {
            listener.onRefreshConversation(new ArrayList<>(conversations));
        }
    }

    private TIMConversation conversation(String owner, String peer) {
        Map<String, TIMConversation> map = mConversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            mConversations.put(owner, map);
        }
        TIMConversation conversation = map.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(owner, peer);
            map.put(peer, conversation);
        }
        return conversation;
    }

    private static void runOnMain(Runnable runnable) {
        // Callbacks run inline on the main thread instead of after a network round trip, so
        // listeners may fire before the calling method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
