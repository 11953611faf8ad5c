/*
 * Robolectric tests that open BgActivity on a small drawn cut-out, drive its text, background,
 * sticker and overlay tools with synthetic touches and clicks, and check the results through
 * rendered bitmaps, toasts, dialogs, view visibility and started activities. Every test calls
 * start() for a fresh activity. The helpers form the shared path: item() brings a list row into
 * view, touch()/tap()/touch2() feed raw events, dialog() and press() run the main looper so
 * dialogs show and dismiss, and addFromTab() walks an online tab from category list to an added
 * view. Pixel helpers count exact colours or fully transparent pixels for comparisons.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.telrania.traditionalgirl.TextSticker.StickerView;
import com.telrania.traditionalgirl.activities.BgActivity;
import com.telrania.traditionalgirl.activities.EraseCropActivity;
import com.telrania.traditionalgirl.activities.MainActivity;
import com.telrania.traditionalgirl.activities.StickerPaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import models.ImageItem;
import stickers.StickerBase;
import stickers.TextSticker;

/**
 * BgActivity opened as EraseCropActivity opens it: the cut-out in setSavedBitmap, then an Intent.
 * Online content comes from the seeded server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BgActivityTest {

    /**
     * Builds a 120 x 160 cut-out that is transparent apart from a blue oval, so the photo's pixels
     * stay distinct from the background, text and overlays drawn around it. setup() takes the
     * activity through creation to resume, so its views are laid out before any test touches them.
     */
    private static BgActivity start() {
        Bitmap cutout = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(cutout).drawOval(10, 10, 90, 150, paint);
        // The static bitmap is set again on every call, so each test starts from its own fresh
        // cut-out.
        BgActivity.setSavedBitmap(cutout);
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(BgActivity.class, new Intent(app, BgActivity.class)).setup().get();
    }

    /** Scrolls the list to item i and lays it out until the item shows. */
    private static View item(RecyclerView list, int i) {
        // Scrolling only requests a layout, so the row's holder can be absent until waitFor has
        // let layout run.
        list.scrollToPosition(i);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null, 20);
        // The holder is looked up again here instead of being captured in the lambda.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * A single-pointer event with the same down and event time and no meta state; x and y are in
     * the view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * DOWN followed by UP at the same point, with no MOVE between, reaches the view as a tap
     * rather than a drag; two taps in a row form the double tap used to open the text editor.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Uses text tool i and asserts that it changed the text sticker's pixels. */
    private static void assertToolChangesText(BgActivity bg, int i, Runnable use) {
        // The snapshot is taken before the tool row is clicked, so anything the click itself draws
        // also counts as a change.
        StickerView sv = bg.findViewById(R.id.sv_main);
        Bitmap before = TestSupport.draw(sv);
        item(bg.findViewById(R.id.rv_text), i).performClick();
        // use finishes the tool's follow-up step, such as a dialog choice or a seek bar move; an
        // empty runnable means the click alone must change the pixels.
        use.run();
        assertFalse("tool " + i, before.sameAs(TestSupport.draw(sv)));
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog whose show was posted to the main looper appear before it is
        // fetched; the cast fails if the latest dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dismissal and any work the button posted run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares whole ARGB ints, so anti-aliased edge pixels with a different alpha or shade are
     * not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first match,
     * or null when no view in the tree has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void textToolsAddEditAndStyleTheTextSticker() {
        BgActivity bg = start();
        StickerView sv = bg.findViewById(R.id.sv_main);
        bg.findViewById(R.id.ll_text).performClick();
        RecyclerView tools = bg.findViewById(R.id.rv_text);
        // Tool 1 is used before any text exists, so only the toast is expected.
        item(tools, 1).performClick();
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());

        // Tool 0 adds the default text sticker and makes it current; the empty runnable means
        // adding it must change the drawing.
        assertToolChangesText(bg, 0, () -> { });
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        TextSticker text = (TextSticker) sv.getCurrentSticker();
        assertEquals("Hello, world!", text.getText());

        // The new sticker is placed at the view's centre, so two taps there land on it and count
        // as a double tap.
        float cx = sv.getWidth() / 2f, cy = sv.getHeight() / 2f;
        tap(sv, cx, cy);
        tap(sv, cx, cy);
        AlertDialog edit = dialog();
        EditText field = edit.findViewById(R.id.dialogEditText);
        assertEquals("Hello, world!", field.getText().toString());
        field.setText("Salam");
        // The positive button copies the field back into the same TextSticker object fetched
        // earlier.
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Salam", text.getText());

        assertToolChangesText(bg, 1, () -> { });
        assertToolChangesText(bg, 2, () -> { });
        assertToolChangesText(bg, 3, () -> { });
        assertToolChangesText(bg, 4, () -> {
            AlertDialog fonts = dialog();
            // The font dialog lists three faces; position 1 is picked by its list position alone,
            // with no row view passed.
            assertEquals(3, fonts.getListView().getAdapter().getCount());
            fonts.getListView().performItemClick(null, 1, 1);
        });
        // A one-element array lets the lambda pass the chosen colour out, since a lambda cannot
        // assign a local variable.
        int[] picked = new int[1];
        assertToolChangesText(bg, 5, () -> {
            AlertDialog colours = dialog();
            ColorPickerView wheel = find(colours.getWindow().getDecorView(), ColorPickerView.class);
            // Straight below the centre, on the outer ring: hue 90, full saturation.
            tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() - 2);
            picked[0] = wheel.getSelectedColor();
            press(colours, DialogInterface.BUTTON_POSITIVE);
        });
        assertEquals(Color.HSVToColor(new float[]{90, 1, 1}), picked[0]);
        // The exact picked colour must show up in the sticker view's pixels, not just some change.
        assertTrue(count(TestSupport.draw(sv), picked[0]) > 0);

        // Tools 6 to 8 each open a panel with a seek bar; its OK button closes the panel before
        // the next tool is used.
        assertToolChangesText(bg, 6, () -> ((SeekBar) bg.findViewById(R.id.sb_size)).setProgress(20));
        bg.findViewById(R.id.button_size_ok).performClick();
        assertToolChangesText(bg, 7, () -> ((SeekBar) bg.findViewById(R.id.sb_shadow)).setProgress(40));
        bg.findViewById(R.id.button_shadow_ok).performClick();
        assertToolChangesText(bg, 8, () -> ((SeekBar) bg.findViewById(R.id.sb_opacity)).setProgress(100));
        bg.findViewById(R.id.button_opacity_ok).performClick();
        // After the last OK the tool list is visible again, so the panels hand control back to it.
        assertEquals(View.VISIBLE, tools.getVisibility());
    }

    @Test
    public void cornerIconsFlipResizeAndDeleteTheTextSticker() {
        BgActivity bg = start();
        StickerView sv = bg.findViewById(R.id.sv_main);
        Bitmap empty = TestSupport.draw(sv);
        bg.findViewById(R.id.ll_text).performClick();
        item(bg.findViewById(R.id.rv_text), 0).performClick();
        TextSticker text = (TextSticker) sv.getCurrentSticker();
        // The corners come as eight floats, x and y pairs; the code treats c[0],c[1] and c[6],c[7]
        // as opposite corners, and each corner carries an icon.
        float[] c = text.getCorners();

        Bitmap added = TestSupport.draw(sv);
        // The icon at the first corner mirrors the text, so the picture must differ from the one
        // taken after adding.
        tap(sv, c[0], c[1]);
        Bitmap flipped = TestSupport.draw(sv);
        assertFalse(added.sameAs(flipped));
        // The icon at the third corner also changes the picture; tapping it twice more and the
        // first icon once more must bring back the exact pixels after adding, so both icons
        // toggle.
        tap(sv, c[4], c[5]);
        assertFalse(flipped.sameAs(TestSupport.draw(sv)));
        tap(sv, c[4], c[5]);
        tap(sv, c[0], c[1]);
        assertTrue(added.sameAs(TestSupport.draw(sv)));

        // Dragging the fourth corner halfway toward the centre halves the box: for c[0] = 100 and
        // c[6] = 300, cx = 200 and the finger ends at 250, so the expected width is 100, within
        // half a pixel.
        touch(sv, MotionEvent.ACTION_DOWN, c[6], c[7]);
        float cx = (c[0] + c[6]) / 2, cy = (c[1] + c[7]) / 2;
        touch(sv, MotionEvent.ACTION_MOVE, cx + (c[6] - cx) / 2, cy + (c[7] - cy) / 2);
        touch(sv, MotionEvent.ACTION_UP, cx + (c[6] - cx) / 2, cy + (c[7] - cy) / 2);
        float[] half = text.getCorners();
        assertEquals((c[6] - c[0]) / 2, half[6] - half[0], 0.5f);
        assertEquals((c[7] - c[1]) / 2, half[7] - half[1], 0.5f);

        // The delete icon sits at the second corner of the resized box, so its new position is
        // read from half.
        tap(sv, half[2], half[3]);
        assertNull(sv.getCurrentSticker());
        // With the sticker removed the view must draw exactly as it did before any text was added.
        assertTrue(empty.sameAs(TestSupport.draw(sv)));
    }

    /** The bitmap an ImageView shows, once Picasso or the code has put one there. */
    private static Bitmap shown(ImageView view) {
        // Picasso fills the view asynchronously, so the drawable is polled until it is a
        // BitmapDrawable.
        TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 20);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap served(String name) {
        // The path is relative to the working directory and points at the files the seeded server
        // hands out.
        return BitmapFactory.decodeFile("stubs/server/img/" + name);
    }

    @Test
    public void backgroundStripSetsLocalNoneAndOnlineWallpapers() {
        BgActivity bg = start();
        ImageView background = bg.findViewById(R.id.image_background);
        bg.findViewById(R.id.ll_bg).performClick();
        RecyclerView strip = bg.findViewById(R.id.rv_bg_local);
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Row 3 of the local strip is a bundled drawable, row 1 sets plain white, and row 0 opens
        // the online panel.
        item(strip, 3).performClick();
        assertTrue(shown(background).sameAs(BitmapFactory.decodeResource(bg.getResources(), R.drawable.image_background18)));
        item(strip, 1).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) background.getDrawable()).getColor());

        item(strip, 0).performClick();
        View panel = bg.findViewById(R.id.ll_background);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pager = bg.findViewById(R.id.viewpager);
        // The pager's adapter arrives only after the online categories load, so the tabs are read
        // after it exists.
        waitFor(() -> pager.getAdapter() != null);
        TabLayout tabs = bg.findViewById(R.id.tab_bg_category);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dark", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // After jumping to tab 2 the selected page's list is taken as the last child the pager
        // added.
        RecyclerView wallpapers = (RecyclerView) pager.getChildAt(pager.getChildCount() - 1);
        item(wallpapers, 1).performClick();
        // Choosing an online wallpaper also closes the panel.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(shown(background).sameAs(served("wp1953_2.png")));
    }

    @Test
    public void backClosesTheOnlinePanelFirstThenAsksBeforeClosing() {
        BgActivity bg = start();
        bg.findViewById(R.id.ll_bg).performClick();
        item(bg.findViewById(R.id.rv_bg_local), 0).performClick();
        // The first back only hides the open online panel and leaves the activity running.
        bg.onBackPressed();
        assertEquals(View.GONE, bg.findViewById(R.id.ll_background).getVisibility());
        assertFalse(bg.isFinishing());

        bg.onBackPressed();
        AlertDialog ask = dialog();
        // The negative button dismisses the confirm dialog and keeps the activity; only a later
        // positive answer finishes it.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(bg.isFinishing());
        bg.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(bg.isFinishing());
    }

    /** Opens the tab's grid once its category list has loaded, and adds item i of category c. */
    private static ImageView addFromTab(BgActivity bg, int tab, String[] names, int c, int i) {
        RecyclerView grid = bg.findViewById(R.id.rv_stickers);
        FrameLayout layer = bg.findViewById(R.id.fl_stickers);
        int before = layer.getChildCount();
        // The tab is clicked again on each poll until the adapter holds exactly names.length
        // categories, since it stays empty until the category list has loaded.
        waitFor(() -> {
            bg.findViewById(tab).performClick();
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == names.length;
        });
        for (int k = 0; k < names.length; k++) {
            assertEquals(names[k], ((TextView) item(grid, k).findViewById(R.id.text_rv_stickers)).getText().toString());
        }
        // The category adapter is kept so the wait below can see it replaced by the adapter of
        // that category's items.
        RecyclerView.Adapter<?> categories = grid.getAdapter();
        item(grid, c).findViewById(R.id.ll_rv_stickers).performClick();
        // Both the new adapter and the closed progress dialog are required before the item count
        // is trusted.
        waitFor(() -> grid.getAdapter() != categories && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, grid.getAdapter().getItemCount());
        // Loaded from the server, not Picasso's memory, the tapped item survives a collection.
        Picasso.with(bg).invalidate(((ImageItem) ((List<?>) ReflectionHelpers.getField(grid.getAdapter(), "items")).get(i)).getUrl());
        // Tapping the item starts its load; the tapped view is added only once the image arrives,
        // hence the wait for one more child.
        item(grid, i).findViewById(R.id.ll_rv_stickers).performClick();
        System.gc();
        TestSupport.waitFor(() -> layer.getChildCount() == before + 1, 20);
        // Adding an item also hides the sticker and overlay picker.
        assertEquals(View.GONE, bg.findViewById(R.id.fl_stickers_or_overlays).getVisibility());
        // The new view is appended, so it sits at the old child count.
        return (ImageView) layer.getChildAt(before);
    }

    @Test
    public void stickerAndOverlayTabsAddTheTappedItemOverThePhoto() {
        BgActivity bg = start();
        ImageView sticker = addFromTab(bg, R.id.ll_stickers, new String[]{"Shapes 1", "Shapes 2", "Shapes 3"}, 1, 2);
        assertTrue(shown(sticker).sameAs(served("st2012_3.png")));
        ImageView overlay = addFromTab(bg, R.id.ll_overlays, new String[]{"Overlays 1", "Overlays 2", "Overlays 3"}, 2, 0);
        assertTrue(shown(overlay).sameAs(served("ov2703_1.png")));
        // A non-null background is how these tests detect selection: the overlay, added last, is
        // selected and the earlier sticker is not.
        assertNull(sticker.getBackground());
        assertNotNull(overlay.getBackground());
    }

    @Test
    public void doneSavesThePictureWithoutDecorationsAndSendsItsPath() {
        BgActivity bg = start();
        StickerView sv = bg.findViewById(R.id.sv_main);
        bg.findViewById(R.id.ll_text).performClick();
        item(bg.findViewById(R.id.rv_text), 0).performClick();
        ImageView overlay = addFromTab(bg, R.id.ll_overlays, new String[]{"Overlays 1", "Overlays 2", "Overlays 3"}, 0, 0);
        View frame = bg.findViewById(R.id.fl_save);
        // This snapshot still holds the selected overlay's background and the text sticker's
        // on-screen decoration.
        Bitmap decorated = TestSupport.draw(frame);

        // donePaths returns a list that fills once the activity sends the saved file's path.
        List<String> path = TestSupport.donePaths(bg);
        bg.findViewById(R.id.image_done).performClick();
        waitFor(() -> !path.isEmpty());
        assertTrue(bg.isFinishing());
        assertNull(overlay.getBackground());
        Bitmap saved = BitmapFactory.decodeFile(path.get(0));
        // Drawn after saving, so it shows the frame with its decorations stripped; the saved file
        // must match it pixel for pixel and differ from the decorated snapshot.
        Bitmap plain = TestSupport.draw(frame);
        assertTrue(saved.sameAs(plain));
        assertFalse(plain.sameAs(decorated));
    }

    /**
     * Counts pixels whose alpha is zero whatever their RGB, so erased areas count however their
     * colour channels are left.
     */
    private static int transparent(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) n++;
            }
        }
        return n;
    }

    @Test
    public void selectedOverlayToolsAlphaFlipPaintEraseAndDelete() {
        BgActivity bg = start();
        ImageView sticker = addFromTab(bg, R.id.ll_stickers, new String[]{"Shapes 1", "Shapes 2", "Shapes 3"}, 0, 0);
        // The overlay is added last, so it is the selected view the overlay tools act on.
        ImageView overlay = addFromTab(bg, R.id.ll_overlays, new String[]{"Overlays 1", "Overlays 2", "Overlays 3"}, 0, 1);
        Bitmap original = shown(overlay);

        ((SeekBar) bg.findViewById(R.id.sb_alpha)).setProgress(90);
        // The alpha bar changes only the selected view; the sticker keeps full alpha.
        assertEquals(90, overlay.getImageAlpha());
        assertEquals(255, sticker.getImageAlpha());

        bg.findViewById(R.id.ll_sflip).performClick();
        Matrix mirror = new Matrix();
        mirror.postScale(-1, 1);
        // The expected picture is the original overlay mirrored left to right by a scale of -1 on
        // x.
        assertTrue(shown(overlay).sameAs(Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mirror, true)));

        bg.findViewById(R.id.ll_spaint).performClick();
        waitFor(() -> shadowOf(bg).peekNextStartedActivityForResult() != null);
        // Paint is started for result with request code 3 and a path to a file holding the
        // overlay's current, flipped image.
        ShadowActivity.IntentForResult toPaint = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(3, toPaint.requestCode);
        assertTrue(BitmapFactory.decodeFile(toPaint.intent.getStringExtra(MainActivity.IMAGE_PATH_EXTRA)).sameAs(shown(overlay)));
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, toPaint.intent).setup().get();
        paint.findViewById(R.id.ll_done).performClick();
        waitFor(paint::isFinishing);
        Intent painted = shadowOf(paint).getResultIntent();
        // The painter's result is fed back by hand, since Robolectric does not deliver results
        // between activities built on their own.
        shadowOf(bg).receiveResult(toPaint.intent, Activity.RESULT_OK, painted);
        assertTrue(shown(overlay).sameAs(BitmapFactory.decodeFile(painted.getStringExtra(MainActivity.IMAGE_PATH_EXTRA))));

        bg.findViewById(R.id.ll_serase).performClick();
        ShadowActivity.IntentForResult toErase = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(4, toErase.requestCode);
        // The erase screen is opened with request code 4 and the boolean extra "bb" set.
        assertTrue(toErase.intent.getBooleanExtra("bb", false));
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, toErase.intent).setup().get();
        View image = erase.eraseImage;
        // One drag straight across the middle of the erase image, so some pixels must turn
        // transparent.
        touch(image, MotionEvent.ACTION_DOWN, 0, image.getHeight() / 2f);
        touch(image, MotionEvent.ACTION_MOVE, image.getWidth(), image.getHeight() / 2f);
        touch(image, MotionEvent.ACTION_UP, image.getWidth(), image.getHeight() / 2f);
        erase.findViewById(R.id.ll_done).performClick();
        shadowOf(bg).receiveResult(toErase.intent, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());
        // The erased overlay must have more fully transparent pixels than the painted file it came
        // from.
        assertTrue(transparent(shown(overlay)) > transparent(BitmapFactory.decodeFile(painted.getStringExtra(MainActivity.IMAGE_PATH_EXTRA))));
        assertEquals(erase.bitmap, shown(overlay));

        bg.findViewById(R.id.ll_sdelete).performClick();
        FrameLayout layer = bg.findViewById(R.id.fl_stickers);
        // Deleting removes only the selected overlay; the sticker left behind becomes selected and
        // takes the alpha bar's next value.
        assertEquals(1, layer.getChildCount());
        assertNotNull(sticker.getBackground());
        ((SeekBar) bg.findViewById(R.id.sb_alpha)).setProgress(40);
        assertEquals(40, sticker.getImageAlpha());
        bg.findViewById(R.id.ll_sdelete).performClick();
        assertEquals(0, layer.getChildCount());
        bg.findViewById(R.id.ll_sflip).performClick();
        // With no added views left, flip only shows a toast.
        assertEquals("Please add stickers", ShadowToast.getTextOfLatestToast());
    }

    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1; the event gets no meta state,
        // no buttons, a precision of 1 and zero device, edge flags, source and flags.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void textStickerDragsWithItsCentreKeptInsideAndTwoFingersZoomAndRotate() {
        BgActivity bg = start();
        StickerView sv = bg.findViewById(R.id.sv_main);
        bg.findViewById(R.id.ll_text).performClick();
        item(bg.findViewById(R.id.rv_text), 0).performClick();
        StickerBase text = sv.getCurrentSticker();
        float[] c = text.getCorners();
        float cx = (c[0] + c[6]) / 2, cy = (c[1] + c[7]) / 2, w = c[2] - c[0];

        touch(sv, MotionEvent.ACTION_DOWN, cx, cy);
        // A drag 1000 px to the right moves the centre only as far as the view's right edge, while
        // the 20 px drop is applied in full.
        touch(sv, MotionEvent.ACTION_MOVE, cx + 1000, cy + 20);
        touch(sv, MotionEvent.ACTION_UP, cx + 1000, cy + 20);
        float[] moved = text.getCorners();
        assertEquals(sv.getWidth(), (moved[0] + moved[6]) / 2, 0.01f);
        assertEquals(cy + 20, (moved[1] + moved[7]) / 2, 0.01f);

        // The first finger goes down 40 px inside the right edge, at the text's new height.
        float x = sv.getWidth() - 40;
        touch(sv, MotionEvent.ACTION_DOWN, x, cy + 20);
        // ACTION_POINTER_DOWN with pointer index 1 packed into the bits above the action.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch2(sv, second, x, cy + 20, x + 40, cy + 20);
        // The vector from finger 0 to finger 1 goes from (40, 0) to (0, 80): twice as long and
        // turned 90 degrees, so the top edge from corner 0 to corner 1 becomes vertical with
        // length 2 * w.
        touch2(sv, MotionEvent.ACTION_MOVE, x, cy + 20, x, cy + 100);
        float[] turned = text.getCorners();
        assertEquals(0, turned[2] - turned[0], 0.01f);
        assertEquals(2 * w, turned[3] - turned[1], 0.01f);
    }

    @Test
    public void offlineTheOnlineTabsOnlyToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before start means the activity is created offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BgActivity bg = start();
        assertEquals(View.GONE, bg.findViewById(R.id.ll_banner_ad).getVisibility());
        bg.findViewById(R.id.ll_stickers).performClick();
        assertEquals("please enable internet for stickers...", ShadowToast.getTextOfLatestToast());
        bg.findViewById(R.id.ll_overlays).performClick();
        assertEquals("please enable internet for overlays...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bg.findViewById(R.id.fl_stickers_or_overlays).getVisibility());
        bg.findViewById(R.id.ll_bg).performClick();
        // Offline, the online background row only toasts and the online panel stays hidden.
        item(bg.findViewById(R.id.rv_bg_local), 0).performClick();
        assertEquals("please enable internet for backgrounds...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bg.findViewById(R.id.ll_background).getVisibility());
    }

    @Test
    public void touchesOffTheTextReachThePhotoAndOverlaysAndSelectThem() {
        BgActivity bg = start();
        StickerView sv = bg.findViewById(R.id.sv_main);
        bg.findViewById(R.id.ll_text).performClick();
        item(bg.findViewById(R.id.rv_text), 0).performClick();
        // The 120 px high text moves 50 px down: over the lower part of the 128 px overlay.
        float cx = sv.getWidth() / 2f, cy = sv.getHeight() / 2f;
        touch(sv, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sv, MotionEvent.ACTION_MOVE, cx, cy + 50);
        touch(sv, MotionEvent.ACTION_UP, cx, cy + 50);
        ImageView overlay = addFromTab(bg, R.id.ll_overlays, new String[]{"Overlays 1", "Overlays 2", "Overlays 3"}, 0, 2);
        ImageView photo = bg.findViewById(R.id.image_main);
        Bitmap cutout = shown(photo);

        // With the text now spanning about cy - 10 to cy + 110, a tap at cy - 75 misses both the
        // text and the overlay and selects the photo, so the overlay-only tools hide and the alpha
        // and flip act on the photo.
        tap(sv, cx, cy - 75);
        assertEquals(View.GONE, bg.findViewById(R.id.ll_spaint).getVisibility());
        assertEquals(View.GONE, bg.findViewById(R.id.ll_sdelete).getVisibility());
        assertNull(overlay.getBackground());
        ((SeekBar) bg.findViewById(R.id.sb_alpha)).setProgress(60);
        assertEquals(60, photo.getImageAlpha());
        bg.findViewById(R.id.ll_sflip).performClick();
        Matrix mirror = new Matrix();
        mirror.postScale(-1, 1);
        assertTrue(shown(photo).sameAs(Bitmap.createBitmap(cutout, 0, 0, cutout.getWidth(), cutout.getHeight(), mirror, true)));

        // At cy + 30 the text covers the overlay, so the touch stays with the text and the overlay
        // remains unselected.
        tap(sv, cx, cy + 30);
        assertNull(overlay.getBackground());
        // At cy - 40, above the text but inside the overlay, the touch reaches the overlay and
        // selects it.
        tap(sv, cx, cy - 40);
        assertEquals(View.VISIBLE, bg.findViewById(R.id.ll_sdelete).getVisibility());
        assertNotNull(overlay.getBackground());
        // Selecting the overlay loads its own alpha of 255 into the bar, while the photo keeps 60
        // after the overlay is deleted.
        assertEquals(255, ((SeekBar) bg.findViewById(R.id.sb_alpha)).getProgress());
        bg.findViewById(R.id.ll_sdelete).performClick();
        assertEquals(0, ((FrameLayout) bg.findViewById(R.id.fl_stickers)).getChildCount());
        assertEquals(60, photo.getImageAlpha());
    }
}
