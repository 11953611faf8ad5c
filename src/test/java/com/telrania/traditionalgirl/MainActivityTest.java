/*
 * Runs the home and final screens against server content of four apps titled App 1 to App 4, whose
 * store ids end in the same number. Replies and icons arrive asynchronously, so each test polls
 * with TestSupport.waitFor while stepping the main looper, then taps a view and checks the store
 * intent the tap started. The promo slideshow is driven purely by the looper's fake clock, stepped
 * 3 s at a time.
 */
package com.telrania.traditionalgirl;

import static com.telrania.traditionalgirl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.activities.FinalActivity;
import com.telrania.traditionalgirl.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The home screen's online content from the seeded server: promo slideshow (1525), more-apps grid
 * (1523) and the exit dialog; FinalActivity's more-apps grid (1524).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume and makes its window visible, so
     * its views exist and its requests have begun.
     */
    private static MainActivity startMain() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** Waits until the grid shows count items with their icons, and returns it. */
    private static RecyclerView loadedGrid(RecyclerView grid, int count) {
        // Each check first runs 20 ms of main-looper time so queued bind and image callbacks land;
        // the grid counts as loaded only when it has exactly count children and every child's icon
        // has a drawable.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (grid.getChildCount() != count) return false;
            for (int i = 0; i < count; i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.image_more_app)).getDrawable() == null) return false;
            }
            return true;
        });
        return grid;
    }

    private static void assertStoreOpened(Activity activity, String appId) {
        // getNextStartedActivity removes the intent it returns, so each call checks the intent
        // started by the latest tap; if none was started, intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + appId, intent.getDataString());
        // Pinning the package makes the intent open the Play Store app instead of any browser.
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void promoSlideshowShowsTheSeededAppsInTurnAndTapOpensTheOneOnScreen() {
        MainActivity main = startMain();
        TextView title = main.findViewById(R.id.text_ad);
        ImageView image = main.findViewById(R.id.image_ad);
        waitFor(() -> title.getText().length() > 0 && image.getDrawable() != null);
        // Starting the activity lets its marquee animation move the clock, so any slide may show.
        int shown = Integer.parseInt(title.getText().toString().substring("App ".length()));
        image.performClick();
        assertStoreOpened(main, "com.example.app" + shown);

        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // After i steps of 3 s the slide number moves on by i and wraps after 4; with shown =
            // 3 the titles are App 4, App 1, App 2, then App 3 again, which is why the second tap
            // opens the same app as the first.
            assertEquals("App " + ((shown - 1 + i) % 4 + 1), title.getText().toString());
        }
        image.performClick();
        assertStoreOpened(main, "com.example.app" + shown);
    }

    @Test
    public void aPromoReplyAfterTheScreenIsGoneStartsNoSlideshow() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        TextView title = main.findViewById(R.id.text_ad);
        controller.destroy();
        // The promo request again, its reply coming after the screen is gone.
        main.images = null;
        main.loadRemoteConfig();
        waitFor(() -> main.images != null);
        String shown = title.getText().toString();
        // Two slide periods pass; an unchanged title shows no slideshow was started for the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(shown, title.getText().toString());
    }

    @Test
    public void moreAppsGridShowsSeededAppsAndTapOpensTheirStorePage() {
        MainActivity main = startMain();
        RecyclerView grid = loadedGrid(main.findViewById(R.id.rv_banner), 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("App " + (i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.text_more_app)).getText().toString());
        }
        // The third tile is App 3, so its tap opens that app's page.
        grid.getChildAt(2).performClick();
        assertStoreOpened(main, "com.example.app3");
    }

    @Test
    public void backOnlineWithAppsShowsTheExitGridAndOfflineThePlainAlert() {
        MainActivity main = startMain();
        loadedGrid(main.findViewById(R.id.rv_banner), 4);

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog carries its own grid, loaded separately from the home grid.
        RecyclerView exitGrid = loadedGrid(exit.findViewById(R.id.rvExit), 4);
        exitGrid.getChildAt(0).performClick();
        assertStoreOpened(main, "com.example.app1");
        exit.findViewById(R.id.bt_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // The second back press shows the same dialog instance again, which is why the old exit
        // reference still reaches its OK button.
        main.onBackPressed();
        exit.findViewById(R.id.bt_ok).performClick();
        assertTrue(main.isFinishing());

        MainActivity offline = startMain();
        loadedGrid(offline.findViewById(R.id.rv_banner), 4);
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the back press falls back to the plain confirmation alert instead
        // of the exit grid.
        shadowOf(cm).setActiveNetworkInfo(null);
        offline.onBackPressed();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Do you really want to exit?", alert.getMessage().toString());
    }

    @Test
    public void finalScreenShowsTheSeededMoreAppsGrid() {
        Context app = RuntimeEnvironment.getApplication();
        // The image path points at no file; the test needs only the grid, which loads regardless.
        Intent intent = new Intent(app, FinalActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, "/none.png");
        FinalActivity last = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
        RecyclerView grid = loadedGrid(last.findViewById(R.id.rv_banner), 4);
        View item = grid.getChildAt(3);
        assertNotNull(((ImageView) item.findViewById(R.id.image_more_app)).getDrawable());
        item.performClick();
        assertStoreOpened(last, "com.example.app4");
    }
}
