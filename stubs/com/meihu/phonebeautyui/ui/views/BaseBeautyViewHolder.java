// Stand-in for the Meihu beauty UI's BaseBeautyViewHolder (com.meihu, local AAR, not served): plain
// stand-in with only the members this app calls. Adds a small panel to the given parent: a back arrow,
// an "original" reset, sliders for whitening / smoothing / rosiness and a row of filters, each reported
// to the effect listener. It applies no effect itself.
package com.meihu.phonebeautyui.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meihu.beautylibrary.manager.MHBeautyManager;
import com.meihu.phonebeautyui.ui.enums.FilterEnum;
import com.meihu.phonebeautyui.ui.interfaces.DefaultBeautyEffectListener;

/**
 * Builds a hidden beauty panel in code and adds it to the given parent, bottom-aligned when that
 * parent is a RelativeLayout. show() makes it visible. The sliders pass only user drags to the
 * effect listener. Nothing is rendered here: the manager passed in is only held until release().
 */
public class BaseBeautyViewHolder {

    public interface OnBackListener {
        void onBack();
    }

    private static final String[] FILTER_NAMES = {"原图", "浪漫", "清新", "唯美", "粉嫩", "怀旧", "清凉", "蓝调", "日系"};

    private final Context mContext;
    private final ViewGroup mParent;
    private final LinearLayout mPanel;
    private final TextView mBack;
    private final SeekBar[] mSeekBars = new SeekBar[3];
    private OnBackListener mOnBackListener;
    private DefaultBeautyEffectListener mEffectListener;
    private MHBeautyManager mMhBeautyManager;

    public BaseBeautyViewHolder(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(0xCC000000);
        mPanel.setPadding(dp(12), dp(8), dp(12), dp(8));
        mPanel.setVisibility(View.GONE);
        mPanel.setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mBack = label("\u2039", 24);
        mBack.setVisibility(View.GONE);
        mBack.setOnClickListener(v -> {
            if (mOnBackListener != null) mOnBackListener.onBack();
        });
        header.addView(mBack);
        TextView title = label("美颜", 15);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView origin = label("重置", 14);
        origin.setOnClickListener(v -> {
            // Setting progress in code arrives with fromUser false, so the reset fires no slider
            // callbacks and only onBeautyOrigin is reported.
            for (SeekBar seekBar : mSeekBars) seekBar.setProgress(0);
            if (mEffectListener != null) mEffectListener.onBeautyOrigin();
        });
        header.addView(origin);
        mPanel.addView(header);

        String[] names = {"美白", "磨皮", "粉嫩"};
        for (int i = 0; i < names.length; i++) {
            final int which = i;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(label(names[i], 14));
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    if (!fromUser || mEffectListener == null) return;
                    if (which == 0) mEffectListener.onMeiBaiChanged(progress);
                    else if (which == 1) mEffectListener.onMoPiChanged(progress);
                    else mEffectListener.onFengNenChanged(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                }
            });
            mSeekBars[i] = seekBar;
            row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mPanel.addView(row);
        }

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout filters = new LinearLayout(context);
        FilterEnum[] values = FilterEnum.values();
        for (int i = 0; i < values.length && i < FILTER_NAMES.length; i++) {
            final FilterEnum filter = values[i];
            TextView item = label(FILTER_NAMES[i], 14);
            item.setOnClickListener(v -> {
                if (mEffectListener != null) mEffectListener.onFilterChanged(filter);
            });
            filters.addView(item);
        }
        scroll.addView(filters);
        mPanel.addView(scroll);

        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(mPanel, lp);
        } else {
            parent.addView(mPanel, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView label(String text, int sp) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setPadding(dp(8), dp(6), dp(8), dp(6));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    public View getPanel() {
        return mPanel;
    }

    public void setVisibleBack(boolean visible) {
        mBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void show() {
        mPanel.setVisibility(View.VISIBLE);
    }

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }

    public void setEffectListener(DefaultBeautyEffectListener listener) {
        mEffectListener = listener;
    }

    public void setMhBeautyManager(MHBeautyManager manager) {
        mMhBeautyManager = manager;
    }

    /** Takes the panel off its parent. */
    public void release() {
        mParent.removeView(mPanel);
        mEffectListener = null;
        mOnBackListener = null;
        mMhBeautyManager = null;
    }
}
