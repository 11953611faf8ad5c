/*
 * Robolectric tests for the beauty editing screen: each starts BeautyActivity on a photo file
 * path, drives it with clicks, synthetic finger strokes and seek-bar releases, and checks the
 * bitmap the BeautyView holds. Native graphics mode makes real pixels readable. Helpers map photo
 * rows to view coordinates, pick list rows and measure roughness and brightness. TestSupport
 * supplies the plain photo, the waiting and the capture of the path sent on done.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.traditionalgirl.activities.BeautyActivity;
import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.view.BeautyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.List;

import touch.StickerTouchListener;

/** Photos are 320 x 320 and decoded at that size; the view shows them fitted and centred. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyActivityTest {

    /**
     * setup runs create, start and resume; idling the main looper then lets work posted during
     * setup finish before the test reads any state.
     */
    private BeautyActivity start(String path) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BeautyActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private BeautyActivity startWithPhoto() throws Exception {
        return start(TestSupport.photo(RuntimeEnvironment.getApplication(), 320, 320));
    }

    /** A horizontal finger stroke across the view along the photo's row y. */
    private static void stroke(BeautyView view, float y) {
        // Inverts the fit-and-centre mapping: scale is the smaller view-to-photo ratio and photo
        // row 160, the centre, lands at mid-height; e.g. a 640 x 960 view gives scale 2 and puts
        // row 100 at 480 - 120 = 360.
        float scale = Math.min(view.getWidth() / 320f, view.getHeight() / 320f);
        float viewY = view.getHeight() / 2f + (y - 160) * scale;
        // Down at the left edge, a move to the middle, then up at the right edge, at 0, 10 and 20
        // ms, so the stroke crosses every column of the row.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, view.getWidth(), viewY, 0));
    }

    private static void pickRow(BeautyActivity activity, int position) {
        // The row must be laid out, since findViewHolderForAdapterPosition gives null otherwise;
        // idling lets the click's posted work run.
        activity.beautyList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Blue with the colour laid over it at the view's 120/255 strength. */
    private static void assertPainted(BeautyActivity activity, int pixel, int colorRes) {
        int color = activity.getColor(colorRes);
        // The overlay keeps 120/255, about 0.47, of the colour, and the blue channel adds 255 x
        // 0.53, about 135, of the blue photo; e.g. overlay red 200 reads about 94. The tolerance
        // of 2 absorbs rounding.
        float a = 120 / 255f;
        assertEquals(Color.red(color) * a, Color.red(pixel), 2);
        assertEquals(Color.green(color) * a, Color.green(pixel), 2);
        assertEquals(Color.blue(color) * a + 255 * (1 - a), Color.blue(pixel), 2);
    }

    @Test
    public void foundationAndHairRowsPaintAlongStrokesNonePaintsNothingAndRemoveClears() throws Exception {
        BeautyActivity activity = startWithPhoto();
        BeautyView view = activity.beautyView;
        // The first stroke uses the category selected at start, which the assertions show is
        // foundation.
        stroke(view, 160);
        activity.findViewById(R.id.ll_hair_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 of the hair list paints colorHair03, and row 0 paints nothing, so the stroke at
        // row 240 leaves blue.
        pickRow(activity, 3);
        stroke(view, 100);
        pickRow(activity, 0);
        stroke(view, 240);

        Bitmap painted = view.getBitmap();
        assertEquals(320, painted.getWidth());
        assertPainted(activity, painted.getPixel(20, 160), R.color.colorFoundation01);
        assertPainted(activity, painted.getPixel(20, 100), R.color.colorHair03);
        assertEquals(Color.BLUE, painted.getPixel(20, 240));
        // Row 130 lies 30 rows from both the strokes at 100 and 160, so a stroke paints a band
        // narrower than that on each side.
        assertEquals(Color.BLUE, painted.getPixel(20, 130));

        activity.findViewById(R.id.ll_remove).performClick();
        // Remove restores the original pixels exactly.
        assertTrue(view.getBitmap().sameAs(activity.originalBitmap));
    }

    @Test
    public void zoomHandsTouchesToTheStickerListenerUntilAnotherCategory() throws Exception {
        BeautyActivity activity = startWithPhoto();
        activity.findViewById(R.id.ll_zoom).performClick();
        assertTrue(shadowOf(activity.beautyView).getOnTouchListener() instanceof StickerTouchListener);

        activity.findViewById(R.id.ll_foundation).performClick();
        // Picking another category clears the touch listener entirely.
        assertNull(shadowOf(activity.beautyView).getOnTouchListener());
    }

    /** Skin tone with per-pixel grey noise of +-20. */
    private static String skinPhoto(Context context) throws Exception {
        // Seed 1 makes the noise repeatable; n runs from -20 to 20 and shifts every channel
        // equally, so red stays within 204..244, green 152..192 and blue 120..160.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                int n = random.nextInt(41) - 20;
                bitmap.setPixel(x, y, Color.rgb(224 + n, 172 + n, 140 + n));
            }
        }
        File file = File.createTempFile("skin", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG stores the noise exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static double roughness(Bitmap bitmap) {
        double sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 1; x < bitmap.getWidth(); x++) {
                // Mean absolute red difference between horizontal neighbours; smoothing lowers it,
                // and the original's uniform noise gives about 14.
                sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y)));
            }
        }
        // Divides by the number of neighbour pairs, 320 rows of 319.
        return sum / (bitmap.getHeight() * (bitmap.getWidth() - 1));
    }

    private static double brightness(Bitmap bitmap) {
        double sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Green stands in for brightness; the original averages about 172.
                sum += Color.green(bitmap.getPixel(x, y));
            }
        }
        return sum / (bitmap.getHeight() * bitmap.getWidth());
    }

    private static Bitmap release(BeautyActivity activity, int level) {
        SeekBar bar = activity.beautyBar;
        bar.setProgress(level);
        // The effect is triggered by calling the bar listener's onStopTrackingTouch directly, as a
        // finger release would, and the bitmap is read only after the loading layout hides.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE);
        return activity.beautyView.getBitmap();
    }

    @Test
    public void blemishAndWhiteningFollowTheirLevelAndOriginalRestores() throws Exception {
        BeautyActivity activity = start(skinPhoto(RuntimeEnvironment.getApplication()));
        Bitmap original = activity.originalBitmap;

        activity.findViewById(R.id.ll_blemish).performClick();
        assertEquals(500, activity.beautyBar.getMax());
        // Level 500 is the bar's maximum; stronger smoothing must leave less roughness than level
        // 20, and level 20 less than the original.
        double strong = roughness(release(activity, 500));
        double light = roughness(release(activity, 20));
        assertTrue(strong + " < " + light, strong < light);
        assertTrue(light + " < original", light < roughness(original));

        activity.findViewById(R.id.ll_whitning).performClick();
        assertEquals(5, activity.beautyBar.getMax());
        double bright = brightness(release(activity, 5));
        double slight = brightness(release(activity, 1));
        // Whitening runs 0..5; level 5 must be brighter than level 1, and level 1 must already
        // raise mean green by more than 10, to above about 182.
        assertTrue(bright > slight);
        assertTrue(slight > brightness(original) + 10);

        // Reopened, each bar keeps its full scale at the level last chosen, so it can go up again.
        activity.findViewById(R.id.ll_blemish).performClick();
        assertEquals(500, activity.beautyBar.getMax());
        assertEquals(20, activity.beautyBar.getProgress());
        activity.findViewById(R.id.ll_whitning).performClick();
        assertEquals(5, activity.beautyBar.getMax());
        assertEquals(1, activity.beautyBar.getProgress());

        activity.findViewById(R.id.original).performClick();
        // Original shows the unedited photo again after both effects.
        assertTrue(activity.beautyView.getBitmap().sameAs(original));
    }

    @Test
    public void doneSavesTheCompositeAndSendsItsPath() throws Exception {
        BeautyActivity activity = startWithPhoto();
        stroke(activity.beautyView, 160);
        // The list fills with the path the activity sends when done.
        List<String> sent = TestSupport.donePaths(activity);

        activity.findViewById(R.id.image_beauty_done).performClick();
        TestSupport.waitFor(() -> !sent.isEmpty());
        Bitmap saved = BitmapFactory.decodeFile(sent.get(0));
        // The saved file holds the stroke exactly as shown in the view, so it differs from the
        // original.
        assertTrue(saved.sameAs(activity.beautyView.getBitmap()));
        assertFalse(saved.sameAs(activity.originalBitmap));
        // Done also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
