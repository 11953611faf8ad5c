/*
 * Hosts an editor in which the user lays makeup and hair stickers over a background photo, then
 * saves the composed picture. onCreate measures the screen, loads the photo passed in the intent
 * and wires the category strip, the style grid, the alpha seek bar and the sticker tool buttons. A
 * tap on a category fills the grid and sets currentKey, and a tap on a style calls addSticker,
 * which either adds a NewStickerView to stickerFrame or swaps the bitmap of the one already there.
 * selectedSticker is the shared state that the tool buttons, the alpha bar and the returning paint
 * and erase screens all act on. Saving captures saveFrame into a bitmap and broadcasts the saved
 * path before finishing.
 */
package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.view.NewStickerView;
import com.squareup.picasso.Picasso;

public class GirlActivity extends Activity {
    /**
     * Static hand-off slot for an edited bitmap, stored by setCachedBitmap and applied to the
     * selected sticker when request 4 returns.
     */
    public static Bitmap cachedBitmap;
    public LinearLayout eraseLayout;
    public LinearLayout flipLayout;
    public LinearLayout paintLayout;
    public LinearLayout deleteLayout;
    /**
     * Display width in pixels, set in onCreate before the category strip is built, because the
     * view holders size their cells from it.
     */
    public int screenWidth;
    /**
     * Display height minus the action bar height; with the width it bounds the decoded background.
     */
    public int contentHeight;
    /**
     * Container that is resized to the background bitmap and captured as the saved image.
     */
    public FrameLayout saveFrame;
    public int blackColor;
    public int whiteColor;
    public int primaryColor;
    public RecyclerView categoryRecycler;
    public CategoryAdapter categoryAdapter;
    public RecyclerView subCategoryRecycler;
    public SubCategoryAdapter subCategoryAdapter;
    public FrameLayout stickerFrame;
    public ImageView helpImage;
    /**
     * Key of the open category, stamped on each new sticker and compared by addSticker to find the
     * sticker to replace.
     */
    public String currentKey;
    /**
     * Sticker the tool buttons and alpha bar act on; null when stickerFrame is empty.
     */
    public NewStickerView selectedSticker;
    public LinearLayout alphaLayout;
    public SeekBar alphaSeekBar;
    public FrameLayout subCategoryFrame;
    /**
     * Latest save task, kept so onDestroy can cancel it.
     */
    public BitmapSaveTask bitmapTask;
    public LinearLayout stickerBar;
    /**
     * Category icons, in the same order as categoryNames and the rows of subCategoryIcons.
     */
    public final int[] categoryIcons = {
            R.drawable.ic_women_hair,
            R.drawable.ic_women_lips,
            R.drawable.ic_women_lens,
            R.drawable.ic_women_brow,
            R.drawable.ic_women_lashes};

    public final String[] categoryNames = {
            "Hair",
            "Lips",
            "Lens",
            "Eye Brows",
            "Eye Lashes"
    };

