/*
 * Checks that SplashActivity moves on to MainActivity by itself: advancing the main looper's fake
 * clock by 1.5 s, with no real waiting, must fire the delayed start.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the splash delay were longer than 1500 ms, nothing would have started yet and next
        // would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
