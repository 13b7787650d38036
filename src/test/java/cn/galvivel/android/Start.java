package cn.galvivel.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.galvivel.android.ui.activity.SplashActivity;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's Application and launcher activity
 * against the backend replacement on 127.0.0.1. Prints the screen that shows and its texts, and writes
 * target/start.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.server();
        Host.phone();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity screen = Host.launch(launcher);
        // Follow the screens the app opens until it settles.
        for (Activity next; (next = Host.next(4000)) != null; ) {
            screen = next;
        }
        Host.waitUntil(() -> false, 1000);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts: " + Host.texts(screen.getWindow().getDecorView()));
        Host.screenshot(screen, "target/start.png");
        System.out.println("png: target/start.png");
    }
}