    /**
     * One row of style drawables for each category position: 30 hair, 18 lips, 11 lens, 17 brow
     * and 16 lash entries. showSubCategory picks the row by the tapped position.
     */
    public final int[][] subCategoryIcons = new int[][]{
            {
                    R.drawable.image_styles_women_hair_01,
                    R.drawable.image_styles_women_hair_02,
                    R.drawable.image_styles_women_hair_03,
                    R.drawable.image_styles_women_hair_04,
                    R.drawable.image_styles_women_hair_05,
                    R.drawable.image_styles_women_hair_06,
                    R.drawable.image_styles_women_hair_07,
                    R.drawable.image_styles_women_hair_08,
                    R.drawable.image_styles_women_hair_09,
                    R.drawable.image_styles_women_hair_010,
                    R.drawable.image_styles_women_hair_011,
                    R.drawable.image_styles_women_hair_012,
                    R.drawable.image_styles_women_hair_013,
                    R.drawable.image_styles_women_hair_014,
                    R.drawable.image_styles_women_hair_015,
                    R.drawable.image_styles_women_hair_016,
                    R.drawable.image_styles_women_hair_017,
                    R.drawable.image_styles_women_hair_018,
                    R.drawable.image_styles_women_hair_019,
                    R.drawable.image_styles_women_hair_020,
                    R.drawable.image_styles_women_hair_021,
                    R.drawable.image_styles_women_hair_022,
                    R.drawable.image_styles_women_hair_023,
                    R.drawable.image_styles_women_hair_024,
                    R.drawable.image_styles_women_hair_025,
                    R.drawable.image_styles_women_hair_026,
                    R.drawable.image_styles_women_hair_027,
                    R.drawable.image_styles_women_hair_028,
                    R.drawable.image_styles_women_hair_029,
                    R.drawable.image_styles_women_hair_030
            },
            {
                    R.drawable.image_macho_women_lips_01,
                    R.drawable.image_macho_women_lips_02,
                    R.drawable.image_macho_women_lips_03,
                    R.drawable.image_macho_women_lips_04,
                    R.drawable.image_macho_women_lips_05,
                    R.drawable.image_macho_women_lips_06,
                    R.drawable.image_macho_women_lips_07,
                    R.drawable.image_macho_women_lips_08,
                    R.drawable.image_macho_women_lips_09,
                    R.drawable.image_macho_women_lips_010,
                    R.drawable.image_macho_women_lips_011,
                    R.drawable.image_macho_women_lips_012,
                    R.drawable.image_macho_women_lips_013,
                    R.drawable.image_macho_women_lips_014,
                    R.drawable.image_macho_women_lips_015,
                    R.drawable.image_macho_women_lips_016,
                    R.drawable.image_macho_women_lips_017,
                    R.drawable.image_macho_women_lips_018
            },
            {
                    R.drawable.image_styles_women_lens_01,
                    R.drawable.image_styles_women_lens_02,
                    R.drawable.image_styles_women_lens_03,
                    R.drawable.image_styles_women_lens_04,
                    R.drawable.image_styles_women_lens_05,
                    R.drawable.image_styles_women_lens_06,
                    R.drawable.image_styles_women_lens_07,
                    R.drawable.image_styles_women_lens_08,
                    R.drawable.image_styles_women_lens_09,
                    R.drawable.image_styles_women_lens_010,
                    R.drawable.image_styles_women_lens_011
            },
            {
                    R.drawable.image_styles_women_brows_01,
                    R.drawable.image_styles_women_brows_02,
                    R.drawable.image_styles_women_brows_03,
                    R.drawable.image_styles_women_brows_04,
                    R.drawable.image_styles_women_brows_05,
                    R.drawable.image_styles_women_brows_06,
                    R.drawable.image_styles_women_brows_07,
                    R.drawable.image_styles_women_brows_08,
                    R.drawable.image_styles_women_brows_09,
                    R.drawable.image_styles_women_brows_010,
                    R.drawable.image_styles_women_brows_011,
                    R.drawable.image_styles_women_brows_012,
                    R.drawable.image_styles_women_brows_013,
                    R.drawable.image_styles_women_brows_014,
                    R.drawable.image_styles_women_brows_015,
                    R.drawable.image_styles_women_brows_016,
                    R.drawable.image_styles_women_brows_017,

            },
            {
                    R.drawable.image_macho_women_lashes_01,
                    R.drawable.image_macho_women_lashes_02,
                    R.drawable.image_macho_women_lashes_03,
                    R.drawable.image_macho_women_lashes_04,
                    R.drawable.image_macho_women_lashes_05,
                    R.drawable.image_macho_women_lashes_06,
                    R.drawable.image_macho_women_lashes_07,
                    R.drawable.image_macho_women_lashes_08,
                    R.drawable.image_macho_women_lashes_09,
                    R.drawable.image_macho_women_lashes_010,
                    R.drawable.image_macho_women_lashes_011,
                    R.drawable.image_macho_women_lashes_012,
                    R.drawable.image_macho_women_lashes_013,
                    R.drawable.image_macho_women_lashes_014,
                    R.drawable.image_macho_women_lashes_015,
                    R.drawable.image_macho_women_lashes_016
            }

    };

