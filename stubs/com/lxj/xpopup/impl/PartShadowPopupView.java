// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lxj.xpopup.core.AttachPopupView;

/**
 * A full-width panel dropping down from the bottom of the builder's atView. Only the area below
 * the anchor is dimmed; touches above it reach the screen (so the anchor's own buttons still work).
 */
public class PartShadowPopupView extends AttachPopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected LayoutParams createContentLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }

    private int anchorBottom() {
        int[] anchor = anchorFrame();
        return anchor == null ? 0 : Math.max(0, anchor[3] + popupInfo.offsetY);
    }

    @Override
    protected void positionContent(View content) {
        int top = anchorBottom();
        content.layout(0, top, content.getMeasuredWidth(), top + content.getMeasuredHeight());
    }

    @Override
    protected int shadowTop() {
        return anchorBottom();
    }

    @Override
    protected int passThroughTop() {
        return anchorBottom();
    }
}
