// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationHolder> {
    private IConversationProvider mProvider;
    private ConversationListLayout.OnItemClickListener mOnItemClickListener;
    private ConversationListLayout.OnItemLongClickListener mOnItemLongClickListener;

    public void setDataProvider(IConversationProvider provider) {
        mProvider = provider;
        if (provider != null) {
            provider.attachAdapter(this);
        }
        notifyDataSetChanged();
    }

    /** 当前显示的行；还没有数据源时为 null */
    public List<ConversationInfo> getConversationList() {
        return mProvider == null ? null : mProvider.getDataSource();
    }

    public ConversationInfo getItem(int position) {
        return mProvider.getDataSource().get(position);
    }

    public void addItem(int index, ConversationInfo info) {
        if (mProvider instanceof ConversationProvider) {
            ((ConversationProvider) mProvider).addConversationInfo(index, info);
        } else if (mProvider != null) {
            List<ConversationInfo> list = mProvider.getDataSource();
            list.add(Math.max(0, Math.min(index, list.size())), info);
            notifyDataSetChanged();
        }
    }

    void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mProvider == null ? 0 : mProvider.getDataSource().size();
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull final ConversationHolder holder, int position) {
        final ConversationInfo info = getItem(position);
        holder.title.setText(info.getTitle());
        holder.message.setText(MessageInfoUtil.getDisplayText(info.getLastMessage()));
        holder.unread.setVisibility(info.getUnRead() > 0 ? TextView.VISIBLE : TextView.GONE);
        holder.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        Object icon = info.getIconUrlList() == null || info.getIconUrlList().isEmpty() ? null : info.getIconUrlList().get(0);
        if (icon instanceof Integer) {
            holder.icon.setImageResource((Integer) icon);
        } else if (icon != null && !TextUtils.isEmpty(icon.toString())) {
            Glide.with(holder.icon).load(icon.toString()).into(holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, pos, getItem(pos));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mOnItemLongClickListener == null || pos == RecyclerView.NO_POSITION) {
                return false;
            }
            mOnItemLongClickListener.OnItemLongClick(v, pos, getItem(pos));
            return true;
        });
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView message;
        final TextView unread;

        ConversationHolder(Context context) {
            super(new LinearLayout(context));
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(icon, new LinearLayout.LayoutParams(48 * dp, 48 * dp));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(12 * dp, 0, 12 * dp, 0);
            title = new TextView(context);
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            title.setSingleLine();
            message = new TextView(context);
            message.setTextSize(13);
            message.setTextColor(Color.GRAY);
            message.setSingleLine();
            message.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(title);
            texts.addView(message);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            unread = new TextView(context);
            unread.setTextSize(11);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(5 * dp, 0, 5 * dp, 0);
            row.addView(unread);
        }
    }
}
