// Stand-in for SmartSwipe (com.billy.android:smart-swipe), not served here: working replacement with only the members this app calls.
package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/** Hears swipe gestures of a SwipeConsumer. */
public interface SwipeListener {
    /**
     * A swipe went far enough and was released. direction is SwipeConsumer.DIRECTION_LEFT for a
     * swipe starting at the left edge (moving right), DIRECTION_RIGHT for one from the right edge.
     */
    void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);
}
