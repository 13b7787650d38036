// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 聊天页顶部的联系方式提示：微信一行、QQ 一行，各有号码和复制/查看按钮。默认隐藏，alwaysShow(true) 显示。
 */
public class NoticeLayout extends LinearLayout {
    public View mWechatContainer;
    public View mQQContainer;
    private final TextView mWechatView;
    private final TextView mWechatCopyView;
    private final TextView mQqView;
    private final TextView mQqCopyView;

    public NoticeLayout(Context context) {
        this(context, null);
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFF8E1);
        mWechatView = new TextView(context);
        mWechatCopyView = new TextView(context);
        mWechatContainer = row(context, "微信：", mWechatView, mWechatCopyView);
        mQqView = new TextView(context);
        mQqCopyView = new TextView(context);
        mQQContainer = row(context, "QQ：", mQqView, mQqCopyView);
        setVisibility(GONE);
    }

    public void alwaysShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getWechatView() {
        return mWechatView;
    }

    public TextView getWechatCopyView() {
        return mWechatCopyView;
    }

    public TextView getQqView() {
        return mQqView;
    }

    public TextView getQqCopyView() {
        return mQqCopyView;
    }

    private LinearLayout row(Context context, String label, TextView value, TextView button) {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        TextView name = new TextView(context);
        name.setText(label);
        row.addView(name);
        row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button.setTextColor(Color.BLUE);
        button.setText("复制");
        row.addView(button);
        addView(row);
        return row;
    }
}
