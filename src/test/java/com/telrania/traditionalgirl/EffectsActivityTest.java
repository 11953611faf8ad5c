/*
 * Runs EffectsActivity on a generated 120x80 photo and checks its three kinds of panel. The local
 * list holds tone-curve effects. The online border, bokeh and space grids fill two image layers
 * when a cell is tapped. The done path composes the picture and writes it out. Each test gets a
 * fresh activity from start(), and the device reports OpenGL ES 2 before the activity is built.
 * The online grids are driven through tap(), which waits for loading and images before clicking.
 * The active filter is read by reflection through FiltersActivityTest.given.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.FiltersActivityTest.given;
import static com.telrania.traditionalgirl.FiltersActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.activities.EffectsActivity;
import com.telrania.traditionalgirl.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/** GPUImage runs up to the GPU, as in FiltersActivityTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    /**
     * Application context, used for the system-service shadows and to build the launch intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private EffectsActivity activity;

    @Before
    public void start() throws Exception {
        // The GLES version is set on the ActivityManager shadow before buildActivity, so it is
        // already in place during the activity's set-up.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent(app, EffectsActivity.class)
                        .putExtra(MainActivity.IMAGE_PATH_EXTRA, TestSupport.photo(app, 120, 80)))
                .setup().get();
    }

    /**
     * Reads control point 1 of one channel's curve by reflection (redControlPoints and so on) and
     * scales its y from 0..1 to 0..255. For example, a y of 195/255 returns 195.
     */
    private static int white(GPUImageToneCurveFilter curve, String channel) {
        return Math.round(((PointF[]) getField(curve, channel + "ControlPoints"))[1].y * 255);
    }

    /**
     * With no active network info, the activity takes every online tab as offline.
     */
    private void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void effectsListSetsTheFilterPerRow() {
        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        // 25 rows: Original at position 0 and the 24 effects at 1..24.
        assertEquals(25, effects.getAdapter().getItemCount());
        View original = row(effects, 0);
        assertEquals("Original", ((TextView) original.findViewById(R.id.text_item_effects)).getText());
        assertTrue(((ImageView) original.findViewById(R.id.image_item_effects)).getDrawable() != null);

        // Each effect's curve file gives its own red, green and blue white points.
        Set<List<Integer>> casts = new HashSet<>();
        // Each effect row must install a GPUImageToneCurveFilter, or the cast fails. Its three
        // scaled white points are collected as one triple.
        for (int i = 1; i <= 24; i++) {
            row(effects, i).performClick();
            GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) given(activity);
            casts.add(List.of(white(curve, "red"), white(curve, "green"), white(curve, "blue")));
        }
        // 24 distinct triples means no two effect files share the same red, green and blue white
        // points.
        assertEquals(24, casts.size());
        // The last row is ACV_ZEEBRA, whose file lowers green and a little less blue.
        assertEquals("Zeebra", ((TextView) row(effects, 24).findViewById(R.id.text_item_effects)).getText());
        // Zeebra's triple: red stays at 255, green drops to 195, blue to 210.
        assertTrue(casts.contains(List.of(255, 195, 210)));

        // Row 0 goes back to the plain base filter: exactly GPUImageFilter, not a subclass.
        row(effects, 0).performClick();
        assertSame(GPUImageFilter.class, given(activity).getClass());
    }

    @Test
    public void offlinePanelsOnlyToast() {
        // Offline, each online tab only shows a toast and opens neither the local panel nor the
        // effects list. ShadowToast is reset for each tab, so the text checked comes from that
        // click.
        offline();
        for (int tab : new int[]{R.id.image_border, R.id.image_bokeh, R.id.image_space}) {
            ShadowToast.reset();
            activity.findViewById(tab).performClick();
            assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.fl_local_content).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rv_effects).getVisibility());
        }
    }

    /** Opens a tab online, waits until its grid shows the 4 seeded items' images, and taps one. */
    private void tap(int tab, int position) {
        activity.findViewById(tab).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_server_content);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Waits for the load to finish: progress dialog gone, no pending adapter updates,
            // exactly four cells laid out, and each cell's image view holding a drawable.
            if (activity.progressDialog.isShowing() || grid.hasPendingAdapterUpdates() || grid.getChildCount() != 4) return false;
            for (int i = 0; i < 4; i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.image_rv_server_content)).getDrawable() == null) return false;
            }
            return true;
        });
        grid.getChildAt(position).performClick();
        // The tap closes the local panel. Waiting for GONE lets the caller check the tapped
        // image's layer straight away.
        TestSupport.waitFor(() -> activity.findViewById(R.id.fl_local_content).getVisibility() == View.GONE);
    }

    private static void assertSeeded(String image, Drawable shown) {
        // Compares the shown drawable's bitmap pixel by pixel with the seeded file read from
        // stubs/server/img. The drawable must be a BitmapDrawable, or the cast fails.
        assertTrue(image, BitmapFactory.decodeFile("stubs/server/img/" + image).sameAs(((BitmapDrawable) shown).getBitmap()));
    }

    @Test
    public void onlinePanelsShowTheSeededItemsAndATapPutsTheImageInItsLayer() {
        // Border images go into one ImageView's background; bokeh and space images go into the
        // other view's drawable.
        ImageView border = activity.findViewById(R.id.image_border_bitmap);
        ImageView overlay = activity.findViewById(R.id.image_bokeh_bitmap);
        tap(R.id.image_border, 1);
        assertSeeded("border2.png", border.getBackground());
        // A border alone leaves the overlay layer invisible. An overlay tap makes both the layer
        // and the image_start control visible.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        tap(R.id.image_bokeh, 1);
        assertSeeded("bokeh2.png", overlay.getDrawable());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_start).getVisibility());
        // The space tab shares the overlay layer with bokeh, so its light3 image replaces bokeh2.
        tap(R.id.image_space, 2);
        assertSeeded("light3.png", overlay.getDrawable());
    }

    @Test
    public void aLoadThatFailsAfterTheGridFilledLeavesNoOldCellToTap() {
        // A successful border load first fills the grid with four cells.
        activity.findViewById(R.id.image_border).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_server_content);
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing() && grid.getChildCount() == 4, 20);
        // The next load asks for a row that the server lacks, so its query fails.
        activity.refCode = 1;
        // loadEffects is called directly, so the query uses the refCode just set.
        activity.loadEffects();
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing(), 20);
        // The failed load leaves the grid empty rather than keeping the previous four cells.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void alphaSliderAndDoneSaveTheComposedPicture() {
        // List of paths sent when done is pressed, set up before the taps so the send is caught.
        List<String> sent = TestSupport.donePaths(app);
        tap(R.id.image_border, 0);
        tap(R.id.image_space, 0);
        // image_start opens the ll_alpha row that holds the sb_alpha slider.
        activity.findViewById(R.id.image_start).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_alpha).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_alpha)).setProgress(100);
        activity.findViewById(R.id.image_effects_done).performClick();
        // Done must send one saved path; the activity is finishing by then.
        TestSupport.waitFor(() -> !sent.isEmpty());
        assertTrue(activity.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(sent.get(0));
        // The saved file has exactly currentBitmap's width and height.
        assertEquals(activity.currentBitmap.getWidth(), saved.getWidth());
        assertEquals(activity.currentBitmap.getHeight(), saved.getHeight());
        // Points of the 128 px seeded images, stretched over the picture: border1's left bar on
        // top; light1 leaves the red disc at the centre uncovered.
        int w = saved.getWidth(), h = saved.getHeight();
        // w * 8 / 128 picks the column that matches pixel 8 of the 128 px seeded images, stretched
        // to the saved width.
        assertEquals(Color.rgb(170, 229, 80), saved.getPixel(w * 8 / 128, h / 2));
        assertEquals(Color.RED, saved.getPixel(w / 2, h / 2));
        // light1's orange (229, 166, 80) at 100/255 over the blue background.
        int lit = saved.getPixel(w * 21 / 128, h * 48 / 128);
        // Worked numbers at alpha 100/255, about 0.392: red 229 × 0.392 ≈ 90; green 166 × 0.392 ≈
        // 65; blue 80 × 0.392 + 255 × 0.608 ≈ 31 + 155 = 186. A tolerance of 2 absorbs rounding.
        assertEquals(90, Color.red(lit), 2);
        assertEquals(65, Color.green(lit), 2);
        assertEquals(186, Color.blue(lit), 2);
    }

    @Test
    public void deleteClearsTheTabsLayerAndHideClosesThePanel() {
        ImageView border = activity.findViewById(R.id.image_border_bitmap);
        ImageView bokeh = activity.findViewById(R.id.image_bokeh_bitmap);
        tap(R.id.image_border, 0);
        tap(R.id.image_space, 0);
        // Delete acts on the last tab tapped. After the space tap, only the overlay is cleared:
        // its drawable is still a BitmapDrawable but holds a null bitmap, and the border
        // background stays.
        activity.findViewById(R.id.image_effects_delete).performClick();
        assertNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
        assertNotNull(border.getBackground());

        View panel = activity.findViewById(R.id.fl_local_content);
        // Reopening the border tab makes it the current tab again; once its load ends the panel is
        // visible.
        activity.findViewById(R.id.image_border).performClick();
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Hide closes the panel without clearing anything. The delete that follows removes the
        // border background, because border is still the current tab.
        activity.findViewById(R.id.image_effects_hide).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.image_effects_delete).performClick();
        assertNull(border.getBackground());
    }
}
