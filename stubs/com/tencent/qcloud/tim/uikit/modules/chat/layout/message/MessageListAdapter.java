// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.io.File;

/**
 * ChatProvider 的消息列表适配器：第 0 行为空表头，之后每条消息一行（对方靠左、自己靠右）。
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MESSAGE = 1;

    private ChatProvider mProvider;
    private MessageLayout mMessageLayout;

    public void setDataSource(ChatProvider provider) {
        if (mProvider != null) {
            mProvider.setAdapter(null);
        }
        mProvider = provider;
        if (provider != null) {
            provider.setAdapter(this);
        }
        onDataSourceChanged();
    }

    public void onDataSourceChanged() {
        notifyDataSetChanged();
        if (mMessageLayout != null) {
            mMessageLayout.scrollToEnd();
        }
    }

    /** position 为适配器行号（消息从 1 开始）；表头或越界时为 null */
    public MessageInfo getItem(int position) {
        if (mProvider == null || position < 1 || position > mProvider.getDataSource().size()) {
            return null;
        }
        return mProvider.getDataSource().get(position - 1);
    }

    void setMessageLayout(MessageLayout layout) {
        mMessageLayout = layout;
    }

    @Override
    public int getItemCount() {
        return 1 + (mProvider == null ? 0 : mProvider.getDataSource().size());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = new View(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new MessageHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MessageHolder)) {
            return;
        }
        final MessageHolder h = (MessageHolder) holder;
        final MessageInfo info = getItem(position);
        boolean self = info.isSelf();
        h.row.setGravity(self ? Gravity.END : Gravity.START);
        h.leftIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        h.rightIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        Drawable bubble = mMessageLayout == null ? null : self ? mMessageLayout.getRightBubble() : mMessageLayout.getLeftBubble();
        if (bubble == null) {
            bubble = new ColorDrawable(self ? 0xFF9EEA6A : 0xFFF0F0F0);
        } else if (bubble.getConstantState() != null) {
            bubble = bubble.getConstantState().newDrawable().mutate();
        }
        h.content.setBackground(bubble);
        boolean image = info.getMsgType() == MessageInfo.MSG_TYPE_IMAGE && !TextUtils.isEmpty(info.getDataPath());
        h.image.setVisibility(image ? View.VISIBLE : View.GONE);
        h.text.setVisibility(image ? View.GONE : View.VISIBLE);
        if (image) {
            String path = info.getDataPath();
            h.image.setImageURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        } else {
            h.text.setText(MessageInfoUtil.getDisplayText(info));
        }
        boolean showRead = self && TUIKit.getConfigs().getGeneralConfig().isShowRead() && info.getTIMMessage() != null;
        h.status.setVisibility(showRead ? View.VISIBLE : View.GONE);
        if (showRead) {
            h.status.setText(info.getTIMMessage().isRead() ? "已读" : "未读");
        }
        View.OnClickListener iconClick = v -> {
            MessageLayout.OnItemClickListener l = mMessageLayout == null ? null : mMessageLayout.getOnItemClickListener();
            if (l != null) {
                l.onUserIconClick(v, h.getAdapterPosition(), getItem(h.getAdapterPosition()));
            }
        };
        h.leftIcon.setOnClickListener(iconClick);
        h.rightIcon.setOnClickListener(iconClick);
        h.content.setOnLongClickListener(v -> {
            MessageLayout.OnItemClickListener l = mMessageLayout == null ? null : mMessageLayout.getOnItemClickListener();
            if (l == null) {
                return false;
            }
            l.onMessageLongClick(v, h.getAdapterPosition(), getItem(h.getAdapterPosition()));
            return true;
        });
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView leftIcon;
        final ImageView rightIcon;
        final LinearLayout content;
        final TextView text;
        final ImageView image;
        final TextView status;

        MessageHolder(Context context) {
            super(new LinearLayout(context));
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
            leftIcon = icon(context, dp);
            rightIcon = icon(context, dp);
            status = new TextView(context);
            status.setTextSize(11);
            status.setTextColor(Color.GRAY);
            status.setPadding(0, 0, 6 * dp, 0);
            content = new LinearLayout(context);
            content.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
            text = new TextView(context);
            text.setTextSize(15);
            text.setTextColor(Color.BLACK);
            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(150 * dp);
            image.setMaxHeight(150 * dp);
            content.addView(text);
            content.addView(image);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8 * dp, 0, 8 * dp, 0);
            row.addView(leftIcon);
            row.addView(status);
            row.addView(content, lp);
            row.addView(rightIcon);
        }

        private static ImageView icon(Context context, int dp) {
            ImageView icon = new ImageView(context);
            icon.setLayoutParams(new LinearLayout.LayoutParams(40 * dp, 40 * dp));
            icon.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            return icon;
        }
    }
}
