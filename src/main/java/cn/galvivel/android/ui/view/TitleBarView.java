/*
 * Builds a title bar entirely in code inside one frame layout: a back icon at the start, a bold
 * single-line title in the centre and a right-hand text view at the end. Once the children exist,
 * init walks the raw attribute set and applies the attribute names it recognises. It resolves each
 * value either as a resource reference or as a literal string. The back icon climbs the context
 * wrapper chain to its activity and asks that activity to handle back. Callers use the two getters
 * to change the title or the right-hand view.
 */
package cn.galvivel.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivel.android.R;

/**
 * 标题栏：a back button on the left (finishes the page), the title in the middle and an optional
 * text button on the right (id tv_forward, hidden while it has no text).
 * <p>
 * Layout attributes, read by name so no declare-styleable is required: the title from
 * {@code android:text} (or {@code app:title}), its colour from {@code android:textColor}; if the
 * resources declare them, {@code app:forwardText} (right button text) and {@code app:showBack}
 * (false hides the back button).
 */
public class TitleBarView extends FrameLayout {

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private TextView mForwardTextView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 12dp in whole pixels; used on all sides of the back icon and on the left and right of
        // the right-hand text.
        int padding = dp(12);

        mBackImageView = new ImageView(context);
        mBackImageView.setImageResource(R.mipmap.icon_black_back);
        mBackImageView.setPadding(padding, padding, padding, padding);
        // The context may wrap the activity, so it is unwrapped; with no activity in the chain the
        // tap does nothing.
        mBackImageView.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        addView(mBackImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.parseColor("#333333"));
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the title at 220dp, so a long title ends in an ellipsis instead of overlapping the
        // side views in the frame.
        mTitleTextView.setMaxWidth(dp(220));
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mForwardTextView = new TextView(context);
        mForwardTextView.setId(R.id.tv_forward);
        mForwardTextView.setTextColor(Color.parseColor("#333333"));
        mForwardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mForwardTextView.setGravity(Gravity.CENTER);
        mForwardTextView.setPadding(padding, 0, padding, 0);
        // Hidden until the forwardText attribute supplies non-empty text.
        mForwardTextView.setVisibility(GONE);
        addView(mForwardTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        if (attrs != null) {
            // Attributes are applied in the order the set lists them, so when both text and title
            // are present the later one wins. Names are matched without a namespace, so
            // android:text and app:title both land here.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("text".equals(name) || "title".equals(name)) {
                    mTitleTextView.setText(readText(attrs, i));
                } else if ("textColor".equals(name)) {
                    int color = readColor(attrs, i);
                    mTitleTextView.setTextColor(color);
                    // One colour attribute sets both text views.
                    mForwardTextView.setTextColor(color);
                } else if ("forwardText".equals(name)) {
                    setForwardText(readText(attrs, i));
                } else if ("showBack".equals(name)) {
                    // A value that is not a boolean counts as true, so the back icon stays shown.
                    mBackImageView.setVisibility(attrs.getAttributeBooleanValue(i, true) ? VISIBLE : GONE);
                }
            }
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getForwardTextView() {
        return mForwardTextView;
    }

    private void setForwardText(CharSequence text) {
        mForwardTextView.setText(text);
        mForwardTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private CharSequence readText(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        // A reference such as @string/name is resolved through resources; otherwise the literal
        // attribute string is used.
        return resId != 0 ? getResources().getText(resId) : attrs.getAttributeValue(index);
    }

    private int readColor(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return getResources().getColor(resId);
        }
        try {
            return Color.parseColor(attrs.getAttributeValue(index));
        } catch (IllegalArgumentException e) {
            // An unparseable literal keeps the title's current colour, which is still the default
            // set above.
            return mTitleTextView.getCurrentTextColor();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            // Checked before unwrapping because Activity is itself a ContextWrapper; the loop
            // stops at the first base context that is not a wrapper and then returns null.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(float value) {
        // The float result is truncated, e.g. at density 2.75, 12dp gives 33 pixels and 220dp
        // gives 605.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
