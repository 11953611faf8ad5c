/*
 * Shows a preview of the image whose path arrives in the launching intent, above a three-column
 * grid of nine tiles; each tile opens an editing screen or a share chooser. The preview is decoded
 * only after layout has measured its view. The same loading runs again whenever a local broadcast
 * with the notify-done action arrives. Tapping a tile stores its position in selectedOption, and
 * launchCategoryActivity switches on that value to start the next screen with the current
 * imagePath. Saving checks the storage permission, decodes the image at display size on a
 * SaveImageTask, and hands the saved path to FinalActivity.
 */
package com.telrania.traditionalgirl.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imaging.BitmapDecoder;
import imaging.SaveImageTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalgirl.R;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import androidx.core.content.ContextCompat;

import prefs.PrefsHelper;

public class CategoriesActivity extends Activity {
    public ImageView previewImage;
    public RecyclerView recyclerView;
    /**
     * Display width in pixels, read in onCreate before the adapter exists; each grid cell is a
     * third of it, so a 1080-pixel display gives 360-pixel cells.
     */
    public int screenWidth;
    /**
     * Overwritten by every loadPreviewImage call, even with null, and read by both saving and
     * every editor launch.
     */
    public String imagePath;
    /**
     * Decode target for the preview, filled in the preview's pre-draw listener before the first
     * load; zero until then.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Adapter position of the last tapped tile, the value launchCategoryActivity switches on.
     */
    public int selectedOption;
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    public SaveImageTask saveTask;
    /**
     * Reloads the preview from each intent sent with the notify-done action; registered in
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                loadPreviewImage(intent);
            }
        }
    };

    /**
     * Positive button of the exit dialog; it closes only this activity.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    public static void onCancelExit(DialogInterface dialog, int which) {
        dialog.cancel();
    }


    /**
     * Sends the on-screen back control through the same confirmation dialog as the system back
     * key.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onSaveClicked(View v) {
        selectedOption = RecyclerView.NO_POSITION;

        // When the permission is missing, the save instead runs from onRequestPermissionsResult,
        // and only if the user grants it.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(permissions))
            saveCurrentImage();
        else
            requestStoragePermission(permissions);
    }

    private void onImageSaved(String path) {
        // The path is also kept in preferences under TEMPIMAGEPATH; finish then removes this
        // screen from the back stack.
        PrefsHelper.putString(this, "TEMPIMAGEPATH", path);
        startActivity(new Intent(this, FinalActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, path));
        finish();
    }

    /**
     * Returns false when the connectivity service is unavailable or reports no active network, and
     * true only for an active network that is connected; it gates the frames option.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stops at the first permission that is not granted; an empty array yields true.
     */
    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the default back behaviour, so the activity closes only through the dialog's Exit
     * button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        // With setCancelable(false), tapping outside the dialog or pressing back does not dismiss
        // it; one of the two buttons must be chosen.
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> onCancelExit(dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup shows a toast and finishes, rather than leaving a partly
        // built screen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Content transitions must be requested before setContentView, and only on
                // Lollipop or later.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            }
            setContentView(R.layout.activity_categories);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("android.intent.action.NOTIFY_DONE"));

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;

