// Stand-in for SmartSwipe (com.billy.android:smart-swipe), not served here: working replacement with only the members this app calls.
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Entry point: SmartSwipe.wrap(activity).addConsumer(...). */
public class SmartSwipe {

    private SmartSwipe() {
    }

    /**
     * Puts the Activity's content views inside a SmartSwipeWrapper (once; a second call returns
     * the same wrapper), so its consumers can read swipes over the whole page.
     */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SmartSwipeWrapper) return (SmartSwipeWrapper) content.getChildAt(i);
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            content.removeViewAt(0);
            if (lp != null) wrapper.addView(child, lp);
            else wrapper.addView(child);
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
