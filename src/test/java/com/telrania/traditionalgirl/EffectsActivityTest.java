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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/** GPUImage runs up to the GPU, as in FiltersActivityTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private EffectsActivity activity;

    @Before
    public void start() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent(app, EffectsActivity.class)
                        .putExtra(MainActivity.IMAGE_PATH_EXTRA, TestSupport.photo(app, 120, 80)))
                .setup().get();
    }

    private static int white(GPUImageToneCurveFilter curve, String channel) {
        return Math.round(((PointF[]) getField(curve, channel + "ControlPoints"))[1].y * 255);
    }

    private void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void effectsListSetsTheFilterPerRow() {
        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(25, effects.getAdapter().getItemCount());
        View original = row(effects, 0);
        assertEquals("Original", ((TextView) original.findViewById(R.id.text_item_effects)).getText());
        assertTrue(((ImageView) original.findViewById(R.id.image_item_effects)).getDrawable() != null);

        // Each effect's curve file gives its own red, green and blue white points.
        Set<List<Integer>> casts = new HashSet<>();
        for (int i = 1; i <= 24; i++) {
            row(effects, i).performClick();
            GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) given(activity);
            casts.add(List.of(white(curve, "red"), white(curve, "green"), white(curve, "blue")));
        }
        assertEquals(24, casts.size());
        // The last row is ACV_ZEEBRA, whose file lowers green and a little less blue.
        assertEquals("Zeebra", ((TextView) row(effects, 24).findViewById(R.id.text_item_effects)).getText());
        assertTrue(casts.contains(List.of(255, 195, 210)));

        row(effects, 0).performClick();
        assertSame(GPUImageFilter.class, given(activity).getClass());
    }

    @Test
    public void offlinePanelsOnlyToast() {
        offline();
        for (int tab : new int[]{R.id.image_border, R.id.image_bokeh, R.id.image_space}) {
            ShadowToast.reset();
            activity.findViewById(tab).performClick();
            assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.fl_local_content).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rv_effects).getVisibility());
        }
    }

    /** Puts a yellow-framed border and a green overlay in their layers, as a grid tap does. */
    private void fillLayers() {
        int w = activity.currentBitmap.getWidth(), h = activity.currentBitmap.getHeight();
        int[] frame = new int[w * h];
        for (int i = 0; i < frame.length; i++) {
            boolean inside = i % w >= 10 && i % w < w - 10 && i / w >= 10 && i / w < h - 10;
            frame[i] = inside ? Color.TRANSPARENT : Color.YELLOW;
        }
        Bitmap border = Bitmap.createBitmap(frame, w, h, Bitmap.Config.ARGB_8888);
        ((ImageView) activity.findViewById(R.id.image_border_bitmap))
                .setBackground(new BitmapDrawable(activity.getResources(), border));
        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.GREEN);
        ImageView bokeh = activity.findViewById(R.id.image_bokeh_bitmap);
        bokeh.setImageBitmap(overlay);
        bokeh.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.image_start).setVisibility(View.VISIBLE);
    }

    @Test
    public void alphaSliderAndDoneSaveTheComposedPicture() {
        String[] sent = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            }
        }, new IntentFilter("android.intent.action.NOTIFY_DONE"));
        offline();
        fillLayers();
        // Leaving the effects list, so Done saves rather than closing the list.
        activity.findViewById(R.id.image_bokeh).performClick();
        activity.findViewById(R.id.image_start).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_alpha).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_alpha)).setProgress(100);
        activity.findViewById(R.id.image_effects_done).performClick();
        TestSupport.waitFor(() -> sent[0] != null);
        assertTrue(activity.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(sent[0]);
        assertEquals(activity.currentBitmap.getWidth(), saved.getWidth());
        assertEquals(activity.currentBitmap.getHeight(), saved.getHeight());
        assertEquals(Color.YELLOW, saved.getPixel(2, 2));
        // The red disc at the centre under the green overlay at 100/255.
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(155, Color.red(centre), 2);
        assertEquals(100, Color.green(centre), 2);
        // Blue background beside the frame, under the same overlay.
        assertEquals(155, Color.blue(saved.getPixel(12, 12)), 2);
    }

    @Test
    public void deleteClearsTheTabsLayerAndHideClosesThePanel() {
        offline();
        fillLayers();
        ImageView border = activity.findViewById(R.id.image_border_bitmap);
        ImageView bokeh = activity.findViewById(R.id.image_bokeh_bitmap);
        activity.findViewById(R.id.image_space).performClick();
        activity.findViewById(R.id.image_effects_delete).performClick();
        assertNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
        assertNotNull(border.getBackground());
        activity.findViewById(R.id.image_border).performClick();
        activity.findViewById(R.id.image_effects_delete).performClick();
        assertNull(border.getBackground());

        View panel = activity.findViewById(R.id.fl_local_content);
        panel.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.image_effects_hide).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
