/*
 * Lets the user retouch a decoded photo in one of six categories: foundation or hair colour picked
 * from a horizontal palette, colour removal, pan and zoom by touch, and blemish or whitening
 * strength set on a seek bar. Palette taps and row binding push a colour resource or the none
 * shader into beautyView. A seek-bar release starts a background skinSmoother run on
 * originalBitmap; its result goes into processedBitmap and then into beautyView. foundationMode
 * and blemishMode are set by onBeautyMainCategoryClick and decide which palette the adapter shows
 * and which effect a release applies. Done saves the shown bitmap, broadcasts its path locally and
 * closes; back asks for confirmation first.
 */
package com.telrania.traditionalgirl.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import touch.StickerTouchListener;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.view.BeautyView;
import com.telrania.traditionalgirl.view.CircleImageView;

/**
 * Holds every view, bitmap, level and palette index as a public field, so the inner ColorAdapter
 * and the anonymous tasks read and write them directly.
 */
public class BeautyActivity extends Activity {

    /**
     * Made visible before an effect task starts and hidden again in that task's onPostExecute,
     * whether the run produced a bitmap or not.
     */
    public LinearLayout loadingLayout;

    public ImageView foundationImage;
    public ImageView hairColorImage;

    public ImageView removeImage;

    public ImageView zoomImage;

    public ImageView blemishImage;
    public ImageView whiteningImage;

    public TextView foundationText;
    public TextView hairColorText;
    public TextView removeText;
    public TextView zoomText;
    public TextView blemishText;
    public TextView whiteningText;
    public TextView lineText;

    /**
     * Decoded once in onCreate and never changed here; every effect run reads it as input, and
     * Original puts it back on screen.
     */
    public Bitmap originalBitmap;
    /**
     * Latest effect output, overwritten by each blemish or whitening run.
     */
    public Bitmap processedBitmap;

    public RecyclerView beautyList;
    public ColorAdapter colorAdapter;
    public BeautyView beautyView;

    public BitmapSaveTask saveTask;

    public SeekBar beautyBar;

    /**
     * Starts true to match selectCategory(1) in onCreate, so the first list built shows the
     * foundation palette.
     */
    public boolean foundationMode = true;
    /**
     * Read only on a seek-bar release, to send the new progress to applyBlemish when true or to
     * applyWhitening when false.
     */
    public boolean blemishMode = false;

    /**
     * One smoother instance is shared by both effects; each task runs storeBitmap, initSdk, the
     * setters, getBitmapAndFree and unInitSdk in that order on it. Two tasks started close together would use the same instance at once.
     */
    public final AmniXSkinSmooth skinSmoother = AmniXSkinSmooth.getInstance();

    /**
     * Each default equals its bar's maximum (5 for whitening, 500 for blemish), so a category
     * opened fresh shows its bar at full scale.
     */
    public int whiteningLevel = 5;
    public int blemishLevel = 500;

    /**
     * Highlight colour for the selected category; blackColor is used for all the others. Both are
     * read in onCreate before selectCategory first runs.
     */
    public int primaryColor;
    public int blackColor;

