// Stand-in for SmartSwipe (com.billy.android:smart-swipe), not served here: working replacement with only the members this app calls.
package com.billy.android.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Holds the page's views and lets its SwipeConsumers take edge swipes over them. */
public class SmartSwipeWrapper extends FrameLayout {

    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer active;

    public SmartSwipeWrapper(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SmartSwipeWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public SmartSwipeWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Adds the consumer and returns it, for configuring. */
    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumer.attach(this);
        consumers.add(consumer);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (SwipeConsumer consumer : consumers) {
            if (consumer.interceptTouch(ev)) {
                active = consumer;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // No child took the touch: a consumer may still follow it from an edge.
            active = null;
            for (SwipeConsumer consumer : consumers) {
                if (consumer.handleTouch(ev)) {
                    active = consumer;
                    return true;
                }
            }
            return super.onTouchEvent(ev);
        }
        if (active != null) {
            SwipeConsumer consumer = active;
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) active = null;
            consumer.handleTouch(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (SwipeConsumer consumer : consumers) consumer.draw(canvas);
    }
}
