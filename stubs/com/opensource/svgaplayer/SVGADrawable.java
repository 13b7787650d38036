// Stand-in for SVGAPlayer's SVGADrawable (com.github.yyued:SVGAPlayer-Android), not served here:
// plain stand-in (no animation). Draws its entity's still (the file's first PNG), scaled to its bounds.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity mVideoItem;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SVGADrawable(SVGAVideoEntity videoItem) {
        mVideoItem = videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws only the entity's still, stretched to the bounds; the library's drawable renders
        // the current animation frame.
        canvas.drawBitmap(mVideoItem.getStill(), null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mVideoItem.getStill().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mVideoItem.getStill().getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
