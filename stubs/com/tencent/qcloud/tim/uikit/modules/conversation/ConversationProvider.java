// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationProvider implements IConversationProvider {
    private final List<ConversationInfo> mDataSource = new ArrayList<>();
    private ConversationListAdapter mAdapter;

    @Override
    public List<ConversationInfo> getDataSource() {
        return mDataSource;
    }

    @Override
    public void attachAdapter(ConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    public void addConversationInfo(int index, ConversationInfo info) {
        mDataSource.add(Math.max(0, Math.min(index, mDataSource.size())), info);
        notifyChanged();
    }

    /**
     * 换成最新的 IM 会话行：更新已有的、加上新的、去掉已删除的；没有 id 的自定义行保留。按 lastMessageTime 从大到小排。
     */
    void setConversations(List<ConversationInfo> conversations) {
        List<String> ids = new ArrayList<>();
        for (ConversationInfo info : conversations) {
            ids.add(info.getId());
        }
        for (int i = mDataSource.size() - 1; i >= 0; i--) {
            String id = mDataSource.get(i).getId();
            if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
                mDataSource.remove(i);
            }
        }
        for (ConversationInfo info : conversations) {
            int index = indexOf(info.getId());
            if (index >= 0) {
                mDataSource.set(index, info);
            } else {
                mDataSource.add(info);
            }
        }
        Collections.sort(mDataSource, (a, b) -> Long.compare(b.getLastMessageTime(), a.getLastMessageTime()));
        notifyChanged();
    }

    private int indexOf(String id) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (id.equals(mDataSource.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
