/*
 * Builds an empty-list placeholder in code rather than from XML: init adds an image, a main text
 * and a hidden second line to a vertical, centred LinearLayout. The three setters change these
 * views afterwards. The second line hides itself when given empty text, and the image hides itself
 * when given resource 0. Sizes are given in dp and sp and converted through dp, so the spacing
 * scales with screen density.
 */
package cn.galvivel.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import cn.galvivel.android.R;

/**
 * 列表空页面：an image, a text and an optional second line, centred. Used as the empty view of the
 * list adapters.
 */
public class EmptyView extends LinearLayout {

    private ImageView mEmptyImg;
    private TextView mEmptyText;
    private TextView mEmptySubText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views exist whether the view is built in code or
     * inflated. attrs only reach the superclass.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Fills the parent by default. A parent that adds this view with its own layout params
        // replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = dp(40);
        // Adds 40 dp on every side, e.g. 120 px on a density-3 screen.
        setPadding(padding, padding, padding, padding);

        mEmptyImg = new ImageView(context);
        mEmptyImg.setImageResource(R.mipmap.img_empty_icon);
        addView(mEmptyImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEmptyText = new TextView(context);
        mEmptyText.setTextColor(Color.parseColor("#999999"));
        mEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEmptyText.setGravity(Gravity.CENTER);
        mEmptyText.setText("暂无数据");
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(12);
        addView(mEmptyText, textParams);

        mEmptySubText = new TextView(context);
        mEmptySubText.setTextColor(Color.parseColor("#BBBBBB"));
        mEmptySubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mEmptySubText.setGravity(Gravity.CENTER);
        // Hidden until setEmptySubText receives non-empty text, so it takes no space and its top
        // margin has no effect.
        mEmptySubText.setVisibility(GONE);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParams.topMargin = dp(6);
        addView(mEmptySubText, subParams);
    }

    public void setEmptyText(String text) {
        mEmptyText.setText(text);
    }

    public void setEmptySubText(String text) {
        mEmptySubText.setText(text);
        // Null and empty text both hide the line.
        mEmptySubText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setEmptyImg(@DrawableRes int resId) {
        mEmptyImg.setImageResource(resId);
        // 0 is never a valid resource id, and setImageResource(0) clears the drawable, so passing
        // 0 both clears and hides the image.
        mEmptyImg.setVisibility(resId == 0 ? GONE : View.VISIBLE);
    }

    private int dp(float value) {
        // applyDimension multiplies by the screen density and the cast truncates the result. For
        // example, 12 dp at density 2.75 is 33 px, and 6 dp gives 16.5, which is cut to 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
