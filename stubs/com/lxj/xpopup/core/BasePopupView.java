// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A popup shown as an overlay over the current Activity: the view is added on top of the
 * Activity's content (android.R.id.content) and fills it. The subclass layout
 * ({@link #getImplLayoutId()}) is inflated into a content box inside it, once, on the first show,
 * followed by {@link #onCreate()}. Each show calls {@link #onShow()}, each dismiss
 * {@link #onDismiss()}, and the XPopupCallback set on the builder hears the same events.
 * Back dismisses when dismissOnBackPressed; a tap outside the content box dismisses when
 * dismissOnTouchOutside.
 */
public abstract class BasePopupView extends FrameLayout {

    /** Dim colour drawn behind the content when hasShadowBg. */
    protected static final int SHADOW_COLOR = 0x7F000000;

    /** The builder's options; a popup shown without a builder uses the defaults. */
    public PopupInfo popupInfo = new PopupInfo();

    private final FrameLayout contentBox;
    private boolean created;
    private boolean showing;
    private boolean detachingByDismiss;
    private float downX = -1, downY = -1;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        contentBox = new MaxSizeFrame(this);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setWillNotDraw(false);
    }

    /** Layout resource inflated into the popup on its first show; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Largest content width in pixels; 0 means the kind's default. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Largest content height in pixels; 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Called once, after the layout is inflated and before the first show. */
    protected void onCreate() {
    }

    /** Called after each show. */
    protected void onShow() {
    }

    /** Called after each dismiss. */
    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    /** Shows the popup over its Activity; does nothing when it already shows. Returns itself. */
    public BasePopupView show() {
        if (showing) return this;
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return this;
        ViewGroup host = activity.findViewById(android.R.id.content);
        if (host == null) host = (ViewGroup) activity.getWindow().getDecorView();
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!created) {
            created = true;
            addView(contentBox, createContentLayoutParams());
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentBox, true);
            }
            onCreate();
            if (callback != null) callback.onCreated();
        }
        if (callback != null) callback.beforeShow();
        if (getParent() instanceof ViewGroup) {
            detachingByDismiss = true;
            ((ViewGroup) getParent()).removeView(this);
            detachingByDismiss = false;
        }
        contentBox.setTranslationY(contentOffsetY());
        host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBack();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        onShow();
        if (callback != null) callback.onShow();
        return this;
    }

    /** Removes the popup from the screen; does nothing when it is not showing. */
    public void dismiss() {
        if (!showing) return;
        if (getParent() instanceof ViewGroup) {
            detachingByDismiss = true;
            ((ViewGroup) getParent()).removeView(this);
            detachingByDismiss = false;
        }
        finishDismiss();
    }

    /** Dismisses a showing popup, shows a hidden one. */
    public void toggle() {
        if (showing) dismiss();
        else show();
    }

    private void finishDismiss() {
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        onDismiss();
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The Activity went away under a showing popup: it no longer shows.
        if (showing && !detachingByDismiss) finishDismiss();
    }

    void handleBack() {
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null && callback.onBackPressed()) return;
        if (popupInfo.dismissOnBackPressed) dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) handleBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Above passThroughTop() the screen below stays usable (a popup hanging under a bar).
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < passThroughTop()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no view of the content consumed the touch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0 && !insideContent(downX, downY) && !insideContent(ev.getX(), ev.getY())
                        && popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
                downX = downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = downY = -1;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean insideContent(float x, float y) {
        float top = contentBox.getTop() + contentBox.getTranslationY();
        return x >= contentBox.getLeft() && x < contentBox.getRight()
                && y >= top && y < top + contentBox.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (popupInfo.hasShadowBg) {
            canvas.save();
            canvas.clipRect(0, shadowTop(), getWidth(), getHeight());
            canvas.drawColor(SHADOW_COLOR);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionContent(contentBox);
    }

    /** Size and gravity of the content box inside the full-screen overlay. */
    protected LayoutParams createContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
    }

    /** Default width cap for this kind when getMaxWidth() is 0; 0 for none. */
    protected int defaultMaxWidth() {
        return 0;
    }

    /** Vertical shift of the content box. */
    protected int contentOffsetY() {
        return 0;
    }

    /** Moves the laid-out content box; attached popups place it by their anchor. */
    protected void positionContent(View content) {
    }

    /** Top edge of the dimmed area, in this view's coordinates. */
    protected int shadowTop() {
        return 0;
    }

    /** Touches starting above this y pass through to the screen below. */
    protected int passThroughTop() {
        return 0;
    }

    /** Frame of the anchor view relative to this overlay: {left, top, right, bottom}, or null. */
    protected int[] anchorFrame() {
        View anchor = popupInfo.atView;
        if (anchor == null || !anchor.isAttachedToWindow()) return null;
        int[] a = new int[2];
        int[] me = new int[2];
        anchor.getLocationInWindow(a);
        getLocationInWindow(me);
        int l = a[0] - me[0];
        int t = a[1] - me[1];
        return new int[]{l, t, l + anchor.getWidth(), t + anchor.getHeight()};
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Content box that caps its size by the popup's max width and height. */
    private static final class MaxSizeFrame extends FrameLayout {
        private final BasePopupView popup;

        MaxSizeFrame(BasePopupView popup) {
            super(popup.getContext());
            this.popup = popup;
            setClickable(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxW = popup.getMaxWidth();
            if (maxW <= 0) maxW = popup.defaultMaxWidth();
            int maxH = popup.getMaxHeight();
            super.onMeasure(cap(widthMeasureSpec, maxW), cap(heightMeasureSpec, maxH));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
