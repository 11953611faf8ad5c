/*
 * Drives TraditionalActivity under Robolectric with native graphics, so bitmaps hold real pixels
 * that the tests compare exactly. Each test builds the screen through start, which must place the
 * face in the static baseBitmap before the activity is created, then adds stickers through
 * addStyle and checks the activity's fields directly. Images that Picasso delivers late are
 * awaited with the stepping form of TestSupport.waitFor. Static state such as pickingImage
 * outlives each activity, so it is reset after every test.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.GirlActivityTest.click;
import static com.telrania.traditionalgirl.GirlActivityTest.halves;
import static com.telrania.traditionalgirl.GirlActivityTest.layout;
import static com.telrania.traditionalgirl.GirlActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.squareup.picasso.Picasso;
import com.telrania.traditionalgirl.activities.EraseCropActivity;
import com.telrania.traditionalgirl.activities.FreeCropActivity;
import com.telrania.traditionalgirl.activities.TraditionalActivity;

import models.Frame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraditionalActivityTest {

    /** Started as EraseCropActivity starts it, the face set in baseBitmap; help tapped away. */
    static TraditionalActivity start() {
        // baseBitmap is static and read when the activity is created, so it must be set before
        // setup(); the 80 by 100 size is what the pixel checks in flipEraseAndPaintTheSelection
        // rely on.
        TraditionalActivity.setBaseBitmap(halves(80, 100));
        // setup() takes the activity through create, start and resume and makes it visible.
        TraditionalActivity suit = Robolectric.buildActivity(TraditionalActivity.class).setup().get();
        suit.findViewById(R.id.image_help).performClick();
        return suit;
    }

    /** Opens a style category, taps one of its items and waits for the sticker. */
    static ImageView addStyle(TraditionalActivity suit, int category, int item) {
        suit.findViewById(R.id.ll_styles).performClick();
        click(suit.styleCategoryRecycler, category);
        click(suit.subCategoryRecycler, item);
        // The next button becoming visible is the sign that the sticker arrived, and selectedView
        // is then returned as that sticker, so this relies on the activity selecting what it just
        // added.
        TestSupport.waitFor(() -> suit.findViewById(R.id.image_next).getVisibility() == View.VISIBLE, 200);
        return suit.selectedView;
    }

    static Bitmap bitmap(ImageView view) {
        // Works only when the drawable is a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aLocalSuitReplacesTheSuitImage() {
        TraditionalActivity suit = start();
        suit.findViewById(R.id.ll_traditional).performClick();
        assertEquals(View.VISIBLE, suit.suitsLocalRecycler.getVisibility());
        click(suit.suitsLocalRecycler, 3);
        // getCreatedFromResId reports which resource the shadow drawable was built from, so the
        // tapped position 3 must map to image_suit_03.
        assertEquals(R.drawable.image_suit_03, shadowOf(suit.suitsImage.getDrawable()).getCreatedFromResId());
    }

    /** Lays the suit grid out, which reports a scroll; at the list's end the next page loads. */
    static void showSuits(TraditionalActivity suit, int count) {
        TestSupport.waitFor(() -> {
            // The count must match exactly; if paging overshoots it, the loop runs on until the
            // 20-second timeout.
            layout(suit.suitsRecycler);
            return suit.suitItems.size() == count;
        });
    }

    @Test
    public void moreOpensOnlineSuitsWhosePagesLoadAfterACategorySwitchToo() {
        TraditionalActivity suit = start();
        suit.findViewById(R.id.ll_traditional).performClick();
        click(suit.suitsLocalRecycler, 0);
        assertEquals(View.VISIBLE, suit.suitsPanel.getVisibility());
        showSuits(suit, 6);
        assertEquals(3, suit.suitCategoryRecycler.getAdapter().getItemCount());
        assertEquals(1526, TraditionalActivity.categoryId);

        // Switching to category position 1 must change the static categoryId and reload the grid,
        // again to six items, whose sixth URL carries the new id.
        click(suit.suitCategoryRecycler, 1);
        assertEquals(1527, TraditionalActivity.categoryId);
        showSuits(suit, 6);
        assertTrue(((Frame) suit.suitItems.get(5)).getImageUrl().endsWith("suit1527_6.png"));

        // Loaded from the server, not Picasso's memory, the tapped suit survives a collection.
        ImageView shown = (ImageView) suit.suitsRecycler.findViewHolderForAdapterPosition(5).itemView;
        // Waiting for the cell's drawable first makes sure the image was fetched once before its
        // cache entry is dropped.
        TestSupport.waitFor(() -> shown.getDrawable() != null, 200);
        // invalidate removes the URL from Picasso's memory cache, so the tap that follows has to
        // fetch the image again.
        Picasso.with(suit).invalidate(((Frame) suit.suitItems.get(5)).getImageUrl());
        click(suit.suitsRecycler, 5);
        // If the pending load is lost to this collection, the panel never hides and waitFor fails
        // after 20 seconds.
        System.gc();
        TestSupport.waitFor(() -> suit.suitsPanel.getVisibility() == View.GONE, 200);
        // The path is relative to the test run's working directory; decodeFile gives null for a
        // missing file and sameAs(null) is false, so a wrong directory fails this assertion rather
        // than throwing.
        assertTrue(bitmap(suit.suitsImage).sameAs(BitmapFactory.decodeFile("stubs/server/img/suit1527_6.png")));
    }

    @Test
    public void eachStyleCategoryAddsSingleOrStackedStickers() {
        TraditionalActivity suit = start();
        // Two items from each of the eight categories are added in order, each waiting for its
        // sticker before the next tap.
        for (int category = 0; category < 8; category++) {
            addStyle(suit, category, 0);
            addStyle(suit, category, 1);
        }
        int[] counts = new int[8];
        for (int i = 0; i < suit.stickersLayer.getChildCount(); i++) {
            // Each sticker's tag must be its category index as a string; a sticker without a tag
            // makes parseInt throw.
            counts[Integer.parseInt((String) suit.stickersLayer.getChildAt(i).getTag())]++;
        }
        // Categories 1 and 7 end with two stickers and the rest with one, so in those two the
        // second item stacks while elsewhere it replaces the first.
        assertEquals("[1, 2, 1, 1, 1, 1, 1, 2]", java.util.Arrays.toString(counts));
        Bitmap second = BitmapFactory.decodeResource(suit.getResources(), R.drawable.image_styles_women_jewellery_02);
        ImageView jewellery = (ImageView) suit.stickersLayer.findViewWithTag("0");
        // The remaining jewellery sticker must equal item 1's image at half width and height,
        // scaled without filtering, which shows the replacement kept the second item.
        assertTrue(bitmap(jewellery).sameAs(Bitmap.createScaledBitmap(second, second.getWidth() / 2, second.getHeight() / 2, false)));
    }

    /** Through StickerTouchListener: a touch selects, one finger drags, two fingers scale and turn. */
    @Test
    public void touchSelectsDragsPinchesAndTheSliderSetsAlpha() {
        TraditionalActivity suit = start();
        ImageView first = addStyle(suit, 1, 0);
        ImageView second = addStyle(suit, 1, 1);
        // DOWN at (10, 10) selects the first sticker; only it gets the selection background, and
        // the delete row appears.
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        assertSame(first, suit.selectedView);
        assertNotNull(first.getBackground());
        assertNull(second.getBackground());
        assertEquals(View.VISIBLE, suit.findViewById(R.id.ll_sdelete).getVisibility());
        // setProgress calls the seek bar listener synchronously, so the alpha can be read straight
        // after.
        suit.alphaSeekBar.setProgress(70);
        assertEquals(70, first.getImageAlpha());

        touch(first, MotionEvent.ACTION_MOVE, 40, 30);
        touch(first, MotionEvent.ACTION_UP, 40, 30);
        // The finger moved from (10, 10) to (40, 30), so the sticker is expected to follow it one
        // to one, by (30, 20).
        assertEquals(30, first.getTranslationX(), 0.01);
        assertEquals(20, first.getTranslationY(), 0.01);

        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        // POINTER_DOWN combined with index 1 shifted into the action's pointer bits puts the
        // second finger down at (30, 10).
        pinch(first, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 10);
        pinch(first, MotionEvent.ACTION_MOVE, 10, 50);
        // The fingers go from 20 apart along x to 40 apart along y: the distance doubles, giving
        // scale 2, and the line between them turns from 0 to 90 degrees.
        assertEquals(2, first.getScaleX(), 0.01);
        assertEquals(90, first.getRotation(), 0.01);

        // Touching the face selects it, and for the face the delete row hides.
        touch(suit.womenFace, MotionEvent.ACTION_DOWN, 10, 10);
        assertSame(suit.womenFace, suit.selectedView);
        assertEquals(View.GONE, suit.findViewById(R.id.ll_sdelete).getVisibility());
    }

    /** A two-pointer event with the first finger at (10, 10). */
    static void pinch(View view, int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointers need distinct ids; pointer 0 keeps the default id 0.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 10;
        coords[1].x = x;
        coords[1].y = y;
        long now = SystemClock.uptimeMillis();
        // Two pointers with x and y precision 1; the zero arguments are meta state, button state,
        // device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to the pool, so it must not be used afterwards.
        event.recycle();
    }

    @Test
    public void flipEraseAndPaintTheSelection() {
        TraditionalActivity suit = start();
        touch(suit.womenFace, MotionEvent.ACTION_DOWN, 10, 10);
        suit.flipButton.performClick();
        // After the flip the left edge reads blue and the right edge red.
        assertEquals(Color.BLUE, bitmap(suit.womenFace).getPixel(5, 50));
        assertEquals(Color.RED, bitmap(suit.womenFace).getPixel(75, 50));
        suit.eraseButton.performClick();
        GirlActivityTest.eraseRoundTrip(suit, "android.intent.extra.STICKER_MODE");
        // The erase round trip must leave the pixel at x 40 fully transparent while the left edge
        // stays blue.
        assertEquals(0, Color.alpha(bitmap(suit.womenFace).getPixel(40, 50)));
        assertEquals(Color.BLUE, bitmap(suit.womenFace).getPixel(5, 50));

        ImageView sticker = addStyle(suit, 5, 0);
        Bitmap before = bitmap(sticker);
        // The centre pixel of the sticker is the point the paint round trip targets and the later
        // check compares.
        int x = before.getWidth() / 2, y = before.getHeight() / 2;
        suit.paintButton.performClick();
        GirlActivityTest.paintRoundTrip(suit, x, y);
        // Painting must keep the bitmap's size but change the centre pixel.
        assertEquals(before.getWidth(), bitmap(sticker).getWidth());
        assertNotEquals(before.getPixel(x, y), bitmap(sticker).getPixel(x, y));
    }

    /** The FAB picks a photo, crops it in FreeCropActivity and erases it; NOTIFY brings the face. */
    @Test
    public void changeFaceGoesThroughPickerCropAndErase() throws Exception {
        TraditionalActivity suit = start();
        addStyle(suit, 1, 0);
        // The permission is granted up front so that the button leads to the picker.
        shadowOf(suit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        suit.womenButton.performClick();
        // The picker is driven by hand: its own pick intent is answered with a URI for the photo,
        // and its result is fed back to the suit screen.
        ShadowActivity.IntentForResult toPicker = shadowOf(suit).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = new File(TestSupport.photo(suit, 200, 200));
        // The authority must match a provider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(suit, "com.telrania.traditionalgirl.provider", photo);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(suit).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class, shadowOf(suit).getNextStartedActivity()).setup().get();
        // Corners are taken as fractions of the decoded bitmap's size, so the path stays inside
        // the image whatever size the photo was decoded to.
        float w = crop.cropView.bitmap.getWidth(), h = crop.cropView.bitmap.getHeight();
        // Five points trace the square clockwise from (0.2, 0.2); the last repeats the bottom-left
        // corner so that there is a point to send as UP.
        float[] square = {.2f * w, .2f * h, .8f * w, .2f * h, .8f * w, .8f * h, .2f * w, .8f * h, .2f * w, .8f * h};
        for (int i = 0; i < square.length; i += 2) {
            // Index 0 sends DOWN, index 8 (the fifth point) sends UP, and the others MOVE.
            touch(crop.cropView, i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, square[i], square[i + 1]);
        }
        crop.findViewById(R.id.ll_crop).performClick();
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        erase.findViewById(R.id.ll_done).performClick();
        // Idling delivers the broadcast, which LocalBroadcastManager posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows the face takes the erase screen's own bitmap object, not a copy.
        assertSame(erase.bitmap, bitmap(suit.womenFace));
        assertSame(suit.womenFace, suit.selectedView);
    }

    @After
    public void clearPicking() {
        // pickingImage is static, so leaving it set would change how the next test's activity
        // behaves.
        TraditionalActivity.pickingImage = false;
    }

    @Test
    public void deleteSelectsTheTopmostLeft() {
        TraditionalActivity suit = start();
        ImageView first = addStyle(suit, 7, 0);
        ImageView top = addStyle(suit, 7, 1);
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        suit.deleteButton.performClick();
        assertSame(top, suit.selectedView);
        assertNotNull(top.getBackground());
        // After the selected sticker is deleted, the remaining one is selected; deleting that one
        // clears the selection and hides the alpha bar.
        suit.deleteButton.performClick();
        assertNull(suit.selectedView);
        assertEquals(View.GONE, suit.alphaBar.getVisibility());
    }

    @Test
    public void saveSendsTheSavedPath() {
        TraditionalActivity suit = start();
        addStyle(suit, 4, 0);
        // The receiver is registered before the tap, because only broadcasts sent after donePaths
        // are caught.
        List<String> sent = TestSupport.donePaths(suit);
        suit.findViewById(R.id.image_next).performClick();
        // The path is polled because the broadcast arrives through the looper some time after the
        // tap.
        TestSupport.waitFor(() -> !sent.isEmpty());
        assertTrue(suit.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(sent.get(0));
        // The saved image must match the saveFrame view's size exactly.
        assertEquals(suit.saveFrame.getWidth(), saved.getWidth());
        assertEquals(suit.saveFrame.getHeight(), saved.getHeight());
    }
}
