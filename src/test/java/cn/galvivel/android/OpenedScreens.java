/*
 * Opens screens under Robolectric the way the app starts them: the intent a click starts becomes a
 * fully set-up activity, and its controller is kept in a list. After a test, every kept screen,
 * its support fragments and the direct children of its content frame can be taken off the default
 * EventBus. The static helpers wrap the shared waits and read texts or list rows from a window.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens a test opens as the app opens them, and the waits and reads the wallet and withdraw tests share. */
final class OpenedScreens {
    /**
     * Holds the controllers of activities started through launch, in order; leaveEventBus walks
     * only this list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Activity launch(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so the intent must be
            // explicit; a null component throws before the catch is reached.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            screens.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    Activity open(View control) {
        control.performClick();
        Intent[] started = new Intent[1];
        // The one-slot array carries out what the lambda found, because a lambda can only capture
        // effectively final locals.
        Host.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 4000);
        assertNotNull("nothing opened", started[0]);
        Activity next = launch(started[0]);
        // The condition never holds, so this only gives the new screen time to settle before it is
        // returned.
        Host.waitUntil(() -> false, 800);
        return next;
    }

    /** Leaves no screen of this test listening on the app-wide EventBus (the static bus outlives the test). */
    void leaveEventBus() {
        EventBus bus = EventBus.getDefault();
        for (ActivityController<?> c : screens) {
            Activity a = c.get();
            List<Object> listeners = new ArrayList<>();
            listeners.add(a);
            if (a instanceof FragmentActivity) {
                listeners.addAll(((FragmentActivity) a).getSupportFragmentManager().getFragments());
            }
            ViewGroup content = a.findViewById(android.R.id.content);
            // Only the direct children of the content frame are checked, because views can
            // register themselves; deeper views are not visited.
            for (int i = 0; content != null && i < content.getChildCount(); i++) listeners.add(content.getChildAt(i));
            for (Object l : listeners) {
                // Activities, fragments and views with no subscription are skipped rather than
                // unregistered.
                if (bus.isRegistered(l)) bus.unregister(l);
            }
        }
    }

    static void await(String what, BooleanSupplier cond) {
        // Fails with the given message when the condition does not hold within 8 seconds.
        assertTrue(what, Host.waitUntil(cond, 8000));
    }

    static String texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }


    static View row(View parent, int list, int index) {
        // getChildAt indexes the laid-out child views, not adapter positions, so index 0 is the
        // first row on screen.
        return ((RecyclerView) parent.findViewById(list)).getChildAt(index);
    }

    static View row(Activity a, int list, int index) {
        return row(a.getWindow().getDecorView(), list, index);
    }
}
