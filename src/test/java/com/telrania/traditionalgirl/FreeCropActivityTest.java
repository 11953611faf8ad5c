/*
 * Robolectric tests for the cut-out tools. FreeCropActivity takes a finger-drawn path over a photo
 * and cuts the image along it. Crop passes the cut to EraseCropActivity through the static
 * resultBitmap, while Blur feathers the edge in place. EraseCropActivity clears pixels under
 * touches, and on Done it stores its bitmap in another screen's static, chosen by intent extras
 * and the static flags pickingImage and isBackgroundMode. StickerPaintActivity paints strokes only
 * over opaque pixels and returns the result as a PNG path. These statics outlive each test, so
 * clearStatics resets the two flags afterwards.
 */
package com.telrania.traditionalgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalgirl.activities.BgActivity;
import com.telrania.traditionalgirl.activities.EraseCropActivity;
import com.telrania.traditionalgirl.activities.FreeCropActivity;
import com.telrania.traditionalgirl.activities.GirlActivity;
import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.activities.StickerPaintActivity;
import com.telrania.traditionalgirl.activities.TraditionalActivity;
import com.telrania.traditionalgirl.view.FreeCropView;
import com.telrania.traditionalgirl.view.KtStickerPaintView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropActivityTest {
    /**
     * The application context is used for intents, generated photos and cache files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearStatics() {
        // These flags are set to true in doneHandsTheResultToTheScreenThatAskedForIt. Because
        // @After runs even when a test fails, a failing assertion there cannot leave them on for a
        // later test.
        EraseCropActivity.isBackgroundMode = false;
        TraditionalActivity.pickingImage = false;
    }

    /** One finger down at the first point, through the others, up at the last. */
    private static void drag(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is sent as DOWN, the last as UP and any between as MOVE. Ten values
            // give DOWN, three MOVEs, UP. A single pair is only DOWN, because i == 0 is checked
            // first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The pair index is used as the event time, so the times rise along the drag, and
            // every event shares down time 0.
            MotionEvent event = MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A closed square path over the middle of the view's image, from 20% to 80% of each side. */
    private static void drawSquare(FreeCropView view) {
        float w = view.bitmap.getWidth(), h = view.bitmap.getHeight();
        // For a 200x200 image this visits (40,40), (160,40), (160,160), (40,160), then (40,160)
        // again. The last corner is sent twice so the finger lifts there rather than at a MOVE.
        drag(view, .2f * w, .2f * h, .8f * w, .2f * h, .8f * w, .8f * h, .2f * w, .8f * h, .2f * w, .8f * h);
    }

    private FreeCropActivity freeCrop(String path) {
        return Robolectric.buildActivity(FreeCropActivity.class,
                new Intent(app, FreeCropActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, path)).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs posted main-looper work, such as toasts, dialogs and started activities, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropHandsTheCutOutToEraseCrop() throws Exception {
        FreeCropActivity crop = freeCrop(TestSupport.photo(app, 200, 200));
        // Crop without a path only shows a toast and starts nothing.
        click(crop, R.id.ll_crop);
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());

        drawSquare(crop.cropView);
        click(crop, R.id.ll_crop);
        assertEquals(EraseCropActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
        Bitmap cut = FreeCropActivity.resultBitmap;
        // The centre lies inside the traced square and keeps the photo's red. The pixel at (2,2)
        // lies outside the square and is fully transparent.
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
    }

    @Test
    public void rotateFlipBlurAndReset() throws Exception {
        // A wide photo, its left 30% green.
        String path = TestSupport.photo(app, 200, 100);
        // The decoded bitmap is immutable, so a mutable ARGB copy is made to draw on. A rect 60
        // wide on a 200-wide image covers the left 30%.
        Bitmap photo = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(photo).drawRect(0, 0, 60, 100, green);
        // The image is written back as PNG so the green stays exact when the activity decodes the
        // file.
        try (OutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FreeCropActivity crop = freeCrop(path);
        FreeCropView view = crop.cropView;
        int width = view.bitmap.getWidth();
        assertEquals(Color.GREEN, view.bitmap.getPixel(1, 1));

        click(crop, R.id.ll_flip);
        // After a horizontal flip, the green stripe that was at the left edge now sits at the
        // right edge.
        assertEquals(Color.GREEN, view.bitmap.getPixel(width - 2, 1));
        click(crop, R.id.ll_rotate);
        // Rotating the wide image makes it taller than wide, and the view's height follows the new
        // bitmap height.
        assertTrue(view.bitmap.getHeight() > view.bitmap.getWidth());
        assertEquals(view.bitmap.getHeight(), view.getLayoutParams().height);

        click(crop, R.id.ll_blur);
        // Blur with no path shows the same toast as Crop.
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        click(crop, R.id.ll_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset restores the original width in both the bitmap and the view's layout params,
        // undoing the rotate.
        assertEquals(width, view.bitmap.getWidth());
        assertEquals(width, view.getLayoutParams().width);

        // Blur cuts the reset image along the path, its edge feathered by the slider's radius.
        drawSquare(view);
        click(crop, R.id.ll_blur);
        SeekBar slider = crop.findViewById(R.id.sb_blur);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(width, view.bitmap.getWidth());
        // The point at a quarter of the width lies inside the square (20 to 80%) and inside the
        // green stripe (0 to 30%). Alpha is forced to opaque here so only the colour is compared.
        assertEquals(Color.GREEN, view.bitmap.getPixel(width / 4, view.bitmap.getHeight() / 2) | 0xFF000000);
        // For a 200-wide bitmap, outside is 40 - 12 = 28, which is 12 px left of the square's
        // edge. At the default radius the feather still gives it some alpha.
        int outside = width / 5 - 12, y = view.bitmap.getHeight() / 2;
        assertTrue(Color.alpha(view.bitmap.getPixel(outside, y)) > 0);
        slider.setProgress(4);
        // At slider progress 4 the feathered edge no longer reaches 12 px out, so that pixel
        // becomes fully transparent, like the far corner.
        assertEquals(0, Color.alpha(view.bitmap.getPixel(outside, y)));
        assertEquals(0, Color.alpha(view.bitmap.getPixel(1, 1)));
    }

    private EraseCropActivity eraseCrop(Intent intent) throws Exception {
        // EraseCropActivity takes its image from this static, so it must be assigned before the
        // activity is built.
        FreeCropActivity.resultBitmap = BitmapFactory.decodeFile(TestSupport.photo(app, 200, 200));
        return Robolectric.buildActivity(EraseCropActivity.class, intent).setup().get();
    }

    @Test
    public void erasingClearsPixelsUnderTheFinger() throws Exception {
        EraseCropActivity erase = eraseCrop(new Intent(app, EraseCropActivity.class));
        View image = erase.eraseImage;
        // Swipes horizontally across the full width of the view at mid-height.
        drag(image, 0, image.getHeight() / 2f, image.getWidth() / 2f, image.getHeight() / 2f, image.getWidth(), image.getHeight() / 2f);
        assertEquals(0, Color.alpha(erase.bitmap.getPixel(100, 100)));
        // The centre is cleared, while the top row, away from the swipe, keeps its blue.
        assertEquals(Color.BLUE, erase.bitmap.getPixel(100, 5));
        // The erase works on a bitmap other than resultBitmap, since resultBitmap's centre is
        // still red.
        assertEquals(Color.RED, FreeCropActivity.resultBitmap.getPixel(100, 100));
    }

    private EraseCropActivity done(Intent intent) throws Exception {
        EraseCropActivity erase = eraseCrop(intent);
        click(erase, R.id.ll_done);
        assertTrue(erase.isFinishing());
        return erase;
    }

    @Test
    public void doneHandsTheResultToTheScreenThatAskedForIt() throws Exception {
        // Callers waiting for a result name themselves by a boolean extra.
        for (String extra : new String[]{"ss", "android.intent.extra.STICKER_MODE", "bb"}) {
            EraseCropActivity erase = done(new Intent(app, EraseCropActivity.class).putExtra(extra, true));
            assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
            assertNotNull(shadowOf(erase).getResultIntent());
            assertSame(erase.bitmap, extra.equals("ss") ? GirlActivity.cachedBitmap
                    : extra.equals("bb") ? BgActivity.savedBitmap : TraditionalActivity.baseBitmap);
        }
        // After FreeCropActivity: TraditionalActivity picking a face, else the mode's screen.
        List<Intent> notified = new ArrayList<>();
        // Counts local broadcasts of the NOTIFY action, which is the signal that goes to
        // TraditionalActivity while it is picking a face.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified.add(intent);
            }
        }, new IntentFilter("android.intent.action.NOTIFY"));
        // With pickingImage set, the background flag is ignored: one broadcast is sent, the bitmap
        // goes to baseBitmap and no activity is started.
        TraditionalActivity.pickingImage = true;
        EraseCropActivity.isBackgroundMode = true;
        EraseCropActivity erase = done(new Intent(app, EraseCropActivity.class));
        assertEquals(1, notified.size());
        assertSame(erase.bitmap, TraditionalActivity.baseBitmap);
        assertNull(shadowOf(erase).getNextStartedActivity());

        // Without picking, background mode sends the bitmap to BgActivity.savedBitmap and starts
        // BgActivity.
        TraditionalActivity.pickingImage = false;
        erase = done(new Intent(app, EraseCropActivity.class));
        assertSame(erase.bitmap, BgActivity.savedBitmap);
        assertEquals(BgActivity.class.getName(), shadowOf(erase).getNextStartedActivity().getComponent().getClassName());

        // With neither flag set, the bitmap goes to baseBitmap and TraditionalActivity is started.
        EraseCropActivity.isBackgroundMode = false;
        erase = done(new Intent(app, EraseCropActivity.class));
        assertSame(erase.bitmap, TraditionalActivity.baseBitmap);
        assertEquals(TraditionalActivity.class.getName(), shadowOf(erase).getNextStartedActivity().getComponent().getClassName());
    }

    private void pickColor(StickerPaintActivity paint, int position) {
        // Positions index the colour list; the assertions below show that 1 paints colorCoffee and
        // 2 paints colorMocha.
        paint.hairColorRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** StickerPaintActivity on a sticker: opaque blue left half, transparent right half. */
    private StickerPaintActivity stickerPaint() throws Exception {
        Bitmap sticker = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sticker);
        // The clip keeps drawColor inside x 0 to 100, so the right half stays transparent.
        canvas.clipRect(0, 0, 100, 200);
        canvas.drawColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "sticker.png");
        try (OutputStream out = new FileOutputStream(file)) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class,
                new Intent(app, StickerPaintActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, file.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Renders the paint view once after loading, before any touches reach it.
        TestSupport.draw(paint.stickerPaintView);
        return paint;
    }

    @Test
    public void stickerPaintColoursOnlyOpaquePixelsAndReturnsThePng() throws Exception {
        StickerPaintActivity paint = stickerPaint();
        KtStickerPaintView view = paint.stickerPaintView;
        int brown = ContextCompat.getColor(app, R.color.colorBrown);
        int coffee = ContextCompat.getColor(app, R.color.colorCoffee);
        int mocha = ContextCompat.getColor(app, R.color.colorMocha);

        // This stroke at y=50 crosses from the opaque half into the transparent half. Before any
        // pick the brush is brown, and it shows only where the sticker is opaque.
        drag(view, 10, 50, 100, 50, 190, 50);
        Bitmap shown = TestSupport.draw(view);
        assertEquals(brown, shown.getPixel(50, 50));
        assertEquals(0, Color.alpha(shown.getPixel(150, 50)));
        assertEquals(Color.BLUE, shown.getPixel(50, 150));

        // Single colour: the strokes so far follow the brush. Multi colour: each keeps its own.
        pickColor(paint, 1);
        assertEquals(coffee, TestSupport.draw(view).getPixel(50, 50));
        // In multi-colour mode, the y=100 stroke stays coffee after mocha is picked, and only the
        // y=150 stroke is mocha.
        click(paint, R.id.ll_multi_mode);
        drag(view, 10, 100, 100, 100, 190, 100);
        pickColor(paint, 2);
        drag(view, 10, 150, 100, 150, 190, 150);
        shown = TestSupport.draw(view);
        assertEquals(coffee, shown.getPixel(50, 50));
        assertEquals(coffee, shown.getPixel(50, 100));
        assertEquals(mocha, shown.getPixel(50, 150));

        // Undo removes only the last stroke, uncovering the blue beneath it; redo puts it back.
        click(paint, R.id.ll_undo);
        assertEquals(Color.BLUE, TestSupport.draw(view).getPixel(50, 150));
        click(paint, R.id.ll_redo);
        assertEquals(mocha, TestSupport.draw(view).getPixel(50, 150));

        // Saving finishes the activity some time after the click, hence the wait.
        click(paint, R.id.ll_done);
        TestSupport.waitFor(paint::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        // The result intent carries the saved file's path under IMAGE_PATH_EXTRA.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(paint).getResultIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA));
        assertEquals(mocha, saved.getPixel(50, 150));
        // The pixel at y=180 lies beyond the reach of the y=150 stroke, so it stays blue, and the
        // transparent half stays transparent in the file.
        assertEquals(Color.BLUE, saved.getPixel(50, 180));
        assertEquals(0, Color.alpha(saved.getPixel(150, 150)));
    }
}
