// Stand-in for SmartSwipe (com.billy.android:smart-swipe), not served here: working replacement with only the members this app calls.
package com.billy.android.swipe;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows swipes that start at an enabled edge of its wrapper. A swipe dragged at least the open
 * distance and released is "opened": the listeners hear onSwipeOpened with its direction.
 */
public class SwipeConsumer {

    /** A swipe from the left edge (moving right). */
    public static final int DIRECTION_LEFT = 1;
    /** A swipe from the right edge (moving left). */
    public static final int DIRECTION_RIGHT = 1 << 1;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private int enabledDirections;
    protected SmartSwipeWrapper wrapper;

    private float downX, downY;
    private int candidate;
    /** Direction being dragged, 0 when none. */
    protected int dragDirection;
    /** Distance dragged so far, in pixels, at most {@link #openDistance()}. */
    protected float dragDistance;
    /** y of the touch while dragging. */
    protected float dragY;

    void attach(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** Enables swipes from the left and the right edge. */
    public SwipeConsumer enableHorizontal() {
        enabledDirections |= DIRECTION_LEFT | DIRECTION_RIGHT;
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        return this;
    }

    private float density() {
        return wrapper.getResources().getDisplayMetrics().density;
    }

    /** Width of the edge strip where a swipe may start. */
    protected float edgeSize() {
        return 24 * density();
    }

    /** Distance to drag before a release opens. */
    protected float openDistance() {
        return Math.min(70 * density(), wrapper.getWidth() / 3f);
    }

    boolean interceptTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return tryStart(ev);
            default:
                candidate = 0;
                return false;
        }
    }

    boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return candidate != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !tryStart(ev)) return candidate != 0;
                float dx = ev.getX() - downX;
                float d = dragDirection == DIRECTION_LEFT ? dx : -dx;
                dragDistance = Math.max(0, Math.min(d, openDistance()));
                dragY = ev.getY();
                wrapper.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                boolean opened = dragDirection != 0 && dragDistance >= openDistance();
                int direction = dragDirection;
                reset();
                if (opened) {
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onSwipeOpened(wrapper, this, direction);
                }
                return true;
            default:
                reset();
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        reset();
        downX = ev.getX();
        downY = ev.getY();
        if ((enabledDirections & DIRECTION_LEFT) != 0 && downX <= edgeSize()) {
            candidate = DIRECTION_LEFT;
        } else if ((enabledDirections & DIRECTION_RIGHT) != 0 && downX >= wrapper.getWidth() - edgeSize()) {
            candidate = DIRECTION_RIGHT;
        }
    }

    private boolean tryStart(MotionEvent ev) {
        if (candidate == 0) return false;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int slop = ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop();
        if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)
                && ((candidate == DIRECTION_LEFT && dx > 0) || (candidate == DIRECTION_RIGHT && dx < 0))) {
            dragDirection = candidate;
            dragY = ev.getY();
            return true;
        }
        return false;
    }

    private void reset() {
        boolean redraw = dragDirection != 0;
        candidate = 0;
        dragDirection = 0;
        dragDistance = 0;
        if (redraw) wrapper.invalidate();
    }

    /** Draws the drag feedback over the page; nothing by default. */
    protected void draw(Canvas canvas) {
    }
}
