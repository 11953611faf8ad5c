/*
 * Loads an image, whose file path arrives as an intent extra, into a KtStickerPaintView and lets
 * the user paint on it with a brush color chosen from a horizontal list of hair colors. A toolbar
 * of five controls (undo, redo, single mode, multi mode, done) is routed through one click handler
 * keyed on the tapped view's id. On done, a copy of the painted view is handed to BitmapSaveTask,
 * and the saved path is returned to the caller as the activity result. The selected and unselected
 * colors are shared by the toolbar highlighting and the list rows, so onCreate must resolve them
 * before either is drawn.
 */
package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tasks.BitmapSaveTask;
import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.view.CircleImageView;
import com.telrania.traditionalgirl.view.KtStickerPaintView;
import androidx.core.content.ContextCompat;

public class StickerPaintActivity extends Activity {

    public RecyclerView hairColorRecycler;
    public KtStickerPaintView stickerPaintView;
    public BitmapSaveTask saveTask;

    public ImageView undoImage;
    public ImageView redoImage;
    public ImageView singleModeImage;
    public ImageView multiModeImage;
    public ImageView doneImage;

    public TextView undoText;
    public TextView redoText;
    public TextView singleModeText;
    public TextView multiModeText;
    public TextView doneText;

    public int selectedColor;
    public int unselectedColor;

    /**
     * Swatch tints for the list rows. Index i here, in hairColors and in the hair_color_names
     * string array all describe the same color, so the names array must not be longer than these
     * 20 entries.
     */
    public final int[] thumbnailColors = {
            R.color.colorBrownThumbnail,
            R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail,
            R.color.colorPeanutThumbnail,
            R.color.colorCarobThumbnail,
            R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail,
            R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail,
            R.color.colorCaramelThumbnail,
            R.color.colorGingerBreadThumbnail,
            R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail,
            R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail,
            R.color.colorTawnyThumbnail,
            R.color.colorBrunetteThumbnail,
            R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail,
            R.color.colorCedarThumbnail
    };

    /**
     * Brush colors applied on tap, matched to thumbnailColors by index.
     */
    public final int[] hairColors = {
            R.color.colorBrown,
            R.color.colorCoffee,
            R.color.colorMocha,
            R.color.colorPeanut,
            R.color.colorCarob,
            R.color.colorHickory,
            R.color.colorWood,
            R.color.colorPecan,
            R.color.colorWalnut,
            R.color.colorCaramel,
            R.color.colorGingerBread,
            R.color.colorSyrup,
            R.color.colorChocolate,
            R.color.colorTortilla,
            R.color.colorUmber,
            R.color.colorTawny,
            R.color.colorBrunette,
            R.color.colorCinnamon,
            R.color.colorPenny,
            R.color.colorCedar
    };

    // Lists the hair colors; tapping one sets the brush color and highlights its name
    public class HairColorAdapter extends RecyclerView.Adapter<HairColorAdapter.HairColorViewHolder> {
        public final String[] colorNames;
        /**
         * Starts at 0, so the first name is highlighted before any tap.
         */
        public int selectedPosition;

        public class HairColorViewHolder extends RecyclerView.ViewHolder {
            public final CircleImageView circleImage;
            public final LinearLayout layout;
            public final TextView nameText;

            public HairColorViewHolder(View itemView) {
                super(itemView);
                this.layout = itemView.findViewById(R.id.ll);
                this.circleImage = itemView.findViewById(R.id.civ_hair_color);
                this.nameText = itemView.findViewById(R.id.text_name);
            }
        }

        public HairColorAdapter() {
            this.selectedPosition = 0;
            this.colorNames = StickerPaintActivity.this.getResources().getStringArray(R.array.hair_color_names);
        }

          /**
           * Reads the holder's current adapter position at tap time rather than the position
           * captured at bind, so the right color is used even after rows shift.
           * notifyDataSetChanged rebinds every row, which moves the highlight off the previously
           * selected name.
           */
          private void selectColor(HairColorViewHolder holder, View view) {
            stickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, hairColors[holder.getAdapterPosition()]));
            selectedPosition = holder.getAdapterPosition();

