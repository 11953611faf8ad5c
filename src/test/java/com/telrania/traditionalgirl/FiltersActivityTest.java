/*
 * Exercises FiltersActivity's tool list and effect list on a generated 120x80 photo, reading the
 * active filter from the activity's gpuImage field by reflection. Tool rows 0..3 each show one
 * slider and install its filter, and row 4 opens the effects list. Clicks that need a rendered
 * bitmap are followed only up to the point where GPUImage waits for the GL thread. given and row
 * are static so that EffectsActivityTest can reuse them.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.activities.FiltersActivity;
import com.telrania.traditionalgirl.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * GPUImage runs for real up to the GPU: this host reports OpenGL ES 2 but has no GL surface or
 * EGL, so nothing is drawn and reading back a rendered bitmap never completes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActivityTest {

    /**
     * Rebuilt for each test by start(), launched with the photo path as the image extra.
     */
    private FiltersActivity activity;

    @Before
    public void start() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Set before buildActivity, so the OpenGL ES 2 report is in place when the activity sets
        // up GPUImage.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setDeviceConfigurationInfo(gles2);
        String path = TestSupport.photo(RuntimeEnvironment.getApplication(), 120, 80);
        activity = Robolectric.buildActivity(FiltersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                        .putExtra(MainActivity.IMAGE_PATH_EXTRA, path)).setup().get();
    }

    /** The filter GPUImage renders with. */
    static GPUImageFilter given(Object activity) {
        // Two reflective reads: first the activity's gpuImage field, then that object's filter
        // field. The caller's target type decides the cast.
        return getField(getField(activity, "gpuImage"), "filter");
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lays the row out. Without that,
        // findViewHolderForAdapterPosition would return null for an off-screen row and the
        // itemView access would throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks a view whose handler asks GPUImage for the rendered bitmap: asserts the main thread
     * then waits for the GL thread's frame, and stops that wait; GPUImage next needs EGL, which
     * this host lacks.
     */
    private static void clickUpToGpu(View view) throws InterruptedException {
        Thread main = Thread.currentThread();
        // An array so the lambda can write to it; the value is read only after join, which makes
        // the write visible.
        boolean[] reached = new boolean[1];
        // Polls every 10 ms for up to 20 s. It waits for the main thread to be WAITING with
        // getBitmapWithFilterApplied on its stack, then interrupts it to end that wait and sets
        // reached.
        Thread watcher = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                if (main.getState() == Thread.State.WAITING && Arrays.stream(main.getStackTrace())
                        .anyMatch(e -> e.getMethodName().equals("getBitmapWithFilterApplied"))) {
                    reached[0] = true;
                    main.interrupt();
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // If the watcher is interrupted it just stops; reached stays false and the
                    // final assertion fails.
                    return;
                }
            }
        });
        watcher.start();
        try {
            // The click must end in a LinkageError. Returning normally fails the test, and any
            // other exception propagates.
            view.performClick();
            fail("the click never reached the GPU");
        } catch (LinkageError noEgl) {
            // PixelBuffer's EGL, the GPU itself
        }
        watcher.join();
        // Both checks are needed: a LinkageError alone does not prove that the bitmap wait was
        // reached.
        assertTrue(reached[0]);
    }

    @Test
    public void eachSliderShowsAndSetsItsFilter() {
        RecyclerView tools = activity.findViewById(R.id.rv_filters);
        // Each case is tried in order on the same activity, so later cases start from the filters
        // the earlier ones left.
        Object[][] cases = {
                // tool, slider, filter, field, value at the slider's start, progress, value then
                {0, R.id.sb_brightness, GPUImageBrightnessFilter.class, "brightness", 0f, 25, .5f},
                {1, R.id.sb_contrast, GPUImageContrastFilter.class, "contrast", 1f, 4, .3f},
                {2, R.id.sb_saturation, GPUImageSaturationFilter.class, "saturation", 1f, 80, 1.6f},
                {3, R.id.sb_vignette, GPUImageVignetteFilter.class, "vignetteStart", .7f, 35, .35f},
        };
        for (Object[] c : cases) {
            row(tools, (int) c[0]).performClick();
            for (int id : new int[]{R.id.sb_brightness, R.id.sb_contrast, R.id.sb_saturation, R.id.sb_vignette}) {
                // Exactly the selected tool's slider is visible; the other three are hidden.
                assertEquals(id == (int) c[1], activity.findViewById(id).getVisibility() == View.VISIBLE);
            }
            GPUImageFilter filter = given(activity);
            assertSame(c[2], filter.getClass());
            // The tolerance of 1e-4 covers float rounding in the slider-to-value mapping.
            assertEquals((float) c[4], (float) getField(filter, (String) c[3]), 1e-4f);
            ((SeekBar) activity.findViewById((int) c[1])).setProgress((int) c[5]);
            assertEquals((float) c[6], (float) getField(filter, (String) c[3]), 1e-4f);
        }
        // Reopened, a panel starts as its slider's listener maps it: contrast 4 as 15, vignette 90 as 70.
        ((SeekBar) activity.findViewById(R.id.sb_vignette)).setProgress(90);
        row(tools, 1).performClick();
        // Reopening contrast still gives .3, the value set from progress 4 earlier, rather than
        // the starting 1.
        assertEquals(.3f, (float) getField(given(activity), "contrast"), 1e-4f);
        row(tools, 3).performClick();
        assertEquals(.7f, (float) getField(given(activity), "vignetteStart"), 1e-4f);
    }

    @Test
    public void effectsShowTheListAndARowSetsItsFilter() throws Exception {
        RecyclerView tools = activity.findViewById(R.id.rv_filters);
        // Brightness is selected first, so a non-base filter is active when the effects row is
        // clicked.
        row(tools, 0).performClick();
        // The effects start from the image as rendered with the current filter.
        clickUpToGpu(row(tools, 4));
        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        // Opening the effects list hides the sliders; this is checked on brightness, the slider
        // shown just before.
        assertEquals(View.GONE, activity.findViewById(R.id.sb_brightness).getVisibility());
        assertEquals(25, effects.getAdapter().getItemCount());

        // Row 3 is the third effect, ACV_DANLAN: its curve file lowers green and blue.
        row(effects, 3).performClick();
        GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) given(activity);
        // A y of 1 is a white point at 255. Green and blue are compared as fractions: 225/255 and
        // 195/255.
        assertEquals(1f, ((PointF[]) getField(curve, "redControlPoints"))[1].y, 1e-4f);
        assertEquals(225 / 255f, ((PointF[]) getField(curve, "greenControlPoints"))[1].y, 1e-4f);
        assertEquals(195 / 255f, ((PointF[]) getField(curve, "blueControlPoints"))[1].y, 1e-4f);

        row(effects, 0).performClick();
        assertSame(GPUImageFilter.class, given(activity).getClass());
    }

    @Test
    public void doneRendersTheFilteredImageToSaveIt() throws Exception {
        // Row 2 selects saturation. Done must then try to render the filtered bitmap, which is as
        // far as this host can go.
        row(activity.findViewById(R.id.rv_filters), 2).performClick();
        clickUpToGpu(activity.findViewById(R.id.image_done));
    }
}
