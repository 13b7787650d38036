// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

/**
 * 消息列表。适配器第 0 行是空的表头，第 i 条消息在第 i + 1 行。
 */
public class MessageLayout extends RecyclerView {
    private OnItemClickListener mOnItemClickListener;
    private Drawable mLeftBubble;
    private Drawable mRightBubble;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof MessageListAdapter) {
            ((MessageListAdapter) adapter).setMessageLayout(this);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public Drawable getLeftBubble() {
        return mLeftBubble;
    }

    /** 对方消息的气泡背景，null 为默认 */
    public void setLeftBubble(Drawable bubble) {
        mLeftBubble = bubble;
        refresh();
    }

    public Drawable getRightBubble() {
        return mRightBubble;
    }

    /** 自己消息的气泡背景，null 为默认 */
    public void setRightBubble(Drawable bubble) {
        mRightBubble = bubble;
        refresh();
    }

    /**
     * 在 view 处弹出消息菜单：文字消息可复制，所有消息可删除（只删本地）。index 为消息在数据源中的位置。
     */
    public void showItemPopMenu(final int index, MessageInfo messageInfo, View view) {
        final MessageInfo info = messageInfo != null ? messageInfo : messageAt(index);
        if (info == null || view == null) {
            return;
        }
        // This menu offers only copy (for text) and local delete. The library's message menu also
        // lets users recall their own messages.
        PopupMenu menu = new PopupMenu(getContext(), view);
        if (info.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
            menu.getMenu().add(0, 1, 0, "复制");
        }
        menu.getMenu().add(0, 2, 1, "删除");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", MessageInfoUtil.getDisplayText(info)));
            } else {
                C2CChatManagerKit.getInstance().deleteMessage(info);
            }
            return true;
        });
        menu.show();
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    private MessageInfo messageAt(int index) {
        if (getAdapter() instanceof MessageListAdapter) {
            return ((MessageListAdapter) getAdapter()).getItem(index + 1);
        }
        return null;
    }

    private void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }
}