    // The first entry of each palette is the "none" icon, the rest are colour resources.
    public final int[][] colorPalettes = {
            {
                    R.drawable.icon_none, R.color.colorFoundation01, R.color.colorFoundation02,
                    R.color.colorFoundation03, R.color.colorFoundation04,
                    R.color.colorFoundation05, R.color.colorFoundation06,
                    R.color.colorFoundation07, R.color.colorFoundation08,
                    R.color.colorFoundation09, R.color.colorFoundation010,
                    R.color.colorFoundation011, R.color.colorFoundation012,
                    R.color.colorFoundation013, R.color.colorFoundation014,
                    R.color.colorFoundation015, R.color.colorFoundation016,
                    R.color.colorFoundation017, R.color.colorFoundation018,
                    R.color.colorFoundation019, R.color.colorFoundation020,
                    R.color.colorFoundation021, R.color.colorFoundation022,
                    R.color.colorFoundation023, R.color.colorFoundation024,
                    R.color.colorFoundation025
            },
            {
                    R.drawable.icon_none, R.color.colorHair01, R.color.colorHair02,
                    R.color.colorHair03, R.color.colorHair04, R.color.colorHair05,
                    R.color.colorHair06, R.color.colorHair07, R.color.colorHair08,
                    R.color.colorHair09, R.color.colorHair010, R.color.colorHair011,
                    R.color.colorHair012, R.color.colorHair013, R.color.colorHair014,
                    R.color.colorHair015, R.color.colorHair016, R.color.colorHair017,
                    R.color.colorHair018, R.color.colorHair019, R.color.colorHair020,
                    R.color.colorHair021, R.color.colorHair022, R.color.colorHair023,
                    R.color.colorHair024, R.color.colorHair025
            }
    };

    /**
     * Position of the ticked entry in each palette, where 0 is the none icon and 1 is the first
     * real colour. Keeping one index per palette means switching between foundation and hair
     * brings back that palette's earlier choice when its rows are bound again.
     */
    public int foundationIndex = 1;
    public int hairColorIndex = 1;

    /**
     * Closes the editor without saving anything.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Only dismisses the dialog, so the activity stays open.
     */
    private static void onExitCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Called with the saved file path. The local broadcast stays inside the app process, and
     * receivers read the path under MainActivity.IMAGE_PATH_EXTRA. The activity finishes only
     * after the broadcast is sent.
     */
    private void sendDoneResult(String path) {
        Intent done = new Intent("android.intent.action.NOTIFY_DONE");
        done.putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        finish();
    }

    /**
     * Saves whatever beautyView shows, including any colour or effect applied. The task is kept in
     * a field so onDestroy can cancel it; sendDoneResult is passed as the callback that takes the
     * path.
     */
    private void onDoneClicked(View v) {
        saveTask = new BitmapSaveTask(this, this::sendDoneResult);
        saveTask.execute(beautyView.getBitmap());
    }

    /**
     * Hides the bar and shows the untouched bitmap, then resets both levels to their full-scale
     * defaults. processedBitmap is left as it is.
     */
    private void onOriginalClicked(View v) {
        beautyBar.setVisibility(View.GONE);
        beautyView.setBitmap(originalBitmap);
        blemishLevel = 500;
        whiteningLevel = 5;
    }