            recyclerView = findViewById(R.id.rv_categories);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            // The adapter needs the measured list height to size its rows
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run once, so the adapter is created
                    // only once.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Each of the three visible rows gets a third of the measured height; for
                    // example, 900 pixels gives 300-pixel rows.
                    recyclerView.setAdapter(new CategoriesAdapter(recyclerView.getMeasuredHeight() / 3));
                    return true;
                }
            });

            previewImage = findViewById(R.id.image_preview);

            previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    previewImage.getViewTreeObserver().removeOnPreDrawListener(this);

                    // A preview measured at zero falls back to 300 by 300, so the decoder always
                    // gets a positive target.
                    previewWidth = previewImage.getMeasuredWidth() > 0 ? previewImage.getMeasuredWidth() : 300;
                    previewHeight = previewImage.getMeasuredHeight() > 0 ? previewImage.getMeasuredHeight() : 300;

                    // Loading here rather than directly in onCreate ensures previewWidth and
                    // previewHeight are already known.
                    loadPreviewImage(getIntent());
                    return true;
                }
            });

            findViewById(R.id.ll_back).setOnClickListener((view) -> onBackClicked(view));
            findViewById(R.id.ll_save).setOnClickListener((view) -> onSaveClicked(view));

        } catch (Exception exception) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // Stops a save still in progress when the activity is torn down.
        if (saveTask != null) {
            if (!saveTask.isCancelled()) {
                saveTask.cancel(true);
            }
        }

        if (recyclerView != null) {
            // Detaching the adapter drops its view holders, which as inner classes hold a
            // reference to this activity.
            recyclerView.setAdapter(null);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code 10 must match the one used in requestStoragePermission. Only the first result
        // is checked, since a single permission is requested, and a denial does nothing.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveCurrentImage();
        }
    }

    public final void requestStoragePermission(String[] permissions) {
        ActivityCompat.requestPermissions(CategoriesActivity.this, permissions, 10);
    }

    public final void saveCurrentImage() {
        startSaveTask();
    }

    public final void startSaveTask() {
        // The callback routes the saved path to onImageSaved.
        saveTask = new SaveImageTask(CategoriesActivity.this, (path) -> onImageSaved(path));
        // The image is decoded again from imagePath at full display size, not at the smaller
        // preview size.
        saveTask.execute(new BitmapDecoder().decodeSampledBitmap(imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
    }

    public final void openCategory() {
        launchCategoryActivity();
    }

    public final void launchCategoryActivity() {
        Intent intent;
        ActivityOptionsCompat options;
        // The cases must follow the order of imageResources in the adapter. Any other value, such
        // as NO_POSITION after a save, launches nothing.
        switch (selectedOption) {
            case 0:
                // Static flag read by the crop screens; case 3 opens the same FreeCropActivity
                // with it set to true.
                EraseCropActivity.isBackgroundMode = false;
                intent = new Intent(CategoriesActivity.this, FreeCropActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(CategoriesActivity.this, previewImage, getResources().getString(R.string.shared_element_name));
                // The scene transition uses previewImage as a shared element on Lollipop or later;
                // older versions start the screen without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CategoriesActivity.this.startActivity(intent, options.toBundle());
                } else {
                    CategoriesActivity.this.startActivity(intent);
                }
                break;
            case 1:
                intent = new Intent(CategoriesActivity.this, GirlActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(CategoriesActivity.this, previewImage, getResources().getString(R.string.shared_element_name));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CategoriesActivity.this.startActivity(intent, options.toBundle());
                } else {
                    CategoriesActivity.this.startActivity(intent);
                }
                break;
            case 2:
                // This screen starts without a shared-element transition.
                intent = new Intent(CategoriesActivity.this, BeautyActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                CategoriesActivity.this.startActivity(intent);
                break;
            case 3:

                EraseCropActivity.isBackgroundMode = true;
                intent = new Intent(CategoriesActivity.this, FreeCropActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(CategoriesActivity.this, previewImage, getResources().getString(R.string.shared_element_name));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CategoriesActivity.this.startActivity(intent, options.toBundle());
                } else {
                    CategoriesActivity.this.startActivity(intent);
                }
                break;
            case 4:
                // Frames need a connection; when offline, a toast is shown and nothing is
                // launched.
                if (isNetworkAvailable()) {
                    // The path goes into a static field of FrameEditActivity as well as into the
                    // extra.
                    FrameEditActivity.imagePath = imagePath;
                    intent = new Intent(CategoriesActivity.this, FramesActivity.class);
                    intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                    CategoriesActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(this, "Please enable internet for frames", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                intent = new Intent(CategoriesActivity.this, BlurActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(CategoriesActivity.this, previewImage, getResources().getString(R.string.shared_element_name));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CategoriesActivity.this.startActivity(intent, options.toBundle());
                } else {
                    CategoriesActivity.this.startActivity(intent);
                }
                break;
            case 6:
                intent = new Intent(CategoriesActivity.this, FiltersActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                CategoriesActivity.this.startActivity(intent);
                break;
            case 7:
                intent = new Intent(CategoriesActivity.this, EffectsActivity.class);
                intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
                CategoriesActivity.this.startActivity(intent);
                break;
        }
    }

    public final void loadPreviewImage(Intent intent) {
        imagePath = intent.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
        // A missing path shows a toast but keeps the activity open, whereas a decoding exception
        // or out-of-memory error reaches finish.
        if (imagePath != null) {
            try {
                previewImage.setImageBitmap(new BitmapDecoder().decodeSampledBitmap(imagePath, previewWidth, previewHeight));
                // Returning here skips the finish below once the decode has succeeded.
                return;
            } catch (Exception e) {
                Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
            finish();
        } else {
            Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show();
        }
    }

    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {
        /**
         * Row height derived from the measured grid height and applied to every view holder.
         */
        public int itemHeight;
        /**
         * The order defines the positions: 0 through 7 map to the cases in launchCategoryActivity
         * and 8 is the share tile. Nine entries fill three rows of three.
         */
        public final int[] imageResources = new int[]{
                R.drawable.image_start_traditional,
                R.drawable.image_start_girl,
                R.drawable.image_start_beauty,
                R.drawable.image_start_background,
                R.drawable.image_start_frame,
                R.drawable.image_start_blur,
                R.drawable.image_start_edit,
                R.drawable.image_start_effects,
                R.drawable.image_start_share

        };

        public CategoriesAdapter(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        private void onItemClicked(CategoryViewHolder holder, View v) {
            // A negative position such as NO_POSITION means the holder is not bound to current
            // data, so such taps are ignored.
            if (holder.getAdapterPosition() >= 0) {
                // Set even for the share tile, although only the editor tiles read it.
                selectedOption = holder.getAdapterPosition();
                // The last item shares the app instead of opening an editor
                if (holder.getAdapterPosition() == 8) {
                    // A plain-text chooser with the app name as subject and a fixed link as body.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.example.photoapp";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share using..."));
                } else {
                    openCategory();
                }
            }
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.image.setImageResource(imageResources[position]);
            // The lambda captures the holder, not the position, so each tap reads the holder's
            // position at click time, even after recycling.
            holder.container.setOnClickListener((v) -> onItemClicked(holder, v));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_categories, parent, false));
        }

        @Override
        public int getItemCount() {
            return imageResources.length;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public final FrameLayout container;
            public final ImageView image;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image_rv_categories);
                container = itemView.findViewById(R.id.fl_rv_categories);
                // Replaces the inflated layout params with a fixed size: a third of screenWidth by
                // itemHeight. Both values must be set before the first holder is created, which
                // onCreate's order ensures.
                container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 3, itemHeight));
            }
        }

    }

}
