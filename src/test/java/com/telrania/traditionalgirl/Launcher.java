/*
 * A single Robolectric test on a 360 by 640 dp xhdpi device with native graphics, so drawing a
 * view produces real pixels. Each pass of its loop settles one screen, saves it, then builds the
 * next screen from the intent that screen started, so the run follows the app's own navigation
 * until a screen starts nothing.
 */
package com.telrania.traditionalgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telrania.traditionalgirl.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app: launches SplashActivity, lets time pass, starts each
 * activity the screen asks for, and writes a PNG of every screen reached to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            // Each pass moves the main looper's clock on by 100 ms and also sleeps 100 ms of real
            // time, so posted delays fire and work on other threads can finish; about 50 passes
            // fit in the 5 s window.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Names read like 1-SplashActivity.png, so the files sort in the order the screens
            // were reached.
            File png = new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + n + ": " + png.getAbsolutePath());
            // getNextStartedActivity removes the intent it returns; a null here ends the loop.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The new activity gets the started intent itself, so extras such as an image path
            // reach it as they would on a device.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
