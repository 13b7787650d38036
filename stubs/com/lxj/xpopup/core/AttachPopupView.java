// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * A popup hanging from the builder's atView: below it when it fits (or always, with
 * PopupPosition.Bottom), otherwise above it; its left edge follows the anchor's, kept on screen.
 * Without an anchor it is centred.
 */
public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected LayoutParams createContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void positionContent(View content) {
        int[] anchor = anchorFrame();
        if (anchor == null) return;
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int left = Math.max(0, Math.min(anchor[0], getWidth() - w));
        int top = anchor[3] + popupInfo.offsetY;
        boolean below = popupInfo.popupPosition == PopupPosition.Bottom || top + h <= getHeight()
                || anchor[1] - h - popupInfo.offsetY < 0;
        if (!below) top = anchor[1] - h - popupInfo.offsetY;
        content.layout(left, top, left + w, top + h);
    }
}
