/*
 * Builds the launcher activity through its full lifecycle, drains the main looper and draws the
 * window's decor view into a bitmap saved as PNG. It then opens the drawer without animation and
 * takes a second picture. The size comes from the 360 by 640 dp qualifier.
 */
package com.alvizo.cropdemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alvizo.cropdemo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): opens the launcher activity on Robolectric, the host, with storage
 * permission granted, and leaves pictures of the home screen and of its drawer in start/.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Permissions are granted before the activity is built, so checks made during its start
        // already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup() drives create, start, resume and visible, so the decor view is laid out and has
        // a size to snapshot.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // This relative path resolves against the JVM working directory. The mkdirs result is
        // ignored because the folder may already exist from an earlier run.
        File dir = new File("start");
        dir.mkdirs();
        snapshot(activity, new File(dir, "home.png"));
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(Gravity.LEFT, false);
        // The drawer opens without animation, so one settle is enough before the second picture.
        settle();
        snapshot(activity, new File(dir, "drawer.png"));
        System.out.println("Home screen and drawer drawn to " + dir.getAbsolutePath() + "/home.png and drawer.png");
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idle and a 50 ms sleep, about one second, let work on other threads
        // post its results and then run them on the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void snapshot(MainActivity activity, File out) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
