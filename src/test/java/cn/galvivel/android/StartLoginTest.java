/*
 * Checks the app's first start under Robolectric: before each test the backend replacement and
 * phone host are started and the stored token is cleared, then the splash is launched through a
 * launcher intent and the next activity it opens is awaited and checked.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.MainActivity;
import cn.galvivel.android.ui.activity.SplashActivity;
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity;
import cn.galvivel.android.utils.LitePalUtils;
import server.BackendServer;

/** Jobs 1–9: start and login. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = Host.server();
        Host.phone();
        // Clearing the token makes the splash take its no-token branch, which the test below
        // relies on.
        UserDao.INSTANCE.setUserToken(null);
    }

    private Activity launchSplash() {
        // Built the way the launcher builds it, so the splash sees a normal cold start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Host.launch(launcher);
    }

    /** Job 1: without a token the splash stores the launch info and, after 2 s, opens the one-key login. */
    @Test
    public void splashWithoutTokenOpensOneKeyLogin() {
        launchSplash();
        // Waits up to 6000 ms, well past the splash's 2 s delay; null means no screen opened in
        // time.
        Activity next = Host.next(6000);
        assertNotNull("splash opened nothing", next);
        assertEquals(OneKeyLoginActivity.class, next.getClass());
        assertNotNull(LitePalUtils.INSTANCE.loadLaunchInfo());
    }
}
