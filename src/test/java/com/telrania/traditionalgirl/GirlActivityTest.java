/*
 * Robolectric tests for GirlActivity's sticker editor. A tap in the category list opens a grid of
 * icons, and a tap on an icon adds a NewStickerView to stickerFrame and selects it. Touches change
 * the selection, and the toolbar flips, paints, erases or deletes the selected sticker, while a
 * slider sets its alpha. The paint and erase round trips take the intent GirlActivity started,
 * drive StickerPaintActivity or EraseCropActivity, and return their result through
 * ShadowActivity.receiveResult. Done saves the composed picture, and Back asks for confirmation
 * first.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.activities.EraseCropActivity;
import com.telrania.traditionalgirl.activities.GirlActivity;
import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.activities.StickerPaintActivity;
import com.telrania.traditionalgirl.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GirlActivityTest {

    /**
     * These are positions in the category list. Position 4 is only reached by
     * eachCategoryOpensItsGrid.
     */
    static final int HAIR = 0, LIPS = 1, LENS = 2, BROWS = 3;

    /** Started as CategoriesActivity starts it, with a photo; the help overlay tapped away. */
    static GirlActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GirlActivity.class)
                .putExtra(MainActivity.IMAGE_PATH_EXTRA, TestSupport.photo(app, 300, 400));
        GirlActivity girl = Robolectric.buildActivity(GirlActivity.class, intent).setup().get();
        girl.findViewById(R.id.image_help).performClick();
        return girl;
    }

    static void click(RecyclerView list, int position) {
        // Scrolling and laying out first makes sure a view holder is bound at that position.
        // Without it, findViewHolderForAdapterPosition can return null and the click would throw.
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Forces a measure and layout at a fixed 320x470, so rows around the scrolled position get
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
    }

    /** Opens a category and taps its first icon. */
    static NewStickerView add(GirlActivity girl, int category) {
        // The category tap opens its grid, and the icon tap adds a sticker, which becomes
        // selectedSticker.
        click(girl.findViewById(R.id.rv_macho_category), category);
        click(girl.findViewById(R.id.rv_macho_sub_category), 0);
        return girl.selectedSticker;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so every event counts as a fresh gesture start.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Left half red, right half blue. */
    static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the red fill to the left half, and the rest keeps the blue from
        // eraseColor.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    @Test
    public void eachCategoryOpensItsGrid() throws Exception {
        GirlActivity girl = start();
        // These are the expected item counts of each category's grid, by position 0 to 4.
        int[] sizes = {30, 18, 11, 17, 16};
        for (int i = 0; i < sizes.length; i++) {
            // The frame is hidden before each click, so the VISIBLE check proves that this click
            // opened it.
            girl.subCategoryFrame.setVisibility(View.GONE);
            click(girl.categoryRecycler, i);
            assertEquals(View.VISIBLE, girl.subCategoryFrame.getVisibility());
            assertEquals(sizes[i], girl.subCategoryRecycler.getAdapter().getItemCount());
        }
    }

    @Test
    public void hairAndLipsReplaceTheirStickerWhileLensStacks() throws Exception {
        GirlActivity girl = start();
        NewStickerView hair = add(girl, HAIR);
        assertEquals(View.GONE, girl.subCategoryFrame.getVisibility());
        click(girl.categoryRecycler, HAIR);
        // Picking a second hair icon while a hair sticker exists replaces the bitmap and keeps the
        // same view.
        click(girl.subCategoryRecycler, 1);
        assertSame(hair, girl.selectedSticker);
        Bitmap second = BitmapFactory.decodeResource(girl.getResources(), R.drawable.image_styles_women_hair_02);
        // The sticker's bitmap is half the decoded resource width. Matching that for the second
        // icon shows its bitmap went into the existing view.
        assertEquals(second.getWidth() / 2, hair.getBitmap().getWidth());
        NewStickerView lips = add(girl, LIPS);
        // Adding lips again returns the same view, so it replaces rather than stacks.
        assertSame(lips, add(girl, LIPS));
        add(girl, LENS);
        add(girl, LENS);
        // The four children are one hair, one lips and two lens stickers.
        assertEquals(4, girl.stickerFrame.getChildCount());
    }

    @Test
    public void touchSelectsAndTheSliderSetsItsAlpha() throws Exception {
        GirlActivity girl = start();
        NewStickerView first = add(girl, LENS);
        NewStickerView second = add(girl, BROWS);
        // Right after adding, the slider acts on the new sticker, yet the sticker bar stays hidden
        // until a touch selects one.
        girl.alphaSeekBar.setProgress(90);
        assertEquals(90, second.getBitmapAlpha());
        assertEquals(View.GONE, girl.stickerBar.getVisibility());

        // Touching the first sticker moves the selection and its border to it.
        touch(first, MotionEvent.ACTION_DOWN, 40, 40);
        assertSame(first, girl.selectedSticker);
        assertTrue(first.getBorderVisibility());
        assertFalse(second.getBorderVisibility());
        assertEquals(View.VISIBLE, girl.stickerBar.getVisibility());
        // The slider jumps to 255, the first sticker's own alpha, so later moves change only that
        // sticker.
        assertEquals(255, girl.alphaSeekBar.getProgress());
        girl.alphaSeekBar.setProgress(40);
        assertEquals(40, first.getBitmapAlpha());
        assertEquals(90, second.getBitmapAlpha());
    }

    @Test
    public void flipMirrorsTheStickerOnScreen() throws Exception {
        GirlActivity girl = start();
        NewStickerView sticker = add(girl, LENS);
        // The small 40x20 bitmap makes the sampled points fall on a known half before and after
        // the flip.
        sticker.setBitmap(halves(40, 20));
        touch(sticker, MotionEvent.ACTION_DOWN, 40, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, TestSupport.draw(sticker).getPixel(35, 40));
        girl.flipLayout.performClick();
        // After the flip, the point that showed red shows blue and the mirrored point shows red.
        assertEquals(Color.BLUE, TestSupport.draw(sticker).getPixel(35, 40));
        assertEquals(Color.RED, TestSupport.draw(sticker).getPixel(65, 40));
    }

    /**
     * Takes the paint request the activity started, draws a short stroke at (x, y) in
     * StickerPaintActivity, presses Done and hands its result back.
     */
    static void paintRoundTrip(Activity activity, float x, float y) {
        ShadowActivity shadow = shadowOf(activity);
        // The paint request is posted after the click, hence the wait before taking it. Request
        // code 3 identifies it.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(StickerPaintActivity.class.getName(), started.intent.getComponent().getClassName());
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, started.intent).setup().get();
        View canvas = paint.findViewById(R.id.sticker_paint_view);
        // Draws a 5 px stroke from (x, y) so that Done has paint to save.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 5, y);
        touch(canvas, MotionEvent.ACTION_UP, x + 5, y);
        paint.findViewById(R.id.ll_done).performClick();
        TestSupport.waitFor(paint::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        // Delivers the paint result to the activity, which then loads the returned image into the
        // selected sticker.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, shadowOf(paint).getResultIntent());
    }

    @Test
    public void paintRoundTripKeepsTheFlipAndBringsThePaintBack() throws Exception {
        GirlActivity girl = start();
        NewStickerView sticker = add(girl, LENS);
        // After the flip the 100x60 bitmap is blue on the left and red on the right.
        sticker.setBitmap(halves(100, 60));
        girl.flipLayout.performClick();
        girl.paintLayout.performClick();
        paintRoundTrip(girl, 60, 30);
        Bitmap back = sticker.getBitmap();
        assertEquals(100, back.getWidth());
        // The colours stay flipped after the round trip, and the stroke at (60..65, 30) lies over
        // the red half, so (62,30) is no longer red.
        assertEquals(Color.BLUE, back.getPixel(10, 10));
        assertEquals(Color.RED, back.getPixel(95, 5));
        assertNotEquals(Color.RED, back.getPixel(62, 30));
    }

    /**
     * Takes the erase request the activity started, rubs out the middle of the bitmap in
     * EraseCropActivity, presses Done and hands its result back.
     */
    static void eraseRoundTrip(Activity activity, String modeExtra) {
        ShadowActivity shadow = shadowOf(activity);
        // The erase request is taken without waiting, so it is expected to be queued by the time
        // this is called. Request code 4 identifies it.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertTrue(started.intent.getBooleanExtra(modeExtra, false));
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, started.intent).setup().get();
        // Maps the bitmap centre through the image matrix into view coordinates, so the touch
        // lands on that centre however the image is scaled.
        float[] middle = {erase.bitmap.getWidth() / 2f, erase.bitmap.getHeight() / 2f};
        erase.eraseImage.getImageMatrix().mapPoints(middle);
        touch(erase.eraseImage, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        touch(erase.eraseImage, MotionEvent.ACTION_MOVE, middle[0] + 2, middle[1]);
        erase.findViewById(R.id.ll_done).performClick();
        assertTrue(erase.isFinishing());
        // Passes back whatever result code and intent EraseCropActivity set.
        shadow.receiveResult(started.intent, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());
    }

    @Test
    public void eraseRoundTripClearsPartOfTheSelectedSticker() throws Exception {
        GirlActivity girl = start();
        add(girl, LENS);
        NewStickerView sticker = add(girl, BROWS);
        sticker.setBitmap(halves(100, 60));
        girl.eraseLayout.performClick();
        // GirlActivity sends the "ss" extra, which on Done puts the erased bitmap into
        // GirlActivity.cachedBitmap.
        eraseRoundTrip(girl, "ss");
        // Only the centre of the selected brows sticker is cleared; its red and blue corners stay.
        assertEquals(0, Color.alpha(sticker.getBitmap().getPixel(50, 30)));
        assertEquals(Color.RED, sticker.getBitmap().getPixel(2, 2));
        assertEquals(Color.BLUE, sticker.getBitmap().getPixel(97, 57));
    }

    @Test
    public void deleteSelectsTheTopmostLeft() throws Exception {
        GirlActivity girl = start();
        NewStickerView first = add(girl, LENS);
        NewStickerView top = add(girl, BROWS);
        // Selects the older sticker so that deleting it leaves the topmost one, which then becomes
        // selected with its border shown but the sticker bar hidden.
        touch(first, MotionEvent.ACTION_DOWN, 40, 40);
        girl.deleteLayout.performClick();
        assertSame(top, girl.selectedSticker);
        assertTrue(top.getBorderVisibility());
        assertEquals(View.GONE, girl.stickerBar.getVisibility());
        // Deleting the last sticker clears the selection, empties the frame and hides the alpha
        // controls.
        girl.deleteLayout.performClick();
        assertNull(girl.selectedSticker);
        assertEquals(0, girl.stickerFrame.getChildCount());
        assertEquals(View.GONE, girl.alphaLayout.getVisibility());
    }

    @Test
    public void doneSavesTheComposedPictureAndSendsItsPath() throws Exception {
        GirlActivity girl = start();
        NewStickerView sticker = add(girl, LENS);
        // The list is obtained before Done is pressed and fills with the saved path once it is
        // sent.
        List<String> sent = TestSupport.donePaths(girl);
        girl.findViewById(R.id.image_done).performClick();
        TestSupport.waitFor(() -> !sent.isEmpty());
        assertTrue(girl.isFinishing());
        // After Done the sticker's selection border is off.
        assertFalse(sticker.getBorderVisibility());

        Bitmap saved = BitmapFactory.decodeFile(sent.get(0));
        // The saved image is exactly the size of saveFrame.
        assertEquals(girl.saveFrame.getWidth(), saved.getWidth());
        assertEquals(girl.saveFrame.getHeight(), saved.getHeight());
        Bitmap lens = sticker.getBitmap();
        // The centre of the saved picture matches the lens sticker's centre pixel, so the sticker
        // is composed into the file.
        assertEquals(lens.getPixel(lens.getWidth() / 2, lens.getHeight() / 2),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The corner at (2,2) comes from the photo, not from a sticker.
        assertEquals(Color.BLUE, saved.getPixel(2, 2));
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        GirlActivity girl = start();
        girl.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog and leaves the activity open; the positive one,
        // pressed on the second Back, finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(girl.isFinishing());
        girl.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(girl.isFinishing());
    }
}
