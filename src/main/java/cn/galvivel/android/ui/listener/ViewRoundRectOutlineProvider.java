/*
 * Supplies a rounded-rectangle outline with a fixed corner radius, using either the given
 * rectangle or one sized to the view's visible area.
 */
package cn.galvivel.android.ui.listener;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewRoundRectOutlineProvider extends ViewOutlineProvider {

    private float mRadius;
    private Rect mRect;

    public ViewRoundRectOutlineProvider(float radius) {
        mRadius = radius;
    }

    public ViewRoundRectOutlineProvider(float radius, Rect rect) {
        mRadius = radius;
        mRect = rect;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect src = new Rect();
        view.getGlobalVisibleRect(src);
        // Only the visible width and height are kept, moved to the origin, so a view partly off
        // screen gets a smaller outline.
        Rect rect = new Rect(0, 0, src.right - src.left, src.bottom - src.top);
        outline.setRoundRect(mRect != null ? mRect : rect, mRadius);
    }
}
