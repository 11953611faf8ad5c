/*
 * Hosts a photo editing screen that decodes the image whose path arrives in the launching intent,
 * shows it on a GPUImage surface and offers five tiles: brightness, contrast, saturation, vignette
 * and effects. Tapping one of the first four tiles builds a fresh adjustment filter and stores a
 * FilterAdjuster in a shared field, which the matching slider listener then drives. The effects
 * list calls back into onFilterSelected to swap in a preset filter. refreshDisplay uses panelMode
 * to decide whether the next base image is the original or the current filtered render. The done
 * button saves the filtered render in a background task, broadcasts the saved path and finishes.
 */
package com.telrania.traditionalgirl.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.EffectUtils;
import com.telrania.traditionalgirl.Utils.EffectUtils.FilterAdjuster;
import com.squareup.picasso.Picasso;

import adapters.EffectAdapter;
import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FiltersActivity extends AppCompatActivity implements EffectAdapter.EffectSelectListener {

    /**
     * These are the adapter positions of the five tiles in FilterAdapter, so their order must
     * match that adapter's labels and iconIds arrays.
     */
    private static final int BRIGHTNESS_DIALOG = 0;
    private static final int CONTRAST_DIALOG = 1;
    private static final int SATURATION_DIALOG = 2;
    private static final int VIGNETTE_DIALOG= 3;
    private static final int EFFECTS_DIALOG = 4;

    private RecyclerView filtersRecycler;

    private RecyclerView effectsRecycler;

    /**
     * Only one of these sliders is visible at a time, because every tile tap first hides all of
     * them through hideControlsPanels.
     */
    private SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar,vignetteSeekBar;

    private GPUImage gpuImage;
    /**
     * originalBitmap keeps the decoded image. currentBitmap is whatever gpuImage was last given as
     * its base, and refreshDisplay replaces it.
     */
    private Bitmap originalBitmap, currentBitmap;

    private EffectUtils.EffectType filterType;

    /**
     * Stays null until one of the four adjustment tiles is tapped. Until then the slider listeners
     * skip adjust but still request a render.
     */
    private FilterAdjuster filterAdjuster;

    /**
     * Holds 1 only between tapping the Effects tile and the refreshDisplay call that follows it in
     * the same handler, which resets it to 0.
     */
    private int panelMode = 0;

    private int selectedColor, unselectedColor;

    private int screenWidth, screenHeight;

    private BitmapSaveTask saveTask;

    /**
     * Effect list positions map to this array at index position - 1, because position 0 is the
     * pass-through entry handled in onFilterSelected.
     */
    private final EffectUtils.EffectType[] effectFilterTypes = new EffectUtils.EffectType[]{
            EffectUtils.EffectType.ACV_FUGU, EffectUtils.EffectType.ACV_DANHUANG,
            EffectUtils.EffectType.ACV_DANLAN, EffectUtils.EffectType.ACV_AIMEI,
            EffectUtils.EffectType.ACV_GAOLENG, EffectUtils.EffectType.ACV_HUAIJIU,
            EffectUtils.EffectType.ACV_JIAOPIAN, EffectUtils.EffectType.ACV_KEAI,
            EffectUtils.EffectType.ACV_LOMO, EffectUtils.EffectType.ACV_MORENJIAQIANG,
            EffectUtils.EffectType.ACV_NUANXIN, EffectUtils.EffectType.ACV_QINGXIN,
            EffectUtils.EffectType.ACV_RIXI, EffectUtils.EffectType.ACV_WENNUAN,
            EffectUtils.EffectType.ACV_CURVES01,
            EffectUtils.EffectType.ACV_CURVES02,
            EffectUtils.EffectType.ACV_CURVES03,
            EffectUtils.EffectType.ACV_AQUA,
            EffectUtils.EffectType.ACV_ARROW,
            EffectUtils.EffectType.ACV_BERRY,
            EffectUtils.EffectType.ACV_GREEN,
            EffectUtils.EffectType.ACV_MIXED,
            EffectUtils.EffectType.ACV_YELLOW,
            EffectUtils.EffectType.ACV_ZEEBRA
    };

    private EffectAdapter effectAdapter;

    private GPUImageFilter gpuFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        try {
            // The screen size serves both as the decode target for the image and as the basis for
            // the tile width in FilterViewHolder.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            selectedColor = getResources().getColor(R.color.colorPrimary);
            unselectedColor = getResources().getColor(R.color.black);

            filtersRecycler = findViewById(R.id.rv_filters);
            LinearLayoutManager horizontalControlsLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            filtersRecycler.setLayoutManager(horizontalControlsLayoutManager);
            filtersRecycler.setAdapter(new FilterAdapter());

            brightnessSeekBar = findViewById(R.id.sb_brightness);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (filterAdjuster != null) {
                        // Brightness is shifted by 50 before it reaches the adjuster. For example,
                        // progress 0 sends 50 and progress 50 sends 100. The BRIGHTNESS_DIALOG case
                        // applies the same offset.
                        filterAdjuster.adjust(progress + 50);
                    }
                    gpuImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            contrastSeekBar = findViewById(R.id.sb_contrast);
            contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (filterAdjuster != null) {
                        // Contrast has a floor of 15: progress 10 sends 15, while progress 40 is
                        // sent unchanged.
                        filterAdjuster.adjust((progress < 15) ? 15 : progress);
                    }
                    gpuImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            saturationSeekBar = findViewById(R.id.sb_saturation);
            saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (filterAdjuster != null) {
                        // Saturation passes the raw progress through with no offset or clamp.
                        filterAdjuster.adjust(progress);
                    }
                    gpuImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            vignetteSeekBar = findViewById(R.id.sb_vignette);
            vignetteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (filterAdjuster != null) {
                        // Vignette is capped at 70: progress 90 sends 70, while progress 30 is
                        // sent unchanged.
                        filterAdjuster.adjust((progress > 70) ? 70 : progress);
                    }
                    gpuImage.requestRender();

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            SurfaceView imageSurface = findViewById(R.id.sv_filters);
            gpuImage = new GPUImage(this);
            // The cast requires sv_filters to be a GLSurfaceView. If it is not, the
            // ClassCastException reaches the outer catch, which shows the toast and finishes.
            gpuImage.setGLSurfaceView((GLSurfaceView) imageSurface);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            // The white background fills the area that CENTER_INSIDE leaves around an image whose
            // aspect ratio differs from the surface's.
            gpuImage.setBackgroundColor(255, 255, 255);

            String path = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            // With no path extra, nothing is decoded, and both bitmap fields stay null.
            if (path != null) {
                try {
                    // The screen width and height are passed to decodeSampledBitmap as the target
                    // size.
                    currentBitmap = new BitmapDecoder().decodeSampledBitmap(path, screenWidth, screenHeight);
                    gpuImage.setImage(currentBitmap);
                    // Both fields now refer to the same bitmap object, and refreshDisplay later
                    // replaces only currentBitmap.
                    originalBitmap = currentBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    finish();
                }
            }

            effectsRecycler = findViewById(R.id.rv_effects);
            effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            effectAdapter = new EffectAdapter(getLayoutInflater(), this);
            effectsRecycler.setAdapter(effectAdapter);

            View doneButton = findViewById(R.id.image_done);
            doneButton.setOnClickListener(v -> startSavingImage(v));
        }catch (Exception e){
            Toast.makeText(FiltersActivity.this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Hides every adjustment slider and the effects list.
    private void hideControlsPanels() {
        brightnessSeekBar.setVisibility(View.GONE);
        contrastSeekBar.setVisibility(View.GONE);
        saturationSeekBar.setVisibility(View.GONE);
        vignetteSeekBar.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onFilterSelected(int position) {
        // Negative positions are ignored and leave the current filter in place.
        if (position >= 0) {
            GPUImageFilter filter = null;
            try {
                if (position == 0) {
                    // This vertex and fragment shader pair samples the texture unchanged, so
                    // choosing position 0 removes any effect.
                    filter = new GPUImageFilter(
                            "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}",
                            "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}"
                    );
                } else {
                    // For example, position 3 reads index 2, which is ACV_DANLAN.
                    filter = EffectUtils.createFilter(this, effectFilterTypes[position - 1]);
                }
                gpuImage.setFilter(filter);
            } catch (Exception e) {
                Toast.makeText(FiltersActivity.this, "Failed to apply effects",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        /**
         * A value of -1 means no tile is highlighted until the first tap.
         */
        private int selectedPosition = -1;
        private final String[] labels = {"Brightness", "Contrast", "Saturation", "Vignette","Effects"};
        private final int[] iconIds = {R.drawable.braightness, R.drawable.contrast, R.drawable.saturation, R.drawable.vignette, R.drawable.effectsbtn};

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(getLayoutInflater().inflate(R.layout.item_filters, parent, false));
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder holder, final int position) {

            Picasso.with(FiltersActivity.this)
                    .load(iconIds[position])
                    .into(holder.icon);
            holder.label.setText(labels[position]);
            holder.container.setOnClickListener(v -> {

                // getAdapterPosition returns a negative value when the holder has no current
                // position, and the guard ignores taps in that state.
                if (holder.getAdapterPosition() >= 0) {

                    hideControlsPanels();

                    // This stays 0 for the Effects tile, whose case never reads it.
                    int progress = 0;
                    switch (holder.getAdapterPosition()) {
                        case BRIGHTNESS_DIALOG:
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                            // The 50 offset is what brightnessSeekBar's listener adds as well, so
                            // reopening the tile starts at the value the slider last sent.
                            progress = brightnessSeekBar.getProgress() + 50;
                            filterType = EffectUtils.EffectType.BRIGHTNESS;
                            break;
                        case CONTRAST_DIALOG:
                            contrastSeekBar.setVisibility(View.VISIBLE);
                            progress = (contrastSeekBar.getProgress() < 15) ? 15 : contrastSeekBar.getProgress();
                            filterType = EffectUtils.EffectType.CONTRAST;
                            break;
                        case SATURATION_DIALOG:
                            saturationSeekBar.setVisibility(View.VISIBLE);
                            progress = saturationSeekBar.getProgress();
                            filterType = EffectUtils.EffectType.SATURATION;
                            break;
                        case VIGNETTE_DIALOG:
                            vignetteSeekBar.setVisibility(View.VISIBLE);
                            progress = (vignetteSeekBar.getProgress() > 70) ? 70 : vignetteSeekBar.getProgress();
                            filterType = EffectUtils.EffectType.VIGNETTE;
                            break;
                        case EFFECTS_DIALOG:
                            panelMode = 1;
                            effectAdapter.notifyDataSetChanged();
                            effectsRecycler.setVisibility(View.VISIBLE);
                            // panelMode is 1 here, so refreshDisplay renders the filter that was
                            // active into a bitmap and makes that the base. Effects chosen
                            // afterwards therefore stack on top of the last adjustment.
                            refreshDisplay();
                            break;
                    }
                    // Only the four adjustment tiles, positions 0 to 3, build a new filter. The
                    // Effects tile skips this block.
                    if (holder.getAdapterPosition() <= VIGNETTE_DIALOG) {
                        // panelMode is 0 at this point, so the base image resets to
                        // originalBitmap. This discards any render that tapping Effects had baked
                        // in before the new adjustment filter is attached.
                        refreshDisplay();
                        gpuFilter = EffectUtils.createFilter(FiltersActivity.this, filterType);
                        gpuImage.setFilter(gpuFilter);
                        // Replacing the adjuster here means the previously used slider no longer
                        // reaches an active filter. Its listener only adjusts whichever filter is
                        // current.
                        filterAdjuster = new FilterAdjuster(gpuFilter);
                        // The starting value must use the same mapping as the matching listener so
                        // the image matches the slider right away. Brightness adds 50 here exactly
                        // as the brightness listener does.
                        filterAdjuster.adjust(progress);
                        gpuImage.requestRender();
                    }
                    selectedPosition = holder.getAdapterPosition();
                    // A full rebind is needed so that both the old and the new tile are recolored
                    // by onBindViewHolder.
                    notifyDataSetChanged();

                }
            });
            // The tile matching selectedPosition is tinted with colorPrimary, and every other tile
            // is tinted black.
            holder.icon.setColorFilter(selectedPosition == position ? selectedColor : unselectedColor);
            holder.label.setTextColor(selectedPosition == position ? selectedColor : unselectedColor);
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {

            LinearLayout container;
            ImageView icon;
            TextView label;

            FilterViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.ll_item_filters);
                icon = view.findViewById(R.id.image_item_filters);
                label = view.findViewById(R.id.text_item_filters);
                // Each tile gets one fifth of the screen width, so all five fit across the screen;
                // a 1080 px wide screen gives 216 px per tile.
                container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 5,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    // When the effects list was opened, the filtered image becomes the new base image;
    // otherwise the original image is restored.
    private void refreshDisplay() {
        currentBitmap = panelMode == 1 ? gpuImage.getBitmapWithFilterApplied()
                : originalBitmap;
        gpuImage.setImage(currentBitmap);
        panelMode = 0;
    }

    // Show a confirmation message to cancel the editing if the user presses the back button.
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);

        // Exit dismisses the dialog and finishes the activity, while Cancel only dismisses it,
        // keeping the edits.
        alertBuilder.setPositiveButton("Exit", (di, i) -> onExitConfirmed(di, i));
        alertBuilder.setNegativeButton("Cancel", (di, i) -> dismissDialog(di, i));
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    // Broadcasts the saved image path and closes this screen.
    private void sendResultAndFinish(String path) {
        // The result goes out as a local broadcast, not through setResult, so only receivers
        // registered in this app for this action string get the path.
        Intent result = new Intent("android.intent.action.NOTIFY_DONE");
        result.putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        LocalBroadcastManager.getInstance(FiltersActivity.this).sendBroadcast(result);
        finish();
    }

    // Saves the filtered image in the background and passes its path on.
    private void startSavingImage(View v) {
        // The callback receives the saved file's path and passes it to sendResultAndFinish, which
        // closes the screen.
        saveTask = new BitmapSaveTask(FiltersActivity.this, path -> {
            sendResultAndFinish(path);
        });
        // The filtered bitmap is rendered now, on the calling thread, so the saved image is what
        // the surface shows at the moment of the tap.
        saveTask.execute(gpuImage.getBitmapWithFilterApplied());
    }

    @Override
    public void onDestroy() {
        // A save task that has not already been cancelled is cancelled together with the activity.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        // Both null checks cover setup failing before the RecyclerViews were found, which also
        // leads to finish. Detaching the adapters releases their references to this activity's
        // holders.
        if (filtersRecycler != null) {
            filtersRecycler.setAdapter(null);
        }
        if (effectsRecycler != null) {
            effectsRecycler.setAdapter(null);
        }
        super.onDestroy();
    }
}
