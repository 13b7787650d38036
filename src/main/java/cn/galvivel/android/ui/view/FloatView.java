/*
 * Shows a frame layout in its own overlay window and lets the user drag that window by its
 * contents. One layout-params object, filled by initParams, goes to the window manager when the
 * view is added and on every drag step, so its x and y hold the window's live position.
 * onInterceptTouchEvent takes a gesture from the children once it passes the touch slop.
 * onTouchEvent then moves the window by the finger's screen offset from the down point.
 */
package cn.galvivel.android.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.galvivel.android.ui.listener.IStyleSetter;
import cn.galvivel.android.ui.listener.ViewOvalRectOutlineProvider;
import cn.galvivel.android.ui.listener.ViewRoundRectOutlineProvider;

/**
 * 悬浮窗：a container shown in its own window above other apps (needs the overlay permission,
 * see WindowPermissionCheck). It can be dragged around; a tap still reaches its children. Shape and
 * shadow follow IStyleSetter.
 */
public class FloatView extends FrameLayout implements IStyleSetter {

    private static final String TAG = "FloatView";

    private final WindowManager mWindowManager;
    /**
     * Kept for the view's whole life and shared by add, drag and remove; changing x or y moves the
     * window only once updateViewLayout receives it.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final int mTouchSlop;
    /**
     * Lets repeated add or remove calls do nothing, and limits drag updates to a window that
     * exists.
     */
    private boolean mAddedToWindow;

    /**
     * Finger position at the last down event in screen coordinates, and the window position at
     * that moment; each move places the window relative to these, not to the previous move.
     */
    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;
    private boolean mDragging;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initParams(0, 0);
    }

    /**
     * @param x left of the window on screen, in pixels
     * @param y top of the window on screen, in pixels
     */
    public FloatView(Context context, int x, int y) {
        this(context, null);
        // The delegated constructor already ran initParams with 0, 0; this second call sets the
        // requested start position.
        initParams(x, y);
    }

    private void initParams(int x, int y) {
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android 8.0 on; older releases
        // use the phone window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and the soft keyboard stay with the app beneath; no layout limits
        // lets the window be dragged partly off screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With start-top gravity, x and y are offsets from the screen's top-left corner, which the
        // drag arithmetic depends on.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = x;
        mParams.y = y;
    }

    /**
     * Shows the view in its own overlay window; does nothing when it is already shown. Without the
     * overlay permission the window manager refuses and the view stays hidden.
     */
    public void addToWindow() {
        if (mAddedToWindow) {
            return;
        }
        try {
            mWindowManager.addView(this, mParams);
            mAddedToWindow = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "addToWindow failed", e);
        }
    }

    public void removeFromWindow() {
        if (!mAddedToWindow) {
            return;
        }
        // The flag is cleared before the removal call, so even if removal throws, the view counts
        // as removed and a later addToWindow tries again.
        mAddedToWindow = false;
        try {
            mWindowManager.removeViewImmediate(this);
        } catch (RuntimeException e) {
            Log.e(TAG, "removeFromWindow failed", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window moves under the finger, which
                // would shift view-local coordinates.
                mDownRawX = ev.getRawX();
                mDownRawY = ev.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Passing the slop on either axis starts a drag; smaller jitter leaves the tap to
                // the children.
                if (Math.abs(ev.getRawX() - mDownRawX) > mTouchSlop || Math.abs(ev.getRawY() - mDownRawY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once the finger moves, the gesture is a drag and the children no longer get it.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached when no child consumed the down event; returning true sends the rest of the
            // gesture here.
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                // Example: down at raw (100, 200) with the window at (10, 20), finger now at (130,
                // 250): the window moves to (40, 70).
                mParams.x = mDownX + (int) (event.getRawX() - mDownRawX);
                mParams.y = mDownY + (int) (event.getRawY() - mDownRawY);
                if (mAddedToWindow) {
                    mWindowManager.updateViewLayout(this, mParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void setRoundRectShape(float radius) {
        setRoundRectShape(null, radius);
    }

    @Override
    public void setRoundRectShape(Rect rect, float radius) {
        setOutlineProvider(new ViewRoundRectOutlineProvider(radius, rect));
        setClipToOutline(true);
    }

    @Override
    public void setOvalRectShape() {
        setOvalRectShape(null);
    }

    @Override
    public void setOvalRectShape(Rect rect) {
        setOutlineProvider(new ViewOvalRectOutlineProvider(rect));
        setClipToOutline(true);
    }

    @Override
    public void clearShapeStyle() {
        setClipToOutline(false);
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    @Override
    public void setElevationShadow(float elevation) {
        // A shadow needs an outline; without a background or shape, the view's bounds are used.
        if (getOutlineProvider() == ViewOutlineProvider.BACKGROUND && getBackground() == null) {
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
        setElevation(elevation);
    }

    @Override
    public void setElevationShadow(int shadowColor, float elevation) {
        // Shadow colours exist only from Android 9; on earlier releases only the elevation
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOutlineAmbientShadowColor(shadowColor);
            setOutlineSpotShadowColor(shadowColor);
        }
        setElevationShadow(elevation);
    }
}