    /**
     * strength is the blemish bar's progress, from 0 to 500. If no bitmap was decoded the method
     * returns before showing the spinner or starting a task. Every call starts a new AsyncTask.
     */
    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    public void applyBlemish(final float strength) {
        if (originalBitmap == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                // Always starts from originalBitmap, not the last result, so moving the bar
                // replaces the effect rather than stacking it. Blemish passes strength as the
                // first value of startFullBeauty and to startSkinSmoothness, with 0 for whitening.
                skinSmoother.storeBitmap(originalBitmap, false);
                skinSmoother.initSdk();
                skinSmoother.startFullBeauty(strength, 0.0f);
                skinSmoother.startSkinSmoothness(strength);
                skinSmoother.startSkinWhiteness(0.0f);
                // Runs on the background thread and writes the field unsynchronised; onPostExecute
                // reads it on the UI thread after doInBackground returns, so the result is visible
                // there. A previous run's bitmap stays in the field, so "Process Failed!" only
                // shows if getBitmapAndFree() returns null.
                processedBitmap = skinSmoother.getBitmapAndFree();
                skinSmoother.unInitSdk();
                return null;

            }

            // Runs on the UI thread, so beautyView and the toast can be touched here.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                loadingLayout.setVisibility(View.GONE);
                if (processedBitmap != null) {
                    beautyView.setBitmap(processedBitmap);
                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * strength is the whitening bar's progress, from 0 to 5. The flow matches applyBlemish: return
     * early with no bitmap, otherwise show the spinner and run one background task.
     */
    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    public void applyWhitening(final float strength) {
        if (originalBitmap == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                // Mirrors applyBlemish with the roles swapped: whitening strength goes in the
                // second value of startFullBeauty and in startSkinWhiteness, and blemish is 0.
                skinSmoother.storeBitmap(originalBitmap, false);
                skinSmoother.initSdk();
                skinSmoother.startFullBeauty(0.0f, strength);
                skinSmoother.startSkinSmoothness(0.0f);
                skinSmoother.startSkinWhiteness(strength);
                processedBitmap = skinSmoother.getBitmapAndFree();
                skinSmoother.unInitSdk();
                return null;
            }

            // Same handling of the result as in applyBlemish: hide the spinner, then show the
            // bitmap or the failure toast.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                loadingLayout.setVisibility(View.GONE);
                if (processedBitmap != null) {
                    beautyView.setBitmap(processedBitmap);
                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!",
                            Toast.LENGTH_LONG).show();

                }
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) stops back or an outside tap from closing the dialog, so only Exit
        // or Cancel can end it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Exit", (dialogInterface, i) -> onExitConfirmed(dialogInterface, i))
                .setNegativeButton("Cancel", (dialogInterface, i) -> onExitCancelled(dialogInterface, i));
        builder.create().show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onBeautyMainCategoryClick(View view) {
        // Clearing the listener first means pan and zoom stay active only while the zoom category
        // is selected; each case below can set it again.
        beautyView.setOnTouchListener(null);
        // Switches on the clicked view's id. Numbers passed to selectCategory: foundation 1, hair
        // 2, remove 3, zoom 4, blemish 5, whitening 6.
        switch (view.getId()) {
            case R.id.ll_blemish:
                selectCategory(5);
                beautyList.setVisibility(View.GONE);
                lineText.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.VISIBLE);
                beautyBar.setVisibility(View.VISIBLE);
                // setMax comes before setProgress so the progress is not clamped by the previous
                // category's maximum. Example: leaving whitening at 5 and then setting progress
                // 500 first would clamp it to 5. The maximum is the category's full scale, not
                // the level last chosen, so a lowered strength can be raised again.
                beautyBar.setMax(500);
                beautyBar.setProgress(blemishLevel);
                blemishMode = true;
                break;
            // foundationMode must be set before refreshColorList, which reads it to choose palette
            // 0 here or palette 1 for hair.
            case R.id.ll_foundation:
                selectCategory(1);
                beautyList.setVisibility(View.VISIBLE);
                lineText.setVisibility(View.VISIBLE);
                beautyBar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                foundationMode = true;
                refreshColorList();
                break;
            case R.id.ll_hair_color:
                selectCategory(2);
                beautyList.setVisibility(View.VISIBLE);
                lineText.setVisibility(View.VISIBLE);
                beautyBar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                foundationMode = false;
                refreshColorList();
                break;
            case R.id.ll_remove:
                selectCategory(3);
                // Takes effect at once on the tap, with no list or bar shown.
                beautyView.removeColor();
                beautyBar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                beautyList.setVisibility(View.GONE);
                lineText.setVisibility(View.GONE);
                break;
            case R.id.ll_whitning:
                selectCategory(6);
                beautyList.setVisibility(View.GONE);
                lineText.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.VISIBLE);
                beautyBar.setVisibility(View.VISIBLE);
                // false sends later bar releases to applyWhitening; the maximum of 5 is again set
                // before the progress.
                blemishMode = false;
                beautyBar.setMax(5);
                beautyBar.setProgress(whiteningLevel);

                break;
            case R.id.ll_zoom:
                selectCategory(4);
                beautyList.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                beautyBar.setVisibility(View.GONE);
                lineText.setVisibility(View.GONE);
                // Touch gestures on beautyView are handled by this listener until another category
                // is clicked.
                beautyView.setOnTouchListener(new StickerTouchListener(null));
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_beauty);
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // The action-bar height is subtracted so the bitmap is sampled for the area below the
            // bar. Example: a 1080x2280 screen with a 168 px bar asks for 1080x2112.
            int height = displayMetrics.heightPixels - getActionBarHeight();
            primaryColor = getResources().getColor(R.color.colorPrimary);
            blackColor = getResources().getColor(R.color.black);

