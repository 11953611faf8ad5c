/*
 * Shows the finished image and offers ways to pass it on: a generic share chooser, direct shares
 * to the Facebook and Instagram apps, a Play Store developer page, and a grid of other apps filled
 * by MoreAppsLoader. onCreate first resolves imagePath from the launching intent, or from
 * PrefsHelper when the extra is missing. It then wires every click listener and shows the rating
 * dialog until either of its buttons stores 1 under the "count" preference. The share paths check
 * connectivity and installed packages before building intents, and each failure is reported
 * through a short toast. A back press asks for confirmation before the activity finishes.
 */
package com.telrania.traditionalgirl.activities;

import adapters.MoreAppsAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.R;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import loaders.MoreAppsLoader;

import java.io.File;
import java.util.List;

import prefs.PrefsHelper;

public class FinalActivity extends Activity {
    /**
     * On most paths this is used as a file path, but shareImage on Android 10 and above parses it
     * as a URI string as it stands; it may still be null after onCreate.
     */
    public String imagePath;
    /**
     * Four-column grid filled by showMoreApps; onDestroy detaches its adapter, which was
     * constructed with this activity.
     */
    public RecyclerView bannerView;
    /**
     * Created in onCreate and not cancelable, so it closes only through its two buttons, both of
     * which dismiss it.
     */
    public Dialog ratingDialog;
    /**
     * Activity-private preferences from getPreferences; the "count" key reads 0 until a rating
     * dialog button writes 1.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout facebookLayout, instagramLayout;

    /**
     * Callback handed to MoreAppsLoader. A null or empty list leaves the grid without an adapter,
     * and a tap on any item passes that app's id to openPlayStoreApp.
     */
    private void showMoreApps(List apps, int totalPageCount) {
        if (apps != null && !apps.isEmpty()) {
            bannerView.setAdapter(new MoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_preview, apps, this, (appId) -> {

                this.openPlayStoreApp(appId);

            }));
        }
    }

    /**
     * Matches DialogInterface.OnClickListener so it can be passed as this::exitApp for the exit
     * dialog's positive button.
     */
    private void exitApp(DialogInterface dialog, int which) {
        FinalActivity.this.finish();
    }

    /**
     * Static because it needs no activity state; it serves as the Cancel handler of the exit
     * dialog.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /*Suggestion on Click*/
    private void onSuggestionsClick(View v) {

        // Writing 1 before leaving the dialog stops onCreate from showing the rating dialog again
        // on later visits.
        prefsEditor = prefs.edit();
        prefsEditor.putInt("count", 1);
        prefsEditor.apply();

        // ACTION_SEND with text/plain and EXTRA_EMAIL lets a mail app open with the recipient and
        // subject already filled in.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.app_name) + " Suggestions");
        // startActivity throws ActivityNotFoundException if no app handles ACTION_SEND; that
        // case is shown as a toast, and the dialog is dismissed either way.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            showToast("No app found to send suggestions");
        }
        ratingDialog.dismiss();

    }

    /*Rating on Click*/
    private void onRateClick(View v) {

        // Same "count" flag as onSuggestionsClick, written before the store is opened so the
        // dialog stays hidden afterwards.
        prefsEditor = prefs.edit();
        prefsEditor.putInt("count", 1);
        prefsEditor.apply();
        final String packageName = getPackageName();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName));
            startActivity(intent);
        }
        // Reached after either branch, so the dialog closes whether the store app or the web page
        // opened.
        ratingDialog.dismiss();
    }

    /*Share to Facebook On Click*/
    private void shareToFacebook(View v) {
        // Checks run in order: network first, then the installed app together with a non-null
        // image path. Each failing step shows its own toast.
        if (isNetworkAvailable()) {
            if (isAppInstalled("com.facebook.katana") && imagePath != null) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(FinalActivity.this,
                                getPackageName() + ".provider", new File(imagePath));
                    } else {
                        uri = Uri.fromFile(new File(imagePath));
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // setPackage pins the intent to the Facebook app, so no chooser is shown.
                    share.setPackage("com.facebook.katana");

                    // resolveActivity returns null when no activity in that package accepts
                    // image/jpeg sends; only then is the toast shown.
                    if (share.resolveActivity(getPackageManager()) != null) {
                        // The SDK post through sharePhotoToFacebook runs before the app's own
                        // share screen opens, so one tap triggers both.
                        sharePhotoToFacebook();
                        startActivity(share);

                    } else {
                        showToast("Facebook app not available");
                    }
                } catch (ActivityNotFoundException anfe) {
                    showToast("Unable to find play store app");
                }

            } else {
                showToast("Facebook app not available");
            }
        } else {
            showToast("please enable internet");
        }
    }

    /*Share to Instagram on Click*/
    private void shareToInstagram(View v) {
        if (isNetworkAvailable()) {

            // Same flow as shareToFacebook but with no resolveActivity check; a missing target
            // surfaces as the ActivityNotFoundException caught below.
            if (isAppInstalled("com.instagram.android") && imagePath != null) {
                try {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    Uri uri = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(FinalActivity.this,
                                getPackageName() + ".provider", new File(imagePath));
                    } else {
                        uri = Uri.fromFile(new File(imagePath));
                    }

                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (ActivityNotFoundException anfe) {
                    showToast("Unable to find play store app");
                }

            } else {
                showToast("Instagram app not available");
            }
        } else {
            showToast("please enable internet");
        }
    }

    /*Share on Click*/
    private void shareImage(View v) {
        // A null imagePath makes this button do nothing, with no toast.
        if (null != imagePath) {

            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // On Android 10 (Q) and above the stored string goes straight in as the stream
                // URI, with no FileProvider and no subject line; below that it is treated as a
                // file path.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                    startActivity(Intent.createChooser(share, "Share image by..."));
                } else {

                    Uri imageUri = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority is hard-coded here, while the Facebook and Instagram paths
                        // build it from getPackageName(). The two only agree while the package
                        // name stays com.telrania.traditionalgirl.
                        imageUri = FileProvider.getUriForFile(FinalActivity.this,
                                "com.telrania.traditionalgirl.provider", new File(imagePath));
                    } else {
                        imageUri = Uri.fromFile(new File(imagePath));
                    }

                    // A null URI ends the share with a toast and skips the chooser.
                    if (imageUri == null) {
                        Toast.makeText(this, "Image Not Found",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    share.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App -"
                            + getResources().getString(R.string.app_name)
                            + "... ");
                    startActivity(Intent.createChooser(share,
                            "Share image using..."));
                }
            } catch (Exception e) {
                // Any failure is logged and reported as a generic toast, including the
                // IllegalArgumentException that FileProvider throws for a path outside its
                // configured roots.
                e.printStackTrace();
                showToast("Something Went Wrong,Try Again!!!");
            }
        }
    }

    /*openDeveloperPage on click*/
    private void openDeveloperPage(View v) {
        // Opens the developer listing only inside the Play Store app (setPackage
        // com.android.vending). Without that app, the toast below is shown and no browser is
        // tried.
        if (isNetworkAvailable()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                showToast("Unable to find play store app");
            }
        } else {
            showToast("please enable internet");
        }
    }

    /**
     * Scans every installed application one by one. The name match ignores case, and a package
     * that is present but disabled counts as not installed.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : list) {
            if (applicationInfo.packageName.equalsIgnoreCase(packageName) && applicationInfo.enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected. A missing
     * ConnectivityManager or no active network both give false.
     */
    public final boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
            return isAvailable;
        } else {
            return false;
        }
    }


    /**
     * Replaces the default back action with a non-cancelable confirmation dialog: Exit finishes
     * the activity and Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Exit!");
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", this::exitApp)
                .setNegativeButton("Cancel", FinalActivity::cancelDialog);

        final AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        try {
            // The intent extra wins. The stored TEMPIMAGEPATH value is read only when the extra is
            // absent, and imagePath can still be null afterwards.
            this.imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            imagePath = imagePath != null ? imagePath : PrefsHelper.getString(FinalActivity.this, "TEMPIMAGEPATH");
            bannerView = findViewById(R.id.rv_banner);
            // With nested scrolling off, the grid moves together with the surrounding
            // NestedScrollView instead of scrolling on its own.
            bannerView.setNestedScrollingEnabled(false);
            bannerView.setLayoutManager(new GridLayoutManager(this, 4));
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            View image = findViewById(R.id.image_more);
            image.startAnimation(shakeAnimation);

            /***********************************************************************************************************************************************************************
             * Rating Dialog
             */
            this.ratingDialog = new Dialog(this);
            this.ratingDialog.setContentView(R.layout.dialog_rating);
            this.ratingDialog.setCancelable(false);
            // "count" stays 0 until a dialog button writes 1, so before that the dialog appears on
            // every visit to this screen.
            this.prefs = this.getPreferences(MODE_PRIVATE);
            if (this.prefs.getInt("count", 0) == 0) {
                ratingDialog.show();
            }

