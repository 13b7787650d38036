// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话的消息列表，按时间顺序。同一 id 的消息只保留一条。
 */
public class ChatProvider {
    private final List<MessageInfo> mDataSource = new ArrayList<>();
    private MessageListAdapter mAdapter;

    public List<MessageInfo> getDataSource() {
        return mDataSource;
    }

    public void setAdapter(MessageListAdapter adapter) {
        mAdapter = adapter;
    }

    /** 加到末尾；已有同 id 的消息时不加，返回 false */
    public boolean addMessageInfo(MessageInfo msg) {
        if (msg == null || indexOf(msg.getId()) >= 0) {
            return false;
        }
        mDataSource.add(msg);
        notifyChanged();
        return true;
    }

    /** 用 msg 替换同 id（或同一对象）的消息 */
    public boolean updateMessageInfo(MessageInfo msg) {
        if (msg == null) {
            return false;
        }
        int index = mDataSource.indexOf(msg);
        if (index < 0) {
            index = indexOf(msg.getId());
        }
        if (index < 0) {
            return false;
        }
        mDataSource.set(index, msg);
        notifyChanged();
        return true;
    }

    public boolean remove(MessageInfo msg) {
        boolean removed = mDataSource.remove(msg);
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    /**
     * 与会话内容对齐：去掉会话里已没有的消息（应用自建、无 id 的除外），按顺序补上缺少的。
     */
    public void sync(List<MessageInfo> conversationMessages) {
        List<String> ids = new ArrayList<>();
        for (MessageInfo msg : conversationMessages) {
            ids.add(msg.getId());
        }
        boolean changed = false;
        for (int i = mDataSource.size() - 1; i >= 0; i--) {
            String id = mDataSource.get(i).getId();
            if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
                mDataSource.remove(i);
                changed = true;
            }
        }
        for (MessageInfo msg : conversationMessages) {
            if (indexOf(msg.getId()) < 0) {
                mDataSource.add(msg);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    private int indexOf(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        for (int i = 0; i < mDataSource.size(); i++) {
            if (id.equals(mDataSource.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChanged() {
        if (mAdapter != null) {
            mAdapter.onDataSourceChanged();
        }
    }
}