            loadingLayout = findViewById(R.id.loadbaritem);

            foundationImage = findViewById(R.id.image_foundation);
            hairColorImage = findViewById(R.id.image_hair_color);
            removeImage = findViewById(R.id.image_remove);
            zoomImage = findViewById(R.id.image_zoom);
            blemishImage = findViewById(R.id.blemishimg);
            whiteningImage = findViewById(R.id.whitningimg);

            foundationText = findViewById(R.id.text_foundation);
            hairColorText = findViewById(R.id.text_hair_color);
            removeText = findViewById(R.id.text_remove);
            zoomText = findViewById(R.id.text_zoom);
            blemishText = findViewById(R.id.blemishtext);
            whiteningText = findViewById(R.id.whitningtext);

            beautyBar = findViewById(R.id.beutybar);
            lineText = findViewById(R.id.text_line);

            // Must run after all twelve category icons and labels above are found, because it
            // recolours every one of them.
            selectCategory(1);
            beautyList = findViewById(R.id.rv_beauty);
            beautyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            beautyView = findViewById(R.id.beauty_view);
            // beautyList and beautyView must already be found. foundationMode is still true here,
            // so the foundation palette is used.
            refreshColorList();
            beautyView.setNoneShader();
            try {
                // Decodes the path passed by MainActivity at a size sampled to the screen area
                // computed above. A decode exception or OutOfMemoryError prints the trace and
                // finishes the activity.
                originalBitmap = new BitmapDecoder().decodeSampledBitmap(
                        getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA),
                        width, height);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                finish();
            }
            beautyView.setBitmap(originalBitmap);
            findViewById(R.id.image_beauty_done).setOnClickListener(view -> onDoneClicked(view));
            findViewById(R.id.original).setOnClickListener(view -> onOriginalClicked(view));
            beautyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                // Levels are stored and an effect run starts only when the finger lifts, so a drag
                // starts one task, not one per progress step.
                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    if (blemishMode) {
                        blemishLevel = seekbar.getProgress();
                        applyBlemish(blemishLevel);
                    } else {
                        whiteningLevel = seekbar.getProgress();
                        applyWhitening(whiteningLevel);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a save that is still pending when the activity is destroyed.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        if (beautyList != null) {
            // Detaching the adapter drops the list's hold on it, and on its holders and click
            // lambdas, which refer back to this activity.
            beautyList.setAdapter(null);
        }
        super.onDestroy();

    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels, for example 56dp at density 3
     * gives 168. Returns 0 when the theme does not define the attribute.
     */
    public final int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Builds a new adapter each time instead of swapping data in the old one. The list then binds
     * every row again, and the row at the stored index gets the tick and reapplies its colour.
     */
    public final void refreshColorList() {
        if (colorAdapter != null) {
            colorAdapter = null;
        }
        int[] list = foundationMode ? colorPalettes[0] : colorPalettes[1];
        colorAdapter = new ColorAdapter(list);
        beautyList.setAdapter(colorAdapter);
    }

    /**
     * Resets all six icons and labels to black first, so exactly one is highlighted afterwards. A
     * number outside 1 to 6 leaves them all black.
     */
    public final void selectCategory(int category) {

        foundationImage.setColorFilter(blackColor);
        hairColorImage.setColorFilter(blackColor);
        removeImage.setColorFilter(blackColor);
        zoomImage.setColorFilter(blackColor);
        blemishImage.setColorFilter(blackColor);
        whiteningImage.setColorFilter(blackColor);

        foundationText.setTextColor(blackColor);
        hairColorText.setTextColor(blackColor);
        removeText.setTextColor(blackColor);
        zoomText.setTextColor(blackColor);
        blemishText.setTextColor(blackColor);
        whiteningText.setTextColor(blackColor);

        switch (category) {

            case 1:
                foundationImage.setColorFilter(primaryColor);
                foundationText.setTextColor(primaryColor);
                break;
            case 2:
                hairColorImage.setColorFilter(primaryColor);
                hairColorText.setTextColor(primaryColor);
                break;
            case 3:
                removeImage.setColorFilter(primaryColor);
                removeText.setTextColor(primaryColor);
                break;
            case 4:
                zoomImage.setColorFilter(primaryColor);
                zoomText.setTextColor(primaryColor);
                break;
            case 5:
                blemishImage.setColorFilter(primaryColor);
                blemishText.setTextColor(primaryColor);
                break;
            case 6:
                whiteningImage.setColorFilter(primaryColor);
                whiteningText.setTextColor(primaryColor);
                break;

        }
    }

    /**
     * Inner class, so it reads foundationMode and both palette indexes from the activity. Entry 0
     * of colors is a drawable; the rest are colour resource ids.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        public final int[] colors;

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public final CircleImageView imageView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.civ_paint);
            }
        }

        public ColorAdapter(int[] colors) {
            this.colors = colors;
        }

        /**
         * Position 0 clears the colour with the none shader; any other position passes that
         * entry's resource id to beautyView. The tapped position is stored in the active palette's
         * index. notifyDataSetChanged rebinds every row, so the tick moves to this row and its
         * colour is applied again.
         */
        private void onColorSelected(ColorViewHolder holder, int position, View view) {
            if (holder.getAdapterPosition() > 0) {
                beautyView.setColor(colors[position]);
            } else {
                beautyView.setNoneShader();
            }
            if (foundationMode) {
                foundationIndex = holder.getAdapterPosition();
            } else {
                hairColorIndex = holder.getAdapterPosition();
            }
            notifyDataSetChanged();
        }

        /**
         * Foundation rows show the colour resource itself as the image. Hair rows show a hair
         * thumbnail tinted with that colour in SCREEN mode; row 0 clears any filter left on a
         * recycled holder. The row matching the stored index is replaced by the tick and pushes
         * its colour, or the none shader, to beautyView. Example: hairColorIndex 3 ticks row 3 and
         * calls setColor(R.color.colorHair03).
         */
        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            if (foundationMode) {
                holder.imageView.setImageResource(colors[position]);
            } else {
                if (position == 0) {
                    holder.imageView.setImageResource(colors[0]);
                    holder.imageView.setColorFilter(null);
                } else {
                    holder.imageView.setImageResource(R.drawable.icon_thumbnail_hair);
                    holder.imageView.setColorFilter(ContextCompat.getColor(
                            BeautyActivity.this, colors[position]), PorterDuff.Mode.SCREEN);
                }
            }
            // The listener captures this bind's position, so taps on a rebound holder use its new
            // row.
            holder.imageView.setOnClickListener(view -> onColorSelected(holder, position, view));

            if (foundationMode) {
                if (foundationIndex != position) {
                    return;
                }
                holder.imageView.setImageResource(R.drawable.icon_effect_tick_transperent);
                if (position != 0) {
                    beautyView.setColor(colors[position]);
                    return;
                }
                beautyView.setNoneShader();
                return;
            }
            if (hairColorIndex != position) {
                return;
            }
            holder.imageView.setImageResource(R.drawable.icon_effect_tick_transperent);
            if (position != 0) {
                beautyView.setColor(colors[position]);
            } else {
                beautyView.setNoneShader();
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates item_rv_paint without attaching it; the RecyclerView adds it to its parent
            // itself.
            return new ColorViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent, false));
        }

        @Override
        public int getItemCount() {
            // Each palette has 26 entries: the none icon plus 25 colours.
            return colors.length;
        }
    }
}
