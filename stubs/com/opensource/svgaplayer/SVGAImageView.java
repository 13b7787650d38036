// Stand-in for SVGAPlayer's SVGAImageView (com.github.yyued:SVGAPlayer-Android), not served here:
// plain stand-in with only the members this app calls. Plays nothing: startAnimation marks it animating
// and then, on the main thread, reports onFinished to the callback, so whatever waits for the end moves on.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private SVGACallback mCallback;
    private boolean mAnimating;
    private final Runnable mFinish = () -> {
        if (!mAnimating) return;
        mAnimating = false;
        if (mCallback != null) mCallback.onFinished();
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGACallback getCallback() {
        return mCallback;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation() {
        mMain.removeCallbacks(mFinish);
        mAnimating = true;
        mMain.post(mFinish);
    }

    /** Stops without reporting onFinished. */
    public void stopAnimation() {
        mMain.removeCallbacks(mFinish);
        mAnimating = false;
    }
}
