package cn.galvivel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import cn.galvivel.android.model.user.UserDao;
import server.BackendServer;

/**
 * The host's part, shared by Start and the tests: the backend replacement, a device that looks like a phone, and
 * an Android that follows the activities the app starts and lets time pass.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend replacement (once), clears its state and points the app at it. */
    public static BackendServer server() {
        endScreens();
        BackendServer server = BackendServer.get();
        server.reset();
        UserDao.INSTANCE.setBaseUrl(server.baseUrl());
        // JobIntentService keeps its enqueuers (and so an earlier test's JobScheduler) in a static map
        try {
            java.lang.reflect.Field f = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * Ends the screens still open as Android would end the process, also those earlier tests of other classes left (a
     * ringing call screen hangs up its channel after 60 s, and its timers call the server as whoever is logged in by
     * then): destroyed, JobWorker's keep-alive loop ends with them, and the session ends.
     */
    public static void endScreens() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity a : new java.util.ArrayList<>(cn.galvivel.android.utils.ActivityUtil.Companion.getINSTANCE().getActivityList())) {
            try {
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView()); // no more layout passes
            } catch (RuntimeException ignored) {
                // never shown
            }
            for (java.util.function.Consumer<Activity> step : java.util.Arrays.<java.util.function.Consumer<Activity>>asList(instrumentation::callActivityOnPause,
                    instrumentation::callActivityOnStop, instrumentation::callActivityOnDestroy)) {
                try {
                    step.accept(a);
                } catch (RuntimeException ignored) {
                    // already past that state
                }
            }
        }
        // the push worker ends with the last screen; answers still under way arrive while the session is valid
        waitUntil(() -> {
            try {
                for (androidx.work.WorkInfo w : androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication())
                        .getWorkInfosForUniqueWork("jobWorker").get()) {
                    if (!w.getState().isFinished()) return false;
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        }, 10000);
        waitUntil(() -> false, 800);
        UserDao.INSTANCE.setUserToken(null);
    }

    /**
     * Leaves the app logged in as a server user, as the app's own login does (UserDao.login): token, user id and the
     * stored profile, the app style following the gender (0 = girl).
     */
    public static void loginAs(BackendServer server, int userId, int gender) {
        cn.galvivel.android.entity.user.LoginUserInfo info = new cn.galvivel.android.entity.user.LoginUserInfo();
        info.setUserId(userId);
        info.setAuthorized_key(server.tokenOf(userId));
        info.setProfile_completed(true);
        info.setVerify(2);
        info.setGender(gender);
        UserDao.INSTANCE.setAppGirlStyle(UserDao.INSTANCE.isGirlByGender(gender));
        UserDao.INSTANCE.login(info);
    }

    /** Build fields of a real handset, a carrier, a dialer that answers tel: intents, and every permission granted. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setFingerprint("HONOR/ELE-AL00/HWELE:10/HUAWEIELE-AL00/10.0.0.168:user/release-keys");
        ShadowBuild.setModel("ELE-AL00");
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HONOR");
        ShadowBuild.setDevice("HWELE");
        ShadowBuild.setProduct("ELE-AL00");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
        shadowOf(app).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE");
    }

    /** Lets time pass on the main looper (and the app's own threads in real time) until cond holds. */
    public static boolean waitUntil(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return cond.getAsBoolean();
    }

    /** The latest toast's words: the texts of its own view (utilcode shows one), else its text; "" when none showed. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? "" : t.getView() == null ? String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                : texts(t.getView()).replaceAll("\\s*\\|$", "");
    }

    /** Creates, starts and resumes an activity as Android would for the given intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity, launches it and returns it (null when none is started in time). */
    public static Activity next(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return started[0] == null ? null : launch(started[0]);
    }

    /** The visible texts of a screen, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