    private void showZoomHint(View view) {
        Toast.makeText(this, "Use Two Finger To Zoom Sticker", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the tool bar, then removes the sticker; removeSticker picks the next selection.
     */
    private void deleteSelectedSticker(View view) {
        stickerBar.setVisibility(View.GONE);

        removeSticker(selectedSticker);
    }

    /**
     * The erase screen needs a sticker bitmap, so with none selected only a toast is shown.
     */
    private void eraseSelectedSticker(View view) {
        if (selectedSticker != null) {
            eraseSticker(selectedSticker);
        } else Toast.makeText(this, "Please add stickers", Toast.LENGTH_SHORT).show();
    }

    private void flipSelectedSticker(View view) {
        selectedSticker.flipHorizontally();
        selectedSticker.invalidate();
    }

    private void paintSelectedSticker(View view) {
        paintSticker(selectedSticker);
    }

    private void hideAlphaBar(View view) {
        alphaLayout.setVisibility(View.GONE);
    }

    private void hideHelp(View view) {
        helpImage.setVisibility(View.GONE);
    }

    private void hideSubCategoryFrame(View view) {
        subCategoryFrame.setVisibility(View.GONE);
    }

    /**
     * Sends the saved path as a local broadcast, so only receivers in this app process get it,
     * then closes, with the exit transition where the platform supports it.
     */
    private void finishWithResult(String imagePath) {
        Intent finishIntent = new Intent("android.intent.action.NOTIFY_DONE");
        finishIntent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Clears every border first so no selection frame appears in the capture. A bitmap is made
     * from the drawing cache before the cache is switched off again. The save runs through
     * BitmapSaveTask, whose callback gets the path and ends the activity through finishWithResult.
     */
    private void saveImage(View view) {
        for (int i = 0; i < stickerFrame.getChildCount(); i++) {
            NewStickerView stickerView = (NewStickerView) stickerFrame.getChildAt(i);
            if (stickerView.getBorderVisibility()) {
                stickerView.setBorderVisibility(false);
            }
        }

        saveFrame.setDrawingCacheEnabled(true);

        bitmapTask = new BitmapSaveTask(this, path -> finishWithResult(path));
        bitmapTask.execute(Bitmap.createBitmap(saveFrame.getDrawingCache()));


        saveFrame.setDrawingCacheEnabled(false);
    }

    /**
     * Request code 3 is matched in onActivityResult, which loads the returned file into the
     * selected sticker.
     */
    private void openPaintEditor(String imagePath) {
        Intent intent = new Intent(this, StickerPaintActivity.class);
        intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
        startActivityForResult(intent, 3);

    }

    /**
     * The static accessors below let listeners and inner classes reach the activity's state
     * through a passed-in instance.
     */
    public static void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public static NewStickerView getSelectedSticker(GirlActivity girlActivity) {
        return girlActivity.selectedSticker;
    }

    public static int getScreenWidth(GirlActivity girlActivity) {
        return girlActivity.screenWidth;
    }

    public static int getActionBarHeight(GirlActivity girlActivity) {
        return girlActivity.measureActionBarHeight();
    }

    public static void selectCategory(GirlActivity girlActivity, int categoryType, int categoryPosition) {
        girlActivity.showSubCategory(categoryType, categoryPosition);
    }

    public static void addStickerBitmap(GirlActivity girlActivity, Bitmap bitmap) {
        girlActivity.addSticker(bitmap);
    }

    public static void selectSticker(GirlActivity girlActivity, NewStickerView stickerView) {
        girlActivity.activateSticker(stickerView);
    }

    public static int getWhiteColor(GirlActivity girlActivity) {
        return girlActivity.whiteColor;
    }

    public static int getBlackColor(GirlActivity girlActivity) {
        return girlActivity.blackColor;
    }

    public static int getPrimaryColor(GirlActivity girlActivity) {
        return girlActivity.primaryColor;
    }

    private void finishActivity(DialogInterface dialogInterface, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Only dismisses the exit dialog and leaves the activity open.
     */
    public static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * After removal the last child, drawn on top, becomes the selection and the alpha bar shows
     * its alpha. With no children left the selection is cleared and the alpha bar hidden, so the
     * tools have nothing to act on.
     */
    public final void removeSticker(NewStickerView stickerToRemove) {
        stickerFrame.removeView(stickerToRemove);
        if (stickerFrame.getChildCount() > 0) {
            NewStickerView nextSticker = (NewStickerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
            nextSticker.setBorderVisibility(true);
            if (alphaLayout.getVisibility() == View.GONE) {
                alphaLayout.setVisibility(View.VISIBLE);
            }
            selectedSticker = nextSticker;
            alphaSeekBar.setProgress(nextSticker.getBitmapAlpha());
            return;
        }
        selectedSticker = null;
        if (alphaLayout.getVisibility() == View.VISIBLE) {
            alphaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The sticker bitmap goes out through the static FreeCropActivity.resultBitmap field, not the
     * intent; the result for request code 4 is read back from cachedBitmap.
     */
    public final void eraseSticker(NewStickerView stickerToEdit) {
        Intent intent = new Intent(this, EraseCropActivity.class);
        intent.putExtra("ss", true);
        FreeCropActivity.resultBitmap = stickerToEdit.getBitmap();
        startActivityForResult(intent, 4);
    }

    /**
     * The sticker bitmap is written to a file first, because the paint screen is opened with a
     * path, not a bitmap.
     */
    public final void paintSticker(NewStickerView stickerToPaint) {
        bitmapTask = new BitmapSaveTask(this, new BitmapSaveTask.SaveCallback() {

            @Override
            public void onSaveFinish(String path) {
                openPaintEditor(path);
            }
        });
        bitmapTask.execute(stickerToPaint.getBitmap());
    }

    /**
     * Clears the border on every child so only one sticker looks selected. selectedSticker is
     * assigned before setProgress, so a progress-change callback writes the alpha to the new
     * sticker and not the previous one.
     */
    public final void activateSticker(NewStickerView stickerView) {
        if (stickerBar != null) {
            stickerBar.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < stickerFrame.getChildCount(); i++) {
            NewStickerView child = (NewStickerView) stickerFrame.getChildAt(i);
            if (child.getBorderVisibility()) {
                child.setBorderVisibility(false);
            }
        }
        selectedSticker = stickerView;
        stickerView.setBorderVisibility(true);
        if (alphaLayout.getVisibility() == View.GONE) {
            alphaLayout.setVisibility(View.VISIBLE);
        }
        alphaSeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Decodes the photo down-sampled to fit screenWidth by contentHeight, then sizes saveFrame to
     * the exact bitmap size and centres it, so a capture holds only the picture. Any exception,
     * including a null decode failing at getWidth, or running out of memory, ends the activity.
     */
    public final void loadBackground(String imagePath) {
        try {

            Bitmap bitmap = new BitmapDecoder().decodeSampledBitmap(imagePath, this.screenWidth, this.contentHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            this.saveFrame.setLayoutParams(layoutParams);
            ((ImageView) findViewById(R.id.image_main)).setImageBitmap(bitmap);
            return;

        } catch (Exception e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        finish();

    }

    /**
     * Builds a new adapter every call, so the strip starts again with no category highlighted.
     */
    public final void setupCategories() {
        if (categoryAdapter != null) {
            categoryAdapter = null;
        }

        categoryAdapter = new CategoryAdapter(this.categoryIcons, this.categoryNames);

        categoryRecycler.setAdapter(categoryAdapter);

    }

    /**
     * With this adapter's names the click handler always passes type 1, so tapping Lips at
     * position 1 gives key "6". The grid row is still chosen by position alone.
     */
    public final void showSubCategory(int categoryType, int categoryPosition) {
        // keys of the second category type are offset by 5
        if (categoryType == 0) {

            currentKey = String.valueOf(categoryPosition);

        } else {
            currentKey = String.valueOf(categoryPosition + 5);
        }

        if (subCategoryAdapter != null) {
            subCategoryAdapter = null;
        }
        subCategoryFrame.setVisibility(View.VISIBLE);
        subCategoryAdapter = new SubCategoryAdapter(this.subCategoryIcons[categoryPosition]);
        subCategoryRecycler.setAdapter(subCategoryAdapter);


    }

    /**
     * Both branches need a non-null intent and RESULT_OK. Request 3 decodes the image file named
     * in the extra. Request 4 applies the static cachedBitmap, and the intent is only checked for
     * null. Both do nothing when no sticker is selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == RESULT_OK) {

            if (requestCode == 3) {
                Bitmap bitmap;

                String imgPath = data.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
                if (this.selectedSticker != null && imgPath != null) {
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    this.selectedSticker.setBitmap(bitmap);
                }

            }

            if (requestCode == 4) {
                if (this.selectedSticker != null) {
                    this.selectedSticker.setBitmap(GirlActivity.cachedBitmap);
                    return;

                }

            }

        }
    }

    /**
     * Back never closes the screen directly; the dialog cannot be dismissed by touching outside
     * it, so the user must pick Exit or Cancel.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Exit", (dialog, which) -> finishActivity(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_girl);

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            contentHeight = metrics.heightPixels - measureActionBarHeight();
            saveFrame = findViewById(R.id.fl_save);
            String imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            if (imagePath != null) {
                loadBackground(imagePath);
            }

            stickerBar = findViewById(R.id.ll_stickerbar);
            this.eraseLayout = findViewById(R.id.ll_serase);
            this.flipLayout = findViewById(R.id.ll_sflip);
            this.paintLayout = findViewById(R.id.ll_spaint);
            this.deleteLayout = findViewById(R.id.ll_sdelete);
            blackColor = getResources().getColor(R.color.black);
            whiteColor = getResources().getColor(R.color.white);
            primaryColor = getResources().getColor(R.color.colorPrimary);
            new ImageView(this);
            new TextView(this);
            categoryRecycler = findViewById(R.id.rv_macho_category);
            categoryRecycler.setLayoutManager(new LinearLayoutManager(GirlActivity.this, LinearLayoutManager.HORIZONTAL, false));
            setupCategories();
            subCategoryRecycler = findViewById(R.id.rv_macho_sub_category);
            subCategoryRecycler.setLayoutManager(new GridLayoutManager(GirlActivity.this, 2));
            subCategoryFrame = findViewById(R.id.fl_macho);
            findViewById(R.id.image_hide).setOnClickListener(v -> hideSubCategoryFrame(v));
            this.stickerFrame = findViewById(R.id.fl_stickers);
            helpImage = findViewById(R.id.image_help);
            helpImage.setOnClickListener(v -> hideHelp(v));
            findViewById(R.id.image_sticker_help).setOnClickListener(v -> showZoomHint(v));
            alphaLayout = findViewById(R.id.ll_sb_alpha);
            alphaSeekBar = findViewById(R.id.sb_alpha);
            // Only progress changes matter; the slider value becomes the alpha of the selected
            // sticker when there is one.
            this.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (GirlActivity.getSelectedSticker(GirlActivity.this) != null) {
                        GirlActivity.getSelectedSticker(GirlActivity.this).setBitmapAlpha(progress);
                    }
                }
            });

            findViewById(R.id.image_sb_back).setOnClickListener(v -> hideAlphaBar(v));
            deleteLayout.setOnClickListener(v -> deleteSelectedSticker(v));
            eraseLayout.setOnClickListener(v -> eraseSelectedSticker(v));
            flipLayout.setOnClickListener(v -> flipSelectedSticker(v));
            paintLayout.setOnClickListener(v -> paintSelectedSticker(v));
            findViewById(R.id.image_done).setOnClickListener(v -> saveImage(v));


            return;
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        Toast.makeText(this, "Something went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Cancels an unfinished save and detaches both adapters before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (bitmapTask != null && !bitmapTask.isCancelled()) {
            bitmapTask.cancel(true);
        }

        if (categoryRecycler != null) {
            categoryRecycler.setAdapter(null);
        }

        if (subCategoryRecycler != null) {
            subCategoryRecycler.setAdapter(null);
        }

        super.onDestroy();

    }

    /**
     * Needs currentKey set by showSubCategory first. Keys "0", "1", "2", "5" and "6" hold one
     * sticker each: if exactly one child has the key, its bitmap is replaced and it is selected.
     * Any other key, or a match count other than one, adds a new sticker. Every bitmap is halved
     * first, so an 800x600 style becomes 400x300.
     */
    public final void addSticker(Bitmap bitmap) {
        subCategoryFrame.setVisibility(View.GONE);
        boolean alreadyAdd = false;
        // matchIndex keeps the last child with the key; it is only used when matchCount is 1.
        int matchCount = 0, matchIndex = 0;
        for (int i = 0; i < stickerFrame.getChildCount(); i++) {
            NewStickerView view = (NewStickerView) stickerFrame.getChildAt(i);
            if (view.getKeyValue().equalsIgnoreCase(currentKey)) {
                matchCount++;
                matchIndex = i;
            }

        }

        // these keys hold a single sticker, which gets its bitmap replaced
        switch (currentKey) {
            case "0":
                if (matchCount == 1) {
                    alreadyAdd = true;
                } else {
                    alreadyAdd = false;
                }
                break;
            case "1":
                if (matchCount == 1) {
                    alreadyAdd = true;
                } else {
                    alreadyAdd = false;
                }
                break;
            case "2":
                if (matchCount == 1) {
                    alreadyAdd = true;
                } else {
                    alreadyAdd = false;
                }
                break;
            case "5":
                if (matchCount == 1) {
                    alreadyAdd = true;
                } else {
                    alreadyAdd = false;
                }
                break;
            case "6":
                if (matchCount == 1) {
                    alreadyAdd = true;
                } else {
                    alreadyAdd = false;
                }
                break;
            default:
                alreadyAdd = false;
        }
        if (alreadyAdd) {

            NewStickerView stickerView = (NewStickerView) stickerFrame.getChildAt(matchIndex);
            stickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false));

            for (int i = 0; i < stickerFrame.getChildCount(); i++) {
                NewStickerView child = (NewStickerView) stickerFrame.getChildAt(i);
                if (child.getBorderVisibility()) {
                    child.setBorderVisibility(false);
                }
            }
            stickerView.setBorderVisibility(true);
            selectedSticker = stickerView;
        } else {
            NewStickerView stickerView = new NewStickerView(this);
            stickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false));
            stickerView.setKeyValue(currentKey);
            // A touch on the new sticker makes it the selection through activateSticker; double
            // taps do nothing.
            stickerView.setListener(new NewStickerView.StickerListener() {
                @Override
                public void onStickerDoubleTapped(NewStickerView view) {

                }

                @Override
                public void onStickerTouched(NewStickerView view) {
                    selectSticker(GirlActivity.this, view);
                }
            });
            for (int i = 0; i < stickerFrame.getChildCount(); i++) {
                NewStickerView child = (NewStickerView) stickerFrame.getChildAt(i);
                if (child.getBorderVisibility()) {
                    child.setBorderVisibility(false);
                }
            }
            // Added last, so it is drawn above the other stickers and is the one removeSticker
            // would fall back to.
            stickerFrame.addView(stickerView);
            selectedSticker = stickerView;
            if (alphaLayout.getVisibility() == View.GONE) {
                alphaLayout.setVisibility(View.VISIBLE);
            }
            alphaSeekBar.setProgress(selectedSticker.getBitmapAlpha());
        }

    }

    /**
     * Resolves the theme's actionBarSize to pixels, for example 56dp at density 3 gives 168. It
     * returns 0 when the theme does not define the attribute.
     */
    public final int measureActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        public final int[] icons;
        public final String[] names;
        /**
         * Starts at NO_POSITION so no category is highlighted until the first tap.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;

        public CategoryAdapter(int[] icons, String[] names) {
            this.icons = icons;
            this.names = names;
        }

        /**
         * getAdapterPosition is negative while the item is not bound to a position, so such taps
         * are ignored. The category type is 1 when the second name is "Lips", which holds for this
         * activity's names. notifyDataSetChanged rebinds every row so the old highlight is
         * dropped.
         */
        private void onCategoryClick(CategoryViewHolder holder, View view) {
            if (holder.getAdapterPosition() >= 0) {
                int categoryPosition = 0;
                if (names[1].equalsIgnoreCase("Lips")) {
                    categoryPosition = 1;
                }
                selectCategory(GirlActivity.this, categoryPosition, holder.getAdapterPosition());
                selectedPosition = holder.getAdapterPosition();

                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position) {
            CategoryViewHolder.getImage(categoryViewHolder).setImageResource(icons[position]);
            CategoryViewHolder.getLabel(categoryViewHolder).setText(names[position]);

            CategoryViewHolder.getContainer(categoryViewHolder).setOnClickListener(v -> onCategoryClick(categoryViewHolder, v));

            if (selectedPosition == position) {
                CategoryViewHolder.getImage(categoryViewHolder).animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
                CategoryViewHolder.getLabel(categoryViewHolder).animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
            } else {
                CategoryViewHolder.getImage(categoryViewHolder).setScaleX(0.8f);
                CategoryViewHolder.getImage(categoryViewHolder).setScaleY(0.8f);
                CategoryViewHolder.getLabel(categoryViewHolder).setScaleX(0.8f);
                CategoryViewHolder.getLabel(categoryViewHolder).setScaleY(0.8f);
            }

            CategoryViewHolder.getImage(categoryViewHolder).setBackgroundResource(selectedPosition == position ? R.drawable.focused_bg : 0);
            CategoryViewHolder.getImage(categoryViewHolder).setColorFilter(selectedPosition == position ? getWhiteColor(GirlActivity.this) : getBlackColor(GirlActivity.this));
            CategoryViewHolder.getLabel(categoryViewHolder).setTextColor(selectedPosition == position ? getPrimaryColor(GirlActivity.this) : getBlackColor(GirlActivity.this));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_bg_category, parent, false));
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout container;
            public final ImageView image;
            public final TextView label;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_bg_category);
                image = itemView.findViewById(R.id.image_bg_category);
                label = itemView.findViewById(R.id.text_bg_category);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                // Each cell is one fifth of the screen width, 216 px on a 1080 px screen, so all
                // five categories fit without scrolling, and is as tall as the action bar.
                container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / names.length, measureActionBarHeight()));
            }

            public static ImageView getImage(CategoryViewHolder categoryViewHolder) {
                return categoryViewHolder.image;
            }

            public static TextView getLabel(CategoryViewHolder categoryViewHolder) {
                return categoryViewHolder.label;
            }

            public static LinearLayout getContainer(CategoryViewHolder categoryViewHolder) {
                return categoryViewHolder.container;
            }
        }
    }

