// Stand-in for ExpandableTextView (com.ctetin:expandabletextviewlibrary), not served here: working replacement with only the members this app calls.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView for long text: content longer than {@link #COLLAPSED_LINES} lines is cut to that
 * many lines ending in "...展开"; tapping 展开 shows it all followed by "收起", which folds it again.
 */
public class ExpandableTextView extends TextView {

    public static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "...";
    private static final String EXPAND = "展开";
    private static final String COLLAPSE = "收起";
    private static final int LINK_COLOR = Color.parseColor("#FF999999");

    private CharSequence content = "";
    private boolean contentSet;
    private boolean expanded;
    /** Text width the shown text was built for; -1 before the first measure. */
    private int builtWidth = -1;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows this text, folded when it is long. */
    public void setContent(String text) {
        content = text == null ? "" : text;
        contentSet = true;
        expanded = false;
        // With a known width (a reused row) the folded text is built at once, otherwise on measure.
        setText(builtWidth > 0 ? build(builtWidth) : content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (contentSet && mode != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (width > 0 && width != builtWidth) {
                builtWidth = width;
                setText(build(width));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private StaticLayout layoutOf(CharSequence text, int width) {
        TextPaint paint = getPaint();
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private CharSequence build(int width) {
        StaticLayout full = layoutOf(content, width);
        if (full.getLineCount() <= COLLAPSED_LINES) {
            setMovementMethod(null);
            return content;
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        if (expanded) {
            SpannableStringBuilder sb = new SpannableStringBuilder(content).append(' ');
            appendLink(sb, COLLAPSE);
            return sb;
        }
        int end = full.getLineEnd(COLLAPSED_LINES - 1);
        while (end > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(trimEnd(content.subSequence(0, end))).append(ELLIPSIS);
            appendLink(sb, EXPAND);
            if (layoutOf(sb, width).getLineCount() <= COLLAPSED_LINES) return sb;
            end--;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(ELLIPSIS);
        appendLink(sb, EXPAND);
        return sb;
    }

    private static CharSequence trimEnd(CharSequence s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.subSequence(0, end);
    }

    private void appendLink(SpannableStringBuilder sb, String label) {
        int start = sb.length();
        sb.append(label);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                if (builtWidth > 0) setText(build(builtWidth));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
