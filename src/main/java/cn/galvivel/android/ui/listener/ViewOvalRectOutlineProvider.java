/*
 * Supplies an oval outline for a view: the fixed rectangle if one was given, otherwise the largest
 * circle that fits the view's visible size, worked out again on every outline request.
 */
package cn.galvivel.android.ui.listener;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewOvalRectOutlineProvider extends ViewOutlineProvider {

    private Rect mRect;

    public ViewOvalRectOutlineProvider(Rect rect) {
        mRect = rect;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = mRect;
        if (rect == null) {
            Rect src = new Rect();
            view.getGlobalVisibleRect(src);
            rect = getOvalRect(src);
        }
        outline.setOval(rect);
    }

    /**
     * Only the size of src is used, and the result is in the view's own coordinates. A 200x100
     * area gives maxRadius 50 and the circle (50,0,150,100), centred horizontally.
     */
    private Rect getOvalRect(Rect src) {
        int srcWidth = src.right - src.left;
        int srcHeight = src.bottom - src.top;
        int maxRadius = Math.min(srcWidth / 2, srcHeight / 2);

        int oValLeft;
        int oValTop;
        int oValRight;
        int oValBottom;

        // Square views take the else branch, where both offsets come out as zero.
        if (srcWidth > srcHeight) {
            oValLeft = (srcWidth / 2) - maxRadius;
            oValTop = 0;
            oValRight = oValLeft + 2 * maxRadius;
            oValBottom = oValTop + 2 * maxRadius;
        } else {
            // tall view: centre the circle vertically
            oValLeft = 0;
            oValTop = (srcHeight / 2) - maxRadius;
            oValRight = oValLeft + 2 * maxRadius;
            oValBottom = oValTop + 2 * maxRadius;
        }
        return new Rect(oValLeft, oValTop, oValRight, oValBottom);
    }
}