              notifyDataSetChanged();
          }

           @Override
          public void onBindViewHolder(final HairColorViewHolder holder, int position) {
            // SCREEN blends the thumbnail color over the circle image's own pixels rather than
            // replacing them.
            holder.circleImage.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this, thumbnailColors[position]), PorterDuff.Mode.SCREEN);
            holder.nameText.setText(colorNames[position]);
            // Each bind installs a fresh listener, replacing the one left on a recycled row.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HairColorAdapter.this.selectColor(holder, view);
                }
            });
            // Both branches are needed because a recycled row keeps the text color from its last
            // bind.
            holder.nameText.setTextColor(selectedPosition == position ? selectedColor : unselectedColor);
        }

        @Override
         public HairColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new HairColorViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, viewGroup, false));
        }

        @Override
         public int getItemCount() {
            return colorNames.length;
        }

    }

    /**
     * Resets all five toolbar icons and labels to the unselected color, then highlights only the
     * pair matching id. For example, updateColors(R.id.ll_redo) leaves only the redo icon and
     * label in colorPrimary. An id matching no case leaves everything unselected.
     */
    public final void updateColors(int id) {
        this.undoImage.setColorFilter(this.unselectedColor);
        this.redoImage.setColorFilter(this.unselectedColor);
        this.singleModeImage.setColorFilter(this.unselectedColor);
        this.multiModeImage.setColorFilter(this.unselectedColor);
        this.doneImage.setColorFilter(this.unselectedColor);
        this.undoText.setTextColor(this.unselectedColor);
        this.redoText.setTextColor(this.unselectedColor);
        this.singleModeText.setTextColor(this.unselectedColor);
        this.multiModeText.setTextColor(this.unselectedColor);
        this.doneText.setTextColor(this.unselectedColor);
        switch (id) {
            case R.id.ll_done:
                this.doneImage.setColorFilter(this.selectedColor);
                this.doneText.setTextColor(this.selectedColor);
                return;
            case R.id.ll_multi_mode:
                this.multiModeImage.setColorFilter(this.selectedColor);
                this.multiModeText.setTextColor(this.selectedColor);
                return;
            case R.id.ll_redo:
                this.redoImage.setColorFilter(this.selectedColor);
                this.redoText.setTextColor(this.selectedColor);
                return;
            case R.id.ll_single_mode:
                this.singleModeImage.setColorFilter(this.selectedColor);
                this.singleModeText.setTextColor(this.selectedColor);
                return;
            case R.id.ll_undo:
                this.undoImage.setColorFilter(this.selectedColor);
                this.undoText.setTextColor(this.selectedColor);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_paint);

        // Any exception during setup shows a toast and closes the activity instead of leaving a
        // half-built screen.
        try {
            this.selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
            this.unselectedColor = ContextCompat.getColor(this, R.color.black);
            this.undoImage = findViewById(R.id.image_undo);
            this.redoImage = findViewById(R.id.image_redo);
            this.singleModeImage = findViewById(R.id.image_single_mode);
            this.multiModeImage = findViewById(R.id.image_multi_mode);
            this.doneImage = findViewById(R.id.image_done);
            this.undoText = findViewById(R.id.text_undo);
            this.redoText = findViewById(R.id.text_redo);
            this.singleModeText = findViewById(R.id.text_single_mode);
            this.multiModeText = findViewById(R.id.text_multi_mode);
            this.doneText = findViewById(R.id.text_done);
            // Must follow the view lookups above, since it recolors those views. This marks single
            // mode as the starting state.
            updateColors(R.id.ll_single_mode);
            this.hairColorRecycler = findViewById(R.id.rv_hair_colors);
            this.hairColorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            this.hairColorRecycler.setAdapter(new HairColorAdapter());
            this.stickerPaintView = findViewById(R.id.sticker_paint_view);
            // Without the extra, the paint view is left with no bitmap. BitmapFactory.decodeFile
            // returns null for a file it cannot decode, and that null is passed on unchanged.
            String path = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            if (path != null) {
                this.stickerPaintView.setBitmap(BitmapFactory.decodeFile(path));
            }

        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels a save that is still pending, so its callback does not try to finish an activity
        // that is already being destroyed.
        if (this.saveTask != null && !this.saveTask.isCancelled()) {
            this.saveTask.cancel(true);
        }
        // Detaching the adapter drops the list's reference to the inner adapter, which holds the
        // activity.
        this.hairColorRecycler.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Returns the saved file under the same extra key that was used to receive the source image.
     */
    private void finishWithResult(String path) {
        Intent intent = new Intent();
        intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dispatches on the tapped view's id. Each branch highlights its own control before acting on
     * the paint view, and unknown ids are ignored.
     */
    public void onStickerPaintActivityClick(View view) {
        switch (view.getId()) {
            case R.id.ll_done:
                updateColors(R.id.ll_done);
                // The brush is hidden first so that it is not part of the captured image.
                this.stickerPaintView.setBrushVisibility(false);
                // The cache is enabled only for this capture. Bitmap.createBitmap copies it so the
                // background save works on its own bitmap after the cache is turned off below.
                this.stickerPaintView.setDrawingCacheEnabled(true);
                this.saveTask = new BitmapSaveTask(this, new BitmapSaveTask.SaveCallback() {
                    @Override
                    public void onSaveFinish(String path) {
                        finishWithResult(path);
                    }
                });
                this.saveTask.execute(Bitmap.createBitmap(this.stickerPaintView.getDrawingCache()));
                this.stickerPaintView.setDrawingCacheEnabled(false);
                return;
            case R.id.ll_multi_mode:
                updateColors(R.id.ll_multi_mode);
                // Switches the paint view into multi-color mode. Single mode, below, sets the same
                // flag back to false.
                this.stickerPaintView.setMultiColorMode(true);
                return;
            case R.id.ll_redo:
                updateColors(R.id.ll_redo);
                // Redo and undo are handled entirely by the paint view. This activity only updates
                // the toolbar highlight.
                this.stickerPaintView.redo();
                return;
            case R.id.ll_single_mode:
                updateColors(R.id.ll_single_mode);
                this.stickerPaintView.setMultiColorMode(false);
                return;
            case R.id.ll_undo:
                updateColors(R.id.ll_undo);
                this.stickerPaintView.undo();
                return;
            default:
                return;
        }
    }


}