/*********************************************************************************************************************************************************************
 * Block Facebook and Instagram options if API level is 28 or above
 */

            facebookLayout = findViewById(R.id.ll_facebook);
            instagramLayout = findViewById(R.id.ll_instagram);
            // At Android 9 and above, both social share rows are hidden, and
            // only the generic share, more and gallery rows stay reachable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                facebookLayout.setVisibility(View.GONE);
                instagramLayout.setVisibility(View.GONE);
            } else {
                facebookLayout.setVisibility(View.VISIBLE);
                instagramLayout.setVisibility(View.VISIBLE);
            }

/**
 * Check internet availability
 */

            if (!isNetworkAvailable()) {
                findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();
            }

            // Results come back through showMoreApps, which is passed to the loader as its
            // callback.
            loadMoreApps();

            // These buttons are looked up in the dialog's own view tree, because they belong to
            // dialog_rating and not to the activity layout.
            this.ratingDialog.findViewById(R.id.btSuggestions).setOnClickListener((v) -> {
                onSuggestionsClick(v);
            });

            this.ratingDialog.findViewById(R.id.btRating).setOnClickListener((v) -> {
                onRateClick(v);
            });

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.marquee);
            TextView txtShow = findViewById(R.id.slide_right);
            txtShow.startAnimation(animation);

            /*Facebook share button*/
            findViewById(R.id.ll_facebook).setOnClickListener((v) -> {
                shareToFacebook(v);

            });

            /*Instagram share button*/
            findViewById(R.id.ll_instagram).setOnClickListener((v) -> {
                shareToInstagram(v);

            });

            /*Share button*/
            findViewById(R.id.ll_share).setOnClickListener((v) -> {
                shareImage(v);
            });

            /*More button*/
            findViewById(R.id.ll_more).setOnClickListener((v) -> {
                openDeveloperPage(v);
            });
            // The gallery row only shows a confirmation toast; this handler itself does no file
            // work.
            findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FinalActivity.this, "Image Saved To Gallery", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            // Any exception during setup, such as a missing view, shows a toast and closes the
            // screen.
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover the case where onCreate failed before these fields were assigned.
        if (bannerView != null) {
            bannerView.setAdapter(null);
        }
        if (ratingDialog != null) {
            ratingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the root view's queue so fullScroll runs after the pending layout pass; the
        // page returns to its top each time the activity becomes visible.
        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {
                NestedScrollView scrollView = findViewById(R.id.root);
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    public final void loadMoreApps() {
        // showMoreApps is the callback and 1524 is passed as given. No further call is made on the
        // loader here.
        new MoreAppsLoader(this::showMoreApps, 1524);
    }

    /**
     * Unlike onRateClick, this uses only the web URL pinned to the Play Store app, with no
     * fallback when that app is missing.
     */
    public final void openPlayStoreApp(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show();
        }
    }

    public final void sharePhotoToFacebook() {
        // Decodes the whole file at full resolution into memory before handing it to the SDK.
        Bitmap photo = BitmapFactory.decodeFile(imagePath);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo)
                .setCaption(
                        "Give me my code or I will ... you know, do that thing you don't like!")
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto).build();
        // No callback is passed, so this screen never learns whether the post succeeded.
        ShareApi.share(content, null);
    }


    /**
     * Short-duration toast helper used by the share and store paths.
     */
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
