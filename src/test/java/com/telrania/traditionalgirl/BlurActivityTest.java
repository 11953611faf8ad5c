/*
 * Robolectric tests for BlurActivity, which load a 320 x 320 test photo, pick a blur type from its
 * list, paint strokes on the drawing view and read single pixels back. Picking a type or the full
 * blur starts a blur task that shows a progress dialog, so each of those clicks waits for the
 * dialog to close before the pixels are read. Brush size, blur level, the erase mode and saving
 * are then checked against the known red and blue layout of the photo.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.traditionalgirl.activities.BlurActivity;
import com.telrania.traditionalgirl.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The photo is a 320 px red disc (radius 107) on blue, shown 1:1. The square blur (type 2) puts
 * 50 px squares every 48 px, so the square centred at (72, 168) is red and covers the blue at
 * (50, 168) and (50, 146); the one centred at (72, 120) is red over the blue at (50, 100).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurActivityTest {

    private BlurActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BlurActivity.class)
                .putExtra(MainActivity.IMAGE_PATH_EXTRA, TestSupport.photo(app, 320, 320));
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
        // Idling lets posted startup work finish, including the layout pickType needs to find the
        // rows of the type list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks and waits for the blur task's progress dialog to go. */
    private static void clickAndBlur(View view) {
        view.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void pickType(BlurActivity activity, int type) {
        // No scrolling is done here, so the row for type must already be laid out, or its holder
        // is null.
        clickAndBlur(activity.blurTypesView.findViewHolderForAdapterPosition(type).itemView);
    }

    /**
     * One full-width horizontal stroke at height y, from x 0 through 160 to 320, with event times
     * 0, 10 and 20.
     */
    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 320, y, 0));
    }

    @Test
    public void shapeBlurBrushRevealsPixelsAsWideAsTheBrushBar() throws Exception {
        BlurActivity activity = start();
        pickType(activity, 2);
        stroke(activity.drawingView, 168);

        Bitmap shown = TestSupport.draw(activity.drawingView);
        assertEquals(Color.RED, shown.getPixel(50, 168));
        assertEquals(40, activity.brushSizeSeekBar.getProgress());
        // (50, 146) lies 22 px above the stroke, past half of the 40 px brush, so it keeps the
        // photo's blue.
        assertEquals(Color.BLUE, shown.getPixel(50, 146));
        assertEquals(Color.BLUE, shown.getPixel(50, 100));
        // The disc itself is red, so the centre of the stroke stays red.
        assertEquals(Color.RED, shown.getPixel(160, 168));
    }

    @Test
    public void typeZeroFallsBackToTheImageAndFullBlurThenEraseRestoresIt() throws Exception {
        BlurActivity activity = start();
        // RenderScript runs as no-ops here, so blurBitmap hands back its unblurred copy.
        clickAndBlur(activity.findViewById(R.id.ll_full_blur));
        assertTrue(TestSupport.draw(activity.drawingView).sameAs(activity.originalBitmap));

        pickType(activity, 2);
        Bitmap full = TestSupport.draw(activity.drawingView);
        // After the full blur, picking type 2 shows the squares over the whole image without a
        // stroke.
        assertEquals(Color.RED, full.getPixel(50, 100));
        assertEquals(Color.RED, full.getPixel(50, 168));

        activity.findViewById(R.id.ll_erase).performClick();
        // Erasing along y = 100 brings back the photo there, while the row at 168 keeps its
        // squares.
        stroke(activity.drawingView, 100);
        Bitmap erased = TestSupport.draw(activity.drawingView);
        assertEquals(Color.BLUE, erased.getPixel(50, 100));
        assertEquals(Color.RED, erased.getPixel(50, 168));
    }

    /** Grid points are at 24 + 48 i; (39, 39) is inside a circle of size 50 but not a diamond. */
    @Test
    public void fullBlurShapesLeaveGapsBetweenDiamondsAndCircles() throws Exception {
        BlurActivity activity = start();
        clickAndBlur(activity.findViewById(R.id.ll_full_blur));
        pickType(activity, 1);
        Bitmap diamonds = TestSupport.draw(activity.drawingView);
        assertEquals(Color.BLUE, diamonds.getPixel(24, 24));
        assertEquals(Color.TRANSPARENT, diamonds.getPixel(39, 39));
        assertEquals(Color.RED, diamonds.getPixel(168, 168));

        pickType(activity, 3);
        Bitmap circles = TestSupport.draw(activity.drawingView);
        // (39, 39) is about 21 px from the grid point at (24, 24), inside a circle of radius 25;
        // (48, 48) is about 34 px from the nearest points, (24, 24) and (72, 72), so it falls in a
        // gap.
        assertEquals(Color.BLUE, circles.getPixel(39, 39));
        assertEquals(Color.TRANSPARENT, circles.getPixel(48, 48));
    }

    @Test
    public void adjustSetsBlurLevelAndBrushSize() throws Exception {
        BlurActivity activity = start();
        pickType(activity, 2);
        activity.findViewById(R.id.ll_adjust).performClick();
        assertEquals(View.VISIBLE, activity.seekBarLayout.getVisibility());
        activity.brushSizeSeekBar.setProgress(10);
        SeekBar level = activity.blurLevelSeekBar;
        level.setProgress(20);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // start the blur at the new level.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        stroke(activity.drawingView, 168);

        Bitmap shown = TestSupport.draw(activity.drawingView);
        int mixed = shown.getPixel(50, 168);
        // 51 is 0.2 x 255 and 204 is 0.8 x 255, so the stroked pixel is one fifth red and four
        // fifths blue, within 2 per channel.
        assertEquals(51, Color.red(mixed), 2);
        assertEquals(204, Color.blue(mixed), 2);
        // 10 px above the stroke is past half of the 10 px brush, so the pixel stays blue.
        assertEquals(Color.BLUE, shown.getPixel(50, 158));
    }

    @Test
    public void saveSendsTheCanvasPath() throws Exception {
        BlurActivity activity = start();
        pickType(activity, 2);
        stroke(activity.drawingView, 168);
        List<String> sent = TestSupport.donePaths(activity);

        activity.findViewById(R.id.ll_save).performClick();
        TestSupport.waitFor(() -> !sent.isEmpty());
        Bitmap saved = BitmapFactory.decodeFile(sent.get(0));
        assertEquals(320, saved.getWidth());
        // The saved file holds the stroke at y = 168 and the untouched blue at y = 100, at full
        // 320 px width.
        assertEquals(Color.RED, saved.getPixel(50, 168));
        assertEquals(Color.BLUE, saved.getPixel(50, 100));
        assertTrue(activity.isFinishing());
        assertFalse(saved.sameAs(activity.originalBitmap));
    }
}
