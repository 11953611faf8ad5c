/*
 * Runs a free-form crop screen around a FreeCropView. The image path comes from the launching
 * intent. A bar of five actions (reset, rotate, flip, blur, crop) calls into the view and
 * highlights whichever action was tapped. Blur works only once the view reports a crop path;
 * otherwise a hint toast appears. When the view calls back with a cropped bitmap, the bitmap goes
 * into a static field, EraseCropActivity starts, and this screen finishes.
 */
package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import tasks.BitmapSaveTask;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.view.FreeCropView;

/**
 * Registers itself with the crop view as its CropListener, so the view's crop result arrives in
 * onCropped.
 */
public final class FreeCropActivity extends Activity implements FreeCropView.CropListener {
    public int primaryColor;
    public int blackColor;
    public TextView resetText;
    public ImageView resetImage;
    public TextView rotateText;
    public ImageView rotateImage;
    public TextView flipText;
    public ImageView flipImage;
    public ImageView blurImage;
    public TextView blurText;
    public ImageView cropImage;
    public TextView cropText;

    public FreeCropView cropView;
    public ImageView instructionImage;
    public SeekBar blurSeekBar;
    public BitmapSaveTask task;
    public Intent eraseIntent;

    /**
     * Static, so these bitmaps outlive any one activity instance and can be reached without going
     * through the intent.
     */
    public static Bitmap sourceBitmap;
    public static Bitmap resultBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws; it
        // enables the content transition used when exiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_free_crop);
        // Any exception during setup, such as a missing view id or an unreadable image, shows a
        // toast and closes the screen.
        try {
            primaryColor = getResources().getColor(R.color.colorPrimary);
            blackColor = getResources().getColor(R.color.black);
            resetImage = findViewById(R.id.image_reset);
            rotateImage = findViewById(R.id.image_rotate);
            flipImage = findViewById(R.id.image_flip);
            blurImage = findViewById(R.id.image_blur);
            cropImage = findViewById(R.id.image_crop);
            resetText = findViewById(R.id.text_reset);
            rotateText = findViewById(R.id.text_rotate);
            flipText = findViewById(R.id.text_flip);
            blurText = findViewById(R.id.text_blur);
            cropText = findViewById(R.id.text_crop);
            // Passing -1 falls through to the default branch, so all ten icons and labels start
            // black with none highlighted.
            applyColorMode(-1);
            instructionImage = findViewById(R.id.image_instruction);
            instructionImage.setOnClickListener(v -> hideInstruction(v));


            cropView = findViewById(R.id.fcv);
            cropView.setListener(getActivity());
            String path = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            // Without an image path there is nothing to crop, so the screen finishes. finish()
            // does not return early, so the rest of setup still runs.
            if (path != null) {
                cropView.setOriginalBitmap(path);
                // Decoded separately from the view's own copy and kept in the static sourceBitmap.
                sourceBitmap = BitmapFactory.decodeFile(path);
            } else {
                finish();
            }

            blurSeekBar = findViewById(R.id.sb_blur);
            blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The slider only applies blur once a crop outline exists. Otherwise each
                    // slider change shows the crop hint instead.
                    if (cropView.hasCropPath()) {
                        // A progress of 0 is skipped. If the slider is dragged from 25 down to 0,
                        // the view keeps a blur of 25.
                        if (progress > 0)
                            cropView.setBlur(progress);
                    } else {
                        showCropHint();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e){
            Toast.makeText(this,"Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void hideInstruction(View v) {
        instructionImage.setVisibility(View.GONE);
    }

    public void onCropMainCategoryClick(View v) {
        // Every action hides the slider. Only the blur branch makes it visible again.
        blurSeekBar.setVisibility(View.GONE);
        switch (v.getId()) {
            // The highlight changes before the dialog opens. Because the dialog is not cancelable,
            // only Ok (which resets the view) or Cancel can close it.
            case R.id.ll_reset:
                applyColorMode(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Reset!");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage("Do you really want to reset?")

                        .setCancelable(false).setPositiveButton("Ok", (dialog, id) -> resetCrop(dialog, id))
                        .setNegativeButton( "Cancel", (dialog, id) -> cancelReset(dialog, id));
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.ll_rotate:
                applyColorMode(2);
                cropView.rotateImage();
                break;
            case R.id.ll_flip:
                applyColorMode(3);
                cropView.flipImage();
                break;
            case R.id.ll_blur:
                applyColorMode(4);
                if (cropView.hasCropPath()) {
                    blurSeekBar.setVisibility(View.VISIBLE);
                    // Slider and view both start at 40, so the thumb position matches the blur
                    // actually applied.
                    blurSeekBar.setProgress(40);
                    cropView.setBlur(40);
                } else {
                    showCropHint();
                }
                break;
            case R.id.ll_crop:
                applyColorMode(5);
                cropView.cropImage();
                break;

        }
    }

    public final void showCropHint() {
        Toast.makeText(this, "Please Crop the Image...", Toast.LENGTH_SHORT).show();
    }


    /**
     * First paints every icon and label black, then recolors one pair with the primary color. Ids
     * map 1 to reset, 2 to rotate, 3 to flip, 4 to blur and 5 to crop; any other value leaves
     * everything black.
     */
    public final void applyColorMode(int id) {
        resetImage.setColorFilter(blackColor);
        rotateImage.setColorFilter(blackColor);
        flipImage.setColorFilter(blackColor);
        blurImage.setColorFilter(blackColor);
        cropImage.setColorFilter(blackColor);
        resetText.setTextColor(blackColor);
        rotateText.setTextColor(blackColor);
        flipText.setTextColor(blackColor);
        blurText.setTextColor(blackColor);
        cropText.setTextColor(blackColor);
        switch (id) {
            case 1:
                resetImage.setColorFilter(primaryColor);
                resetText.setTextColor(primaryColor);
                break;
            case 2:
                rotateImage.setColorFilter(primaryColor);
                rotateText.setTextColor(primaryColor);
                break;
            case 3:
                flipImage.setColorFilter(primaryColor);
                flipText.setTextColor(primaryColor);
                break;
            case 4:
                blurImage.setColorFilter(primaryColor);
                blurText.setTextColor(primaryColor);
                break;
            case 5:
                cropImage.setColorFilter(primaryColor);
                cropText.setTextColor(primaryColor);
                break;
            default:
                break;
        }
    }

    private void resetCrop(DialogInterface dialog, int id) {
        cropView.resetImage();
    }

    private static void cancelReset(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void exitActivity(DialogInterface dialog, int id) {
        // On Lollipop and later, finishAfterTransition runs the content transition requested in
        // onCreate before closing; older versions simply finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")

                .setCancelable(false).setPositiveButton("Exit", (dialog, id) -> exitActivity(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns this. It is used where the activity must be passed as a listener or context.
     */
    public final FreeCropActivity getActivity() {
        return this;
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        eraseIntent = new Intent(this, EraseCropActivity.class);
        resultBitmap = bitmap;
        startActivity(eraseIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancels a save task that is still pending, with interruption allowed, before the
        // activity is torn down.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
