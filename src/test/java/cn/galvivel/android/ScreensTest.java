/*
 * Renders every layout under src/main/res/layout with Robolectric's native graphics and saves each
 * one as a PNG. The test fails if any layout cannot inflate or draw. It walks the layout XML files
 * and finds each file's R.layout field by reflection. Each layout is inflated into a throwaway
 * FrameLayout of a themed FragmentActivity, measured and laid out 720 pixels wide, and drawn onto
 * a white bitmap. Failures are collected rather than thrown, so one run reports every broken
 * layout at once.
 */
package cn.galvivel.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout of the app inflates with the app's theme and is drawn to target/screens/&lt;layout&gt;.png: screens at a
 * phone's size, rows and popups at a phone's width and their own height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    @Test
    public void everyLayoutInflatesAndDraws() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set on the host context, so every inflater taken from it resolves the app's
        // theme attributes.
        host.setTheme(R.style.AppTheme_Common_Boy);
        File dir = new File("target/screens");
        dir.mkdirs();
        List<String> broken = new ArrayList<>();
        int drawn = 0;
        for (File xml : new File("src/main/res/layout").listFiles()) {
            String name = xml.getName().replace(".xml", "");
            try {
                // A file with no matching R.layout field throws NoSuchFieldException, which the
                // catch records as broken.
                int id = R.layout.class.getField(name).getInt(null);
                FrameLayout parent = new FrameLayout(host);
                // A layout whose root is merge can only be inflated with attachToRoot true, so the
                // raw XML is searched for the tag. In that case the returned view is the
                // FrameLayout parent itself.
                boolean merge = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("<merge");
                View view = merge ? host.getLayoutInflater().inflate(id, parent, true)
                        : host.getLayoutInflater().inflate(id, parent, false);
                boolean screen = name.startsWith("activity_") || name.startsWith("fragment_");
                // At xhdpi one dp is two pixels, so 720 by 1280 is the configured 360dp by 640dp.
                // Screens get the full height exactly; rows and popups get AT_MOST and keep their
                // own height.
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), screen
                        ? View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                // A layout that measures zero high would make createBitmap throw, so the height is
                // clamped to one pixel.
                int height = Math.max(view.getMeasuredHeight(), 1);
                view.layout(0, 0, 720, height);
                Bitmap bitmap = Bitmap.createBitmap(720, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFFFFFFFF);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                drawn++;
            } catch (Exception | LinkageError e) {
                broken.add(name + ": " + e);
            }
        }
        assertTrue("layouts that do not inflate or draw: " + broken, broken.isEmpty());
        // More than 100 layouts must actually be drawn, so a run that finds few layout files fails
        // even when none of them are broken.
        assertTrue(drawn > 100);
    }
}
