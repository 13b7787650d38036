// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * 标题栏：左侧返回文字、中间标题加等级图标、右侧文字。
 */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView mLeftTitle;
    private final TextView mMiddleTitle;
    private final ImageView mUserLevel;
    private final TextView mRightTitle;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12 * dp, 0, 12 * dp, 0);
        setMinimumHeight(48 * dp);
        mLeftTitle = text(context, "返回");
        mMiddleTitle = text(context, "");
        mMiddleTitle.setGravity(Gravity.CENTER);
        mMiddleTitle.setTextSize(17);
        mUserLevel = new ImageView(context);
        mRightTitle = text(context, "");
        addView(mLeftTitle);
        addView(mMiddleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mUserLevel, new LayoutParams(36 * dp, 18 * dp));
        addView(mRightTitle);
    }

    @Override
    public void setTitle(String title, POSITION position) {
        switch (position) {
            case LEFT:
                mLeftTitle.setText(title);
                break;
            case MIDDLE:
                mMiddleTitle.setText(title);
                break;
            default:
                mRightTitle.setText(title);
                break;
        }
    }

    public TextView getLeftTitle() {
        return mLeftTitle;
    }

    public TextView getMiddleTitle() {
        return mMiddleTitle;
    }

    public TextView getRightTitle() {
        return mRightTitle;
    }

    public ImageView getUserLevel() {
        return mUserLevel;
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        mLeftTitle.setOnClickListener(listener);
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(15);
        view.setTextColor(Color.BLACK);
        return view;
    }
}