    public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.IconViewHolder> {
        public final int[] icons;

        public SubCategoryAdapter(int[] icons) {
            this.icons = icons;
        }

        /**
         * Decodes the full style drawable, not the Picasso thumbnail, so the sticker keeps its
         * full resolution before addSticker halves it.
         */
        private void onIconClick(IconViewHolder holder, View view) {
            addStickerBitmap(GirlActivity.this, BitmapFactory.decodeResource(getResources(), icons[holder.getAdapterPosition()]));
        }

        @Override
        public void onBindViewHolder(IconViewHolder iconViewHolder, int position) {
            Picasso.with(GirlActivity.this).load(icons[position]).into(IconViewHolder.getImage(iconViewHolder));
            IconViewHolder.getImage(iconViewHolder).setOnClickListener(v -> onIconClick(iconViewHolder, v));
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView, sized in the holder's constructor.
            return new IconViewHolder(new ImageView(GirlActivity.this));
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image;

            public IconViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView;
                // Each cell is half the screen width and 120dp tall with 5dp margins, laid out by
                // a two-column grid.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(getScreenWidth(GirlActivity.this) / 2, (int) dpToPx(120));
                int margin = (int) dpToPx(5);
                params.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(params);
            }

            public static ImageView getImage(IconViewHolder iconViewHolder) {
                return iconViewHolder.image;
            }

            /**
             * Converts density-independent pixels to pixels with the display metrics, for example
             * 120dp at density 2 gives 240 px.
             */
            public final float dpToPx(int dip) {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
            }
        }
    }

}
