// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * 会话列表界面：一个 ConversationListLayout。数据由调用方 loadConversation 后 setDataProvider 提供。
 */
public class ConversationLayout extends FrameLayout {
    private final ConversationListLayout mConversationList;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mConversationList = new ConversationListLayout(context);
        addView(mConversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initDefault() {
        if (mConversationList.getAdapter() == null) {
            mConversationList.setAdapter(new ConversationListAdapter());
        }
    }

    public ConversationListLayout getConversationList() {
        return mConversationList;
    }

    public void addConversationInfo(int position, ConversationInfo info) {
        mConversationList.getAdapter().addItem(position, info);
    }
}
