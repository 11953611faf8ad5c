/*
 * Runs the home screen: a start button, a banner that cycles promoted apps, a grid of more apps,
 * and a confirmation before closing. onCreate finds the views and then calls loadRemoteConfig. On
 * success that hands its JSON to fetchMoreApps, and a non-empty item list becomes images and
 * starts slideRunnable on a Handler. requestAppList separately passes setupMoreApps as a callback,
 * which stores the list in exitApps and fills the banner grid. onBackPressed uses exitApps for a
 * custom exit dialog, and onDestroy detaches the adapters and stops the banner loop.
 */
package com.telrania.traditionalgirl.activities;

import adapters.MoreAppsAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import loaders.MoreAppsLoader;

import com.telrania.traditionalgirl.R;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import network.JsonFetcher;

import models.MoreAppItem;
import models.PromoAdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Intent extra key under which PreviewActivity passes the chosen photo's file path on to
     * CategoriesActivity.
     */
    public static String IMAGE_PATH_EXTRA = "android.intent.extra.IMAGE_PATH";
    /**
     * Stays null until fetchMoreApps receives a non-empty list, which is why onAdClick checks it
     * for null first.
     */
    public List<MoreAppItem> images;
    /**
     * Starts empty, so onBackPressed shows the plain alert until setupMoreApps replaces it;
     * setupMoreApps stores even a null or empty list as given.
     */
    public List<PromoAdItem> exitApps = new ArrayList<>();

    public Handler handler;
    public TextView adText;
    public ImageView adImage;
    /**
     * slideIndex is the next item to show and currentIndex is the one on screen, which onAdClick
     * opens. With 3 items, after showing item 2, slideIndex wraps to 0 while currentIndex stays 2.
     */
    public int slideIndex = 0, currentIndex = 0;
    public RecyclerView bannerRecycler, exitRecycler;
    /**
     * Created once in onCreate; each onBackPressed call gives it fresh content.
     */
    public Dialog exitDialog;

    /**
     * Static with the (DialogInterface, int) shape so it can serve as the alert's Cancel listener
     * by method reference.
     */
    public static void cancelDialog(DialogInterface di, int id) {
        di.cancel();
    }

    private void openPreview(View v) {
        startActivity(new Intent(this, PreviewActivity.class));
    }

    /**
     * Opens the store page of the item currently on screen; without a network or without items it
     * only shows a toast.
     */
    private void onAdClick(View v) {
        if (isNetworkAvailable() && images != null && images.size() > 0) {
            openPlayStore(images.get(currentIndex).getAppPackage());
        } else {
            Toast.makeText(this, "please enable Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for requestAppList. The list is kept for the exit dialog even when empty, but the
     * banner grid adapter is set only when there is at least one app. Tapping an app opens its
     * store page.
     */
    private void setupMoreApps(List apps, int refCode) {
        exitApps = apps;
        if (apps != null && !apps.isEmpty()) {
            bannerRecycler.setAdapter(
                    new MoreAppsAdapter(getLayoutInflater(),
                            R.layout.item_more_apps_preview, apps, this,
                            this::openPlayStore));
        }
    }

    private void onExitOkClick(View v) {

        exitDialog.dismiss();
        MainActivity.this.finish();

    }

    private void onExitCancelClick(View view) {
        exitDialog.dismiss();
    }

    public final void requestAppList() {
        new MoreAppsLoader(this::setupMoreApps, 1523);

    }

    /**
     * Pinning the intent to the Play Store package means a device without that app throws
     * ActivityNotFoundException, which is caught and shown as a toast.
     */
    public final void openPlayStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show();
        }
    }

    private void onExitAlertOk(DialogInterface dialog, int id) {
        MainActivity.this.finish();
    }

    /**
     * Errors are ignored here, so on failure images stays as it was and no slideshow starts.
     */
    public final void fetchMoreApps(JSONObject config) {
        new app.loader.MoreAppsLoader(config, new app.loader.MoreAppsLoader.MoreAppsListener() {
            @Override
            public void onLoaded(List<MoreAppItem> items) {
                if (items != null && !items.isEmpty()) {
                    images = items;
                    // A reply that comes after onDestroy starts no loop for the dead screen.
                    if (!isDestroyed()) startSlideshow();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * A new Handler is made on each call. The zero delay shows the first item at once, and the
     * runnable then reschedules itself.
     */
    public final void startSlideshow() {
        handler = new Handler();
        handler.postDelayed(slideRunnable, 0);
    }

    @Override
    public void onBackPressed() {
        // The grid of apps is shown only when online and when at least one app is known; otherwise
        // the standard confirmation is used.
        if (isNetworkAvailable() && exitApps != null && exitApps.size() > 0) {
            exitDialog.setContentView(R.layout.dialog_exit);
            // The dialog is not cancelable, so the back key cannot close it; only the two buttons
            // can.
            exitDialog.setCancelable(false);
            exitRecycler = exitDialog.findViewById(R.id.rvExit);

            Button bt_cancel = exitDialog.findViewById(R.id.bt_cancel);
            Button bt_ok = exitDialog.findViewById(R.id.bt_ok);
            bt_ok.setOnClickListener(this::onExitOkClick);
            bt_cancel.setOnClickListener(this::onExitCancelClick);

            MoreAppsAdapter adapter = new MoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_exit, exitApps, this, this::openPlayStore);
            // Three columns in the exit dialog, against four in the banner grid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            exitRecycler.setAdapter(adapter);
            exitRecycler.setLayoutManager(gridLayoutManager);
            adapter.notifyDataSetChanged();
            exitDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit!");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", this::onExitAlertOk)
                    .setNegativeButton("Cancel", MainActivity::cancelDialog);
            AlertDialog alert = builder.create();
            alert.show();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any exception during setup shows a toast and closes the screen.
        try {
            if (!isNetworkAvailable())
                Toast.makeText(this, "Turn On Internet for More Apps", Toast.LENGTH_SHORT).show();
            MobileAds.initialize(this);
            findViewById(R.id.image_start).setOnClickListener(this::openPreview);

            adText = findViewById(R.id.text_ad);
            adImage = findViewById(R.id.image_ad);
            adImage.setOnClickListener(this::onAdClick);

            Animation anim_Marquee = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.marquee);
            TextView mText = findViewById(R.id.slide_right);
            mText.startAnimation(anim_Marquee);

            bannerRecycler = findViewById(R.id.rv_banner);
            // Nested scrolling is off so the grid scrolls with the outer NestedScrollView instead
            // of on its own.
            bannerRecycler.setNestedScrollingEnabled(false);
            bannerRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            exitDialog = new Dialog(this);

            // Both requests start only after the views are found, since their callbacks write to
            // bannerRecycler, adImage and adText.
            loadRemoteConfig();
            requestAppList();
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapters and removing the pending slide stops late callbacks from touching
        // this destroyed screen.
        if (bannerRecycler != null) bannerRecycler.setAdapter(null);
        if (exitRecycler != null) exitRecycler.setAdapter(null);
        if (handler != null) handler.removeCallbacks(slideRunnable);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting defers the scroll until after layout, so the view is brought back to its top
        // each time the screen becomes visible.
        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {
                ((NestedScrollView) findViewById(R.id.root)).fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * The fetched JSON is forwarded to fetchMoreApps; errors are dropped without feedback.
     */
    public final void loadRemoteConfig() {
        new JsonFetcher(1525, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onSuccess(JSONObject config, int refCode) {
                fetchMoreApps(config);

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Returns true only when the service exists and it reports an active, connected network; no
     * active network gives false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());

        }

        return isConnected;
    }

    // Shows the next promoted item and reschedules itself every 3 seconds
    public final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty list ends the loop, because nothing reposts the runnable.
            if (images.size() > 0) {
                Picasso.with(MainActivity.this).load(images.get(slideIndex).getImageUrl()).into(adImage);
                adText.setText(images.get(slideIndex).getTitle());
                try {
                    // currentIndex is set before the increment so a tap opens the item now shown.
                    // With 4 items and slideIndex 3, item 3 is shown, currentIndex becomes 3 and
                    // slideIndex wraps to 0.
                    currentIndex = slideIndex;
                    slideIndex++;
                    if (slideIndex == images.size())
                        slideIndex = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reposts this same runnable, which is the one onDestroy removes.
                handler.postDelayed(this, 3000);
            }

        }
    };
}
