// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一条消息。同一个对象同时存放在发送方和接收方的会话里；isSelf() 以当前登录用户判断，
 * isRead() 表示接收方是否已读。
 */
public class TIMMessage {
    private static final AtomicLong sSeq = new AtomicLong();

    private final String mMsgId = "msg_" + System.currentTimeMillis() + "_" + sSeq.incrementAndGet();
    private final List<TIMElem> mElems = new ArrayList<>();
    private String mSender = "";
    private long mTimestamp = System.currentTimeMillis() / 1000;
    private boolean mRead;

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return mElems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < mElems.size() ? mElems.get(i) : null;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getSender() {
        return mSender;
    }

    /** 秒 */
    public long timestamp() {
        return mTimestamp;
    }

    public boolean isSelf() {
        return mSender.equals(TIMManager.getInstance().getLoginUser());
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * 从当前登录用户的本地会话中删除这条消息（对方的会话不受影响）。
     */
    public boolean remove() {
        return TIMManager.getInstance().removeMessage(this);
    }

    void setSender(String sender) {
        mSender = sender == null ? "" : sender;
    }

    void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    void setRead(boolean read) {
        mRead = read;
    }
}
