/*
 * Supplies the Robolectric tests with input and synchronisation: a real PNG file to hand to the
 * pickers, a poll loop that drains the main looper until a condition holds or a wall-clock limit
 * passes, a list that fills with paths from local NOTIFY_DONE broadcasts, and a snapshot of what a
 * view draws. The broadcast list is filled by a receiver that stays registered for the rest of the
 * test, so callers read it through waitFor.
 */
package com.telrania.traditionalgirl;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalgirl.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test input and waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A real PNG photo file: a red disc on a blue background. */
    public static String photo(Context context, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The radius is a third of the shorter side, so for 200 by 200 the disc is centred at
        // (100, 100) with radius about 66.7, leaving blue corners.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        // Each call makes a new, uniquely named file in the cache directory and nothing here
        // deletes it.
        File file = File.createTempFile("photo", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the pixels read back
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper (and real background threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is measured on the wall clock, not the looper's paused clock, so a
        // condition that never holds still ends the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the main-looper tasks already due; the short real sleep then gives real
            // background threads time to post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle after the condition holds drains tasks posted along with the change that
        // satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, moving the clock by stepMillis each round (Picasso delivers loads 200 ms late). */
    public static void waitFor(BooleanSupplier condition, long stepMillis) {
        waitFor(() -> {
            // Advancing the paused clock releases delayed posts that plain idle() would leave
            // waiting; with stepMillis 200, each round runs posts due within the next 200 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            return condition.getAsBoolean();
        });
    }

    /** Paths sent with the editors' NOTIFY_DONE broadcast from now on. */
    public static List<String> donePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // Only broadcasts sent after this call reach the receiver, and it is never unregistered; a
        // broadcast without the path extra adds null.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra(MainActivity.IMAGE_PATH_EXTRA));
            }
        }, new IntentFilter("android.intent.action.NOTIFY_DONE"));
        return paths;
    }

    /** What a view draws, at its size. */
    public static Bitmap draw(View view) {
        // The view must already be laid out, because a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
