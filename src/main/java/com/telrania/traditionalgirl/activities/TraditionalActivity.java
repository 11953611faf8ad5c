/*
 * Lets the user dress a portrait bitmap, taken from the static baseBitmap, with a suit image and
 * with sticker images picked from fixed drawable sets, and can also fetch suits page by page from
 * network loaders. onCreate binds every view and listener. The bottom tabs switch between a local
 * suit strip and the style categories. Tapping a style category sets stickerTag and opens its
 * image grid, and a grid tap loads that image through Picasso into addSticker. Taps on the face or
 * on a sticker reach onTouch through StickerTouchListener and set selectedView, which the alpha
 * bar, flip, paint, erase and delete all act on. Next flattens saveFrame into a bitmap, saves it
 * with BitmapSaveTask, broadcasts the path and finishes.
 */
package com.telrania.traditionalgirl.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.R;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import loaders.CategorySuitLoader;
import loaders.PagedListLoader;
import models.Frame;
import models.NumberedCategory;
import tasks.BitmapSaveTask;
import touch.StickerTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements StickerTouchCallback so that the StickerTouchListener attached to the face and to
 * each sticker reports taps back through onTouch.
 */
public class TraditionalActivity extends Activity implements StickerTouchListener.StickerTouchCallback {

    /**
     * Static id of the online suit category that loadSuits passes to CategorySuitLoader. The
     * starting value is used until it is replaced by the first loaded category's id or by the id
     * of a tapped category.
     */
    public static int categoryId = 1526;
    /**
     * Static portrait bitmap shared across instances. onCreate, the NOTIFY receiver and the erase
     * result (request 4) all copy it into a view, so it must be assigned before any of these runs.
     */
    public static Bitmap baseBitmap;
    /**
     * Set true when the women button starts the pick flow and cleared again in onDestroy.
     */
    public static boolean pickingImage;
    /**
     * Tint for unselected icons and labels, resolved from resources in onCreate before any
     * highlight method runs.
     */
    public int blackColor;
    public RecyclerView suitCategoryRecycler;
    public SuitCategoryAdapter categoryAdapter;
    /**
     * Categories from the first PagedListLoader delivery. onCategoriesLoaded keeps them only while
     * categoryAdapter is still null, so the list is loaded once per activity.
     */
    public ArrayList<NumberedCategory> categories;
    /**
     * Copy of baseBitmap made in onCreate and on each NOTIFY broadcast. onTouch selects the face
     * only while this is non-null.
     */
    public Bitmap currentBitmap;
    /**
     * Row holding the alpha seek bar for selectedView. It is shown whenever something gets
     * selected.
     */
    public LinearLayout alphaBar;
    /**
     * Toolbar with erase, flip, paint and delete for the current selection.
     */
    public LinearLayout stickerBar;
    /**
     * Panel listing online suit categories and their suits. It covers the editor while it is open.
     */
    public FrameLayout suitsPanel;
    public LinearLayout flipButton;
    public LinearLayout paintButton;
    public LinearLayout deleteButton;

    public TraditionalActivity() {
        new ArrayList<>();
    }

    /**
     * Static setter for the shared portrait. If it is still null when onCreate runs,
     * setImageBitmap(null) leaves the face view empty.
     */
    public static void setBaseBitmap(Bitmap baseBitmap) {
        TraditionalActivity.baseBitmap = baseBitmap;
    }

    private void onStickerHelpClick(final View view) {
        Toast.makeText(this, "Use Two Finger To Zoom Sticker", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the alpha bar. The divider is hidden only when neither the style category strip nor
     * the local suit strip, which also sit beside it, is still visible.
     */
    private void onAlphaBackClick(final View view) {
        alphaBar.setVisibility(View.GONE);
        if (styleCategoryRecycler.getVisibility() == View.GONE && suitsLocalRecycler.getVisibility() == View.GONE) {
            this.lineDivider.setVisibility(View.GONE);
        }
    }

    private void onSuitsHideClick(final View view) {
        suitsPanel.setVisibility(View.GONE);
    }

    /**
     * hideSuitPanels runs first because it hides the divider and the local strip, which are then
     * shown again, so the traditional tab is left with only its own strip open.
     */
    private void onTraditionalClick(final View view) {
        findViewById(R.id.image_next).setVisibility(View.VISIBLE);
        this.hideSuitPanels();
        this.selectCategory(this.traditionalIcon, this.traditionalLabel);
        this.lineDivider.setVisibility(View.VISIBLE);
        this.suitsLocalRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the panels, highlights the styles tab, then shows the style category strip with a
     * fresh adapter in which no row is highlighted.
     */
    private void onStylesClick(final View view) {
        findViewById(R.id.image_next).setVisibility(View.VISIBLE);
        this.hideSuitPanels();
        this.selectCategory(this.stylesIcon, this.stylesLabel);
        this.showStylesPanel();
    }

    /**
     * Clears the selection outline from every sticker so it is not drawn into the saved image.
     * Every child of stickersLayer is an ImageView, which the cast relies on.
     */
    private void onNextClick(final View view) {
        hideSuitPanels();
        for (int child = 0; child < stickersLayer.getChildCount(); child++) {
            ((ImageView) stickersLayer.getChildAt(child)).setBackgroundResource(0);
        }

        // The drawing cache is copied with createBitmap before it is turned off again, so the save
        // task works on its own bitmap instead of the view's cache.
        saveFrame.setDrawingCacheEnabled(true);
        // The task is kept in saveTask so onDestroy can cancel it. When the file is written,
        // finishWithResult receives the saved path.
        saveTask = new BitmapSaveTask(this, this::finishWithResult);
        saveTask.execute(Bitmap.createBitmap(saveFrame.getDrawingCache()));
        saveFrame.setDrawingCacheEnabled(false);
    }

    /**
     * Sends the saved path under NOTIFY_DONE with IMAGE_PATH_EXTRA through the local broadcast
     * manager, then closes this screen. Only receivers in this process registered for that action
     * get it.
     */
    private void finishWithResult(String outputPath) {
        final Intent resultIntent = new Intent("android.intent.action.NOTIFY_DONE");
        resultIntent.putExtra(MainActivity.IMAGE_PATH_EXTRA, outputPath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        finish();
    }

    /**
     * Each call builds a new StyleCategoryAdapter over the fixed name and icon arrays, so the
     * highlighted row resets to none (selectedPosition -1) whenever the panel reopens.
     */
    public final void showStylesPanel() {
        this.lineDivider.setVisibility(View.VISIBLE);
        this.styleCategoryRecycler.setVisibility(View.VISIBLE);
        if (this.styleCategoryAdapter != null) {
            this.styleCategoryAdapter = null;
        }

        this.styleCategoryAdapter = new StyleCategoryAdapter(this.categoryNames, this.categoryIcons);
        this.styleCategoryRecycler.setAdapter(this.styleCategoryAdapter);
    }

    /**
     * The tapped position is used both as the row of styleImages and, as a string, as stickerTag.
     * For example position 1 (EarRing) shows the earring row and tags new stickers "1". The
     * position must stay within the 8 rows, which match categoryNames. The women button and Next
     * are hidden while the grid is open, and onStylesHideClick restores them.
     */
    public final void showSubCategories(final int position) {
        this.stickerTag = String.valueOf(position);
        this.stylesPanel.setVisibility(View.VISIBLE);
        this.womenButton.hide();
        if (this.subCategoryAdapter != null) {
            this.subCategoryAdapter = null;
        }

        findViewById(R.id.image_next).setVisibility(View.GONE);
        this.subCategoryAdapter = new SubCategoryAdapter(this.styleImages[position]);
        this.subCategoryRecycler.setAdapter(this.subCategoryAdapter);
    }

    public final void showInternetRequired() {
        Toast.makeText(this, "Please enable internet for more suits...", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void addSticker(Bitmap bitmap) {
        findViewById(R.id.image_next).setVisibility(View.VISIBLE);
        boolean addBitmapToSticker = false;
        int pos = 0;
        int size = 0;
        // Counts the stickers that carry the current tag, and pos ends at the last match. For
        // example, with tag "3" and one tikka at child index 2, size is 1 and pos is 2, so the
        // switch below picks replacement.
        for (int f = 0; f < this.stickersLayer.getChildCount(); f++) {
            if (((ImageView) this.stickersLayer.getChildAt(f)).getTag().equals(this.stickerTag)) {
                size++;
                pos = f;
            }
        }

        // Categories 0 and 2-6 hold a single sticker, which a new pick replaces
        switch (this.stickerTag) {
            case "0":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            case "2":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            case "3":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            case "4":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            case "5":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            case "6":
                if (!(size == 1)) {
                    break;
                }
                addBitmapToSticker = true;
                break;
            default:
                break;
        }
        if (addBitmapToSticker) {
            // Replacement path. The existing view keeps its tag, touch listener and layout size
            // from when it was first added, and only its image changes.
            final ImageView sticker = (ImageView) this.stickersLayer.getChildAt(pos);
            // Halves width and height with integer division and no filtering. A 301 by 200 bitmap
            // becomes 150 by 100, and a bitmap under 2 px on either side gives a zero size, which
            // createScaledBitmap rejects with an exception.
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            sticker.setImageBitmap(scaled);
            // Clears every outline before the chosen sticker gets its outline, so exactly one
            // sticker is marked as selected.
            for (int f = 0; f < this.stickersLayer.getChildCount(); f++) {
                ((ImageView) this.stickersLayer.getChildAt(f)).setBackgroundResource(0);
            }

            this.selectedView = sticker;
            this.selectedView.setBackgroundResource(R.drawable.background_item_my_emojis);
            if (this.alphaBar.getVisibility() == View.GONE) {
                this.alphaBar.setVisibility(View.VISIBLE);
            }

            if (this.lineDivider.getVisibility() == View.GONE) {
                this.lineDivider.setVisibility(View.VISIBLE);
            }

            // selectedView is assigned before setProgress, because a changed progress fires
            // onProgressChanged, which writes the alpha to selectedView. The bar then starts from
            // the sticker's own alpha.
            this.alphaSeekBar.setProgress(this.selectedView.getImageAlpha());
            if (this.stickerBar != null) {
                this.stickerBar.setVisibility(View.VISIBLE);
            }

            // Returning here keeps the replacement path from also adding a new view.
            return;
        }

        // The new sticker is tagged with the current category so later picks can count it, and its
        // touch listener routes taps to onTouch.
        final ImageView sticker = new ImageView(this);
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        sticker.setImageBitmap(scaled);
        sticker.setTag(this.stickerTag);
        sticker.setOnTouchListener(new StickerTouchListener(this));
        for (int f = 0; f < this.stickersLayer.getChildCount(); f++) {
            ((ImageView) this.stickersLayer.getChildAt(f)).setBackgroundResource(0);
        }

        // Layout size uses the same halved integers as the scaled bitmap, and the sticker starts
        // centred in stickersLayer.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        layoutParams.gravity = Gravity.CENTER;
        this.stickersLayer.addView(sticker, layoutParams);
        this.selectedView = sticker;
        this.selectedView.setBackgroundResource(R.drawable.background_item_my_emojis);
        if (this.alphaBar.getVisibility() == View.GONE) {
            this.alphaBar.setVisibility(View.VISIBLE);
        }

        if (this.lineDivider.getVisibility() == View.GONE) {
            this.lineDivider.setVisibility(View.VISIBLE);
        }

        this.alphaSeekBar.setProgress(this.selectedView.getImageAlpha());
        if (this.stickerBar != null) {
            this.stickerBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes the given view. If any stickers remain, the last child, which a FrameLayout draws on
     * top, becomes the selection with its outline and alpha value. If none remain, the selection
     * is cleared and the alpha bar and divider are hidden.
     */
    public final void removeStickerView(ImageView sticker) {
        this.stickersLayer.removeView(sticker);
        if (this.stickersLayer.getChildCount() > 0) {
            sticker = (ImageView) this.stickersLayer.getChildAt(this.stickersLayer.getChildCount() - 1);
            sticker.setBackgroundResource(R.drawable.background_item_my_emojis);
            if (this.alphaBar.getVisibility() == View.GONE) {
                this.alphaBar.setVisibility(View.VISIBLE);
            }

            if (this.lineDivider.getVisibility() == View.GONE) {
                this.lineDivider.setVisibility(View.VISIBLE);
            }

            this.selectedView = sticker;
            this.alphaSeekBar.setProgress(this.selectedView.getImageAlpha());
        } else {
            this.selectedView = null;
            if (this.alphaBar.getVisibility() == View.VISIBLE) {
                this.alphaBar.setVisibility(View.GONE);
            }

            if (this.lineDivider.getVisibility() == View.VISIBLE) {
                this.lineDivider.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The sticker bitmap is handed over through the static FreeCropActivity.resultBitmap rather
     * than the intent. The cast needs a BitmapDrawable, which setImageBitmap gives to both the
     * face and the stickers. On RESULT_OK for request 4, onActivityResult takes the result from
     * the static baseBitmap.
     */
    public final void openEraseCrop(final ImageView sticker) {
        final Intent intent = new Intent(this, EraseCropActivity.class);
        intent.putExtra("android.intent.extra.STICKER_MODE", true);
        FreeCropActivity.resultBitmap = ((BitmapDrawable) sticker.getDrawable()).getBitmap();
        this.startActivityForResult(intent, 4);
    }

    /**
     * The bitmap is first written to a file by BitmapSaveTask, because the paint screen receives a
     * path. openStickerPaint then launches it for result code 3.
     */
    public final void paintSticker(final ImageView sticker) {
        saveTask = new BitmapSaveTask(this, this::openStickerPaint);
        saveTask.execute(((BitmapDrawable) sticker.getDrawable()).getBitmap());
    }

    /**
     * Request code 3 is handled in onActivityResult by decoding the returned path into
     * selectedView.
     */
    private void openStickerPaint(String imagePath) {
        this.startActivityForResult(new Intent(this, StickerPaintActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath), 3);
    }

    /**
     * Starts a single-image picker in folder mode with no camera entry. Its result reaches
     * onActivityResult, where ImagePicker.shouldHandle recognises it.
     */
    public final void openImagePicker() {
        ImagePicker.create(this).folderMode(true).showCamera(false).theme(R.style.customToolbar).single().start();
    }

    /**
     * A null next asks for the first page of categoryId, and a page token asks for the following
     * page. Each page arrives in onSuitsLoaded.
     */
    public final void loadSuits(String next) {
        new CategorySuitLoader(categoryId, next, this::onSuitsLoaded);
    }

    /**
     * Uses request code 1, which onRequestPermissionsResult checks before opening the picker.
     */
    public final void requestStoragePermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Later deliveries are ignored once categoryAdapter exists. With a network, the first
     * category's id becomes categoryId, the accumulated suits are cleared and page one is
     * requested, matching the adapter's default highlight at position 0.
     */
    private void onCategoriesLoaded(final ArrayList<NumberedCategory> loadedCategories) {
        if (this.categoryAdapter == null) {
            this.categories = loadedCategories;
            this.categoryAdapter = new SuitCategoryAdapter(this.categories);
            this.suitCategoryRecycler.setAdapter(this.categoryAdapter);
            this.categoryAdapter.notifyDataSetChanged();
            if (!this.isNetworkConnected()) {
                this.showInternetRequired();
            } else {
                categoryId = this.categories.get(0).getId();
                this.suitItems.clear();
                this.loadSuits(null);
                this.hideSuitPanels();
                this.suitsPanel.setVisibility(View.VISIBLE);
                this.findViewById(R.id.image_next).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes a fixed id to PagedListLoader. The result is delivered to onCategoriesLoaded.
     */
    public final void loadCategories() {
        new PagedListLoader(this::onCategoriesLoaded, 1566);
    }

    /**
     * Rejects any path whose last three characters are "gif" in any case, so "photo.GIF" gives
     * false. Otherwise the file is decoded, and it counts as valid only if the decoder reports a
     * positive width and height. A path shorter than three characters makes substring throw, which
     * the caller in onActivityResult catches and reports as an unsupported image.
     */
    public final boolean isValidImage(String imagePath) {
        String extension = imagePath.substring(imagePath.length() - 3);
        if (extension.equalsIgnoreCase("gif")) {
            return false;
        }

        boolean validImage = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            validImage = true;
        }

        return validImage;
    }

    /**
     * True only when a ConnectivityManager exists and its active network is present and connected.
     * Otherwise, including a null manager, it returns false.
     */
    public final boolean isNetworkConnected() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

        return false;
    }

    /**
     * A null or empty page changes nothing, so loadingState stays at 1 and the scroll listener
     * requests no further pages. Otherwise frames keeps only this page, whose last item gives the
     * next-page token, while suitItems gathers every page of the category.
     */
    private void onSuitsLoaded(final List<Frame> frames) {
        if (frames != null && !frames.isEmpty()) {
            this.frames = frames;
            this.suitItems.addAll(frames);

            int count = this.frames.size() - this.itemOffset % 6;
            pageCount = (count / 6) + 1;
            Log.e("size", "size" + pageCount);
            Log.e("size", "size" + count);
            this.itemOffset += frames.size() + pageCount;

            // The adapter is created on the first page and attached only then, so the grid's span
            // lookup never runs before suitAdapter is set. Later pages pass the same list to
            // updateItems, which refreshes the whole grid.
            if(this.suitAdapter == null) {
                this.suitAdapter = new SuitAdapter(this.suitItems);
                this.suitsRecycler.setAdapter(this.suitAdapter);
            }

            this.suitAdapter.updateItems(this.suitItems);
            // Back to 0, which lets the scroll listener send the next request.
            this.loadingState = 0;
        }
    }

    /**
     * Matches DialogInterface.OnClickListener so it can serve as the exit dialog's positive
     * button.
     */
    private void exitActivity(final DialogInterface dialogInterface, final int k) {
        this.finish();
    }

    /**
     * Static so it can be passed as a method reference for the dialog's Cancel button.
     */
    public static void cancelDialog(final DialogInterface dialogInterface, final int k) {
        dialogInterface.cancel();
    }

    /**
     * Starts the flow permission check, then picker, then onActivityResult, then FreeCropActivity.
     */
    private void onWomenClick(final View view) {
        pickingImage = true;
        this.checkStoragePermission();
    }

    /**
     * Closes the sub-category grid and restores the women button and Next, which showSubCategories
     * hid.
     */
    private void onStylesHideClick(final View view) {
        this.stylesPanel.setVisibility(View.GONE);
        this.womenButton.show();
        findViewById(R.id.image_next).setVisibility(View.VISIBLE);
    }

    /**
     * Highlights delete, hides the toolbar, then removes the selection. removeStickerView then
     * selects the topmost remaining sticker, or clears the selection if none is left.
     */
    private void onDeleteClick(View view) {
        stickerBar.setVisibility(View.GONE);
        selectToolbarItem(deleteIcon, deleteText);
        removeStickerView(selectedView);
    }

    /**
     * Mirrors the selected bitmap across its vertical axis. createBitmap with a postScale(-1, 1)
     * matrix shifts the result back into positive coordinates, so the output keeps its width and
     * height. If the copy throws, the original bitmap is set back unchanged.
     */
    private void onFlipClick(View flip) {
        selectToolbarItem(flipIcon, flipText);
        Bitmap bitmap = ((BitmapDrawable) selectedView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        selectedView.setImageBitmap(bitmap);
    }

    private void onPaintClick(final View view) {
        selectToolbarItem(paintIcon, paintText);
        paintSticker(selectedView);
    }

    /**
     * Hides the help button for the rest of this activity's life. Nothing here shows it again.
     */
    private void onHelpClick(final View view) {
        this.helpButton.setVisibility(View.GONE);
    }

    /**
     * Shared reset run before any panel is shown. It hides the divider, both strips, the alpha bar
     * and both panels and shows the women button, so each caller re-shows only what it needs.
     */
    public final void hideSuitPanels() {
        this.lineDivider.setVisibility(View.GONE);
        this.styleCategoryRecycler.setVisibility(View.GONE);
        this.suitsLocalRecycler.setVisibility(View.GONE);
        this.alphaBar.setVisibility(View.GONE);
        this.stylesPanel.setVisibility(View.GONE);
        this.womenButton.show();
        this.suitsPanel.setVisibility(View.GONE);
    }

    /**
     * Returns the previously highlighted icon and label to the unselected look (no background, 0.8
     * scale, black tint). It then gives the new pair the focused background, white icon tint and
     * primary text colour, and animates it to 0.9 over 250 ms. onCreate seeds selectedIcon and
     * selectedLabel with placeholder views, so the first call has something to reset.
     */
    public final void selectCategory(ImageView imageView, TextView textView) {
        this.selectedIcon.setBackgroundResource(0);

        this.selectedIcon.setScaleX(0.8F);
        this.selectedIcon.setScaleY(0.8F);
        this.selectedLabel.setScaleX(0.8F);
        this.selectedLabel.setScaleY(0.8F);
        this.selectedIcon.setColorFilter(this.blackColor);
        this.selectedLabel.setTextColor(this.blackColor);

        imageView.setBackgroundResource(R.drawable.focused_bg);

        imageView.setColorFilter(this.whiteColor);
        textView.setTextColor(this.primaryColor);
        imageView.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
        textView.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
        this.selectedIcon = imageView;
        this.selectedLabel = textView;
    }

    /**
     * Same steps as selectCategory, and it shares selectedIcon and selectedLabel with it.
     * Highlighting a toolbar item therefore un-highlights the bottom tab and the reverse, leaving
     * one highlighted item across both rows.
     */
    public final void selectToolbarItem(ImageView imageView, TextView textView) {
        this.selectedIcon.setBackgroundResource(0);

        this.selectedIcon.setScaleX(0.8F);
        this.selectedIcon.setScaleY(0.8F);
        this.selectedLabel.setScaleX(0.8F);
        this.selectedLabel.setScaleY(0.8F);
        this.selectedIcon.setColorFilter(this.blackColor);
        this.selectedLabel.setTextColor(this.blackColor);

        imageView.setBackgroundResource(R.drawable.focused_bg);

        imageView.setColorFilter(this.whiteColor);
        textView.setTextColor(this.primaryColor);
        imageView.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
        textView.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
        this.selectedIcon = imageView;
        this.selectedLabel = textView;
    }

    /**
     * With read storage granted the picker opens at once. Otherwise the permission is requested,
     * and onRequestPermissionsResult opens the picker if it is granted.
     */
    public final void checkStoragePermission() {
        if (!this.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            this.requestStoragePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else {
            this.openImagePicker();
        }
    }

    /**
     * On a density-2 screen this returns 140 px.
     */
    public final float seventyDpInPixels() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0F, this.getResources().getDisplayMetrics());
    }

    /**
     * Resolves the theme's actionBarSize to pixels for the current display. It returns 0 if the
     * theme does not define it, which would give style category cells zero size.
     */
    public final int getActionBarHeight() {
        final TypedValue typedValue = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }

        return 0;
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                // getFirstImageOrNull can return null. The getPath call that follows then throws,
                // and the catch shows the same unsupported-image toast as an invalid file.
                final Image image = ImagePicker.getFirstImageOrNull(data);
                if (this.isValidImage(image.getPath())) {
                    // A valid image opens FreeCropActivity with its path, started without a
                    // request code, so no result comes back here from it.
                    this.startActivity(new Intent(this, FreeCropActivity.class).putExtra(MainActivity.IMAGE_PATH_EXTRA, image.getPath()));
                } else {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
            }
        }

        // Without a data intent, results for codes 3 and 4 are skipped even on RESULT_OK.
        if (data != null) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                String resultPath = data.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
                if (this.selectedView != null && resultPath != null) {
                    // decodeFile returns null for a file it cannot read, and passing null clears
                    // the selected view's image.
                    final Bitmap result = BitmapFactory.decodeFile(resultPath);
                    this.selectedView.setImageBitmap(result);
                }
            }

            if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                // Erase results go to the current selection, or to the face when nothing is
                // selected, and take the bitmap from the static baseBitmap.
                ImageView sticker = this.selectedView;
                if (sticker == null) {
                    sticker = this.womenFace;
                }

                sticker.setImageBitmap(baseBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.suitsPanel.getVisibility() == View.VISIBLE) {
            this.suitsPanel.setVisibility(View.GONE);
            this.womenButton.show();
        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Exit!");
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Exit", this::exitActivity).setNegativeButton("Cancel", TraditionalActivity::cancelDialog);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_traditional);

        try {
            // Scale between the 850 px suit height and 70 dp in pixels. At density 2 that is 850 /
            // 140 ≈ 6.07, so suit bar thumbnails become 612 / 6.07 ≈ 100 by 850 / 6.07 = 140 px,
            // which is 70 dp tall with the suit's 612:850 shape.
            this.pixelScale = 850.0F / this.seventyDpInPixels();

            // Registered here and unregistered in onDestroy. The receiver reloads the face from
            // baseBitmap on each NOTIFY broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.bitmapReceiver, new IntentFilter("android.intent.action.NOTIFY"));

            this.blackColor = this.getResources().getColor(R.color.black);
            this.whiteColor = this.getResources().getColor(R.color.white);
            this.primaryColor = this.getResources().getColor(R.color.colorPrimary);
            // Placeholder views so the first highlight call has a previous item to reset, instead
            // of a null field.
            this.selectedIcon = new ImageView(this);
            this.selectedLabel = new TextView(this);

            this.stickerBar = this.findViewById(R.id.ll_stickerbar);
            this.eraseButton = this.findViewById(R.id.ll_serase);
            this.flipButton = this.findViewById(R.id.ll_sflip);
            this.paintButton = this.findViewById(R.id.ll_spaint);
            this.deleteButton = this.findViewById(R.id.ll_sdelete);
            this.eraseIcon = this.findViewById(R.id.image_serase);
            this.flipIcon = this.findViewById(R.id.image_sflip);
            this.paintIcon = this.findViewById(R.id.image_spaint);
            this.deleteIcon = this.findViewById(R.id.image_sdelete);
            this.eraseText = this.findViewById(R.id.text_serase);
            this.flipText = this.findViewById(R.id.text_sflip);
            this.paintText = this.findViewById(R.id.text_spaint);
            this.deleteText = this.findViewById(R.id.text_sdelete);

            // The toolbar starts with every item shown unselected.
            this.eraseIcon.setColorFilter(this.blackColor);
            this.flipIcon.setColorFilter(this.blackColor);
            this.paintIcon.setColorFilter(this.blackColor);
            this.deleteIcon.setColorFilter(this.blackColor);
            this.eraseText.setTextColor(this.blackColor);
            this.flipText.setTextColor(this.blackColor);
            this.paintText.setTextColor(this.blackColor);
            this.deleteText.setTextColor(this.blackColor);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;

            this.traditionalIcon = this.findViewById(R.id.image_traditional);
            this.stylesIcon = this.findViewById(R.id.image_styles);
            this.traditionalLabel = this.findViewById(R.id.text_traditional);
            this.stylesLabel = this.findViewById(R.id.text_styles);
            (this.womenButton = this.findViewById(R.id.image_women)).setOnClickListener(this::onWomenClick);
            this.womenFace = this.findViewById(R.id.image_women_face);
            (this.styleCategoryRecycler = this.findViewById(R.id.rv_styles_category)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            (this.subCategoryRecycler = this.findViewById(R.id.rv_styles_sub_category)).setLayoutManager(new GridLayoutManager(this, 2));
            (this.suitsLocalRecycler = this.findViewById(R.id.rv_suits_local)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The local strip shows the "more" entry followed by the bundled suits.
            this.suitsLocalRecycler.setAdapter(new SuitBarAdapter());
            this.suitsImage = this.findViewById(R.id.image_suits);
            this.stylesPanel = this.findViewById(R.id.fl_styles);
            this.findViewById(R.id.image_styles_hide).setOnClickListener(this::onStylesHideClick);
            this.lineDivider = this.findViewById(R.id.text_line);
            this.stickersLayer = this.findViewById(R.id.fl_stickers);
            (this.helpButton = this.findViewById(R.id.image_help)).setOnClickListener(this::onHelpClick);
            this.findViewById(R.id.image_sticker_help).setOnClickListener(this::onStickerHelpClick);
            (this.alphaBar = this.findViewById(R.id.ll_sb_alpha)).setVisibility(View.VISIBLE);
            (this.alphaSeekBar = this.findViewById(R.id.sb_alpha)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    if (TraditionalActivity.this.selectedView != null) {
                        TraditionalActivity.this.selectedView.setImageAlpha(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) { }
            });

            this.findViewById(R.id.image_sb_back).setOnClickListener(this::onAlphaBackClick);
            // The face starts showing the shared portrait and is the first selection. The "Main"
            // tag is how onTouch tells it apart from stickers.
            this.currentBitmap = baseBitmap;
            this.womenFace.setImageBitmap(this.currentBitmap);
            this.selectedView = this.womenFace;
            this.womenFace.setTag("Main");
            this.womenFace.setOnTouchListener(new StickerTouchListener(this));
            // Delete and paint start hidden while the face is selected. onTouch shows them when a
            // sticker is tapped and hides them again for the face.
            this.deleteButton.setVisibility(View.GONE);
            this.paintButton.setVisibility(View.GONE);
            stickerBar.setVisibility(View.VISIBLE);
            this.saveFrame = this.findViewById(R.id.fl_save);
            // The save frame fills the screen width and keeps a 612:850 ratio, so a 1080 px wide
            // screen gives 1080 / 612 × 850 = 1500 px of height.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 612.0F * 850.0F));
            layoutParams.gravity = Gravity.CENTER;
            this.saveFrame.setLayoutParams(layoutParams);
            this.suitsImage.setImageResource(R.drawable.image_suit_01);
            this.suitsRecycler = this.findViewById(R.id.rv_suits);
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // Items of view type 1 span both columns of the two-column suit grid, and all other
            // items take one cell.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (suitAdapter.getItemViewType(position) == 1) {
                        return 2;
                    }
                    return 1;
                }
            });

            // Single-column list of online suit category names.
            this.suitCategoryRecycler = this.findViewById(R.id.rv_suits_categ);
            this.suitCategoryRecycler.setLayoutManager(new GridLayoutManager(this, 1));
            this.suitsRecycler.setLayoutManager(layoutManager);
            this.suitsPanel = this.findViewById(R.id.fl_suits);
            this.findViewById(R.id.image_suits_hide).setOnClickListener(this::onSuitsHideClick);
            this.suitsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load the next page once the end of the list is reached
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleCount = layoutManager.findLastVisibleItemPosition() + 1;
                    // lastScrollPosition only grows within a category, so each end-of-list
                    // position triggers at most one request, even if onScrolled fires many times.
                    if (itemCount == lastVisibleCount && itemCount > lastScrollPosition) {
                        lastScrollPosition = itemCount;
                        // loadingState works as an in-flight flag: it becomes 1 before a request
                        // and goes back to 0 only when onSuitsLoaded accepts a page, so
                        // overlapping requests are never sent.
                        if (loadingState == 0) {
                            loadingState = 1;
                            String next = null;
                            if (frames != null && !frames.isEmpty()) {
                                // A last frame with no next-page token ends paging. Returning here
                                // leaves loadingState at 1, so no more requests go out until a
                                // category change loads a page and onSuitsLoaded resets it.
                                if (frames.get(frames.size() - 1).getNextPage() == null) return;
                                next = frames.get(frames.size() - 1).getNextPage();
                            }

                            loadSuits(next);
                        }
                    }
                }
            });
            this.findViewById(R.id.ll_traditional).setOnClickListener(this::onTraditionalClick);
            this.findViewById(R.id.ll_styles).setOnClickListener(this::onStylesClick);
            this.findViewById(R.id.image_next).setOnClickListener(this::onNextClick);
            this.deleteButton.setOnClickListener(this::onDeleteClick);
            // Erase applies to whatever is selected, including the face. The toast appears only
            // when nothing is selected.
            this.eraseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectToolbarItem(eraseIcon, eraseText);
                    if (selectedView != null) {
                        openEraseCrop(selectedView);
                    } else {
                        Toast.makeText(TraditionalActivity.this, "Please add stickers", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            this.flipButton.setOnClickListener(this::onFlipClick);
            this.paintButton.setOnClickListener(this::onPaintClick);
            // Tapping this view closes the online suits panel.
            this.findViewById(R.id.hide_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suitsPanel.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bitmapReceiver);
        pickingImage = false;
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }

        if (this.suitsLocalRecycler != null) {
            this.suitsLocalRecycler.setAdapter(null);
        }

        if (this.styleCategoryRecycler != null) {
            this.styleCategoryRecycler.setAdapter(null);
        }

        if (this.subCategoryRecycler != null) {
            this.subCategoryRecycler.setAdapter(null);
        }

        if (this.suitsRecycler != null) {
            this.suitsRecycler.setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.openImagePicker();
        }
    }

    @Override
    public void onTouch(View view) {
        if (((ImageView) view).getTag().equals("Main")) {
            if (this.stickerBar != null) {
                this.stickerBar.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.ll_spaint).setVisibility(View.GONE);
            findViewById(R.id.ll_sdelete).setVisibility(View.GONE);
            if (this.selectedView != null) {
                this.selectedView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (this.currentBitmap != null) {
                this.selectedView = this.womenFace;
                this.alphaBar.setVisibility(View.VISIBLE);
                this.suitsLocalRecycler.setVisibility(View.GONE);
                this.lineDivider.setVisibility(View.VISIBLE);
                // The selection is set before setProgress for the same reason as in addSticker: a
                // progress change writes the alpha to selectedView.
                this.alphaSeekBar.setProgress(this.womenFace.getImageAlpha());
            }

            for (int k = 0; k < this.stickersLayer.getChildCount(); k++) {
                ((ImageView) this.stickersLayer.getChildAt(k)).setBackgroundResource(0);
            }
        } else {
            if (this.stickerBar != null) {
                this.stickerBar.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.ll_spaint).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sdelete).setVisibility(View.VISIBLE);
            for (int k = 0; k < this.stickersLayer.getChildCount(); k++) {
                ((ImageView) this.stickersLayer.getChildAt(k)).setBackgroundResource(0);
            }

            this.selectedView = (ImageView) view;
            this.selectedView.setBackgroundResource(R.drawable.background_item_my_emojis);
            if (this.alphaBar.getVisibility() == View.GONE) {
                this.alphaBar.setVisibility(View.VISIBLE);
            }

            if (this.lineDivider.getVisibility() == View.GONE) {
                this.lineDivider.setVisibility(View.VISIBLE);
            }

            // The local suit strip is hidden so the alpha bar can take its place beside the
            // divider.
            this.alphaSeekBar.setProgress(this.selectedView.getImageAlpha());
            this.suitsLocalRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * On each NOTIFY broadcast it ignores the intent's extras and reloads the face from the static
     * baseBitmap. It then drops all sticker outlines and makes the face the selection.
     */
    public BroadcastReceiver bitmapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                currentBitmap = baseBitmap;
                womenFace.setImageBitmap(currentBitmap);
                for (int k = 0; k < stickersLayer.getChildCount(); k++) {
                    ((ImageView) stickersLayer.getChildAt(k)).setBackgroundResource(0);
                }

                selectedView = womenFace;
            }
        }
    };

    /**
     * Every suit page loaded for the current category, cleared when a category is chosen. It is
     * typed Object because the adapter's view type test looks for UnifiedNativeAd entries.
     */
    public final List<Object> suitItems = new ArrayList<>();
    /**
     * Parallel to categoryIcons and to the rows of styleImages. An index here is the stickerTag
     * value, so all three must keep the same order and length.
     */
    public final String[] categoryNames = {"Jewellery", "EarRing", "NoseRing", "Tikka", "Crown", "Bindi", "SunGlass", "Tattoo"};
    public final int[] categoryIcons = {R.drawable.ic_women_jewellery, R.drawable.btn_earring, R.drawable.btn_nose_ring, R.drawable.btn_tikka, R.drawable.ic_women_crown, R.drawable.btn_bindi, R.drawable.ic_women_sun_glass, R.drawable.ic_tattoo};

    public SuitAdapter suitAdapter;
    /**
     * 0 while idle and 1 while a suit page request is in flight.
     */
    public int loadingState;
    /**
     * The item count at which the scroll listener last asked for a page.
     */
    public int lastScrollPosition;
    public int pageCount = 1;
    public int itemOffset;
    public BitmapSaveTask saveTask;
    /**
     * Only the most recently loaded page. Its last item supplies the next-page token.
     */
    public List<Frame> frames;
    public ImageView suitsImage;
    public ImageView womenFace;
    /**
     * The view that the alpha bar, flip, paint, erase and delete act on: the face, a sticker, or
     * null after the last sticker is deleted.
     */
    public ImageView selectedView;
    public LinearLayout eraseButton;
    /**
     * One row of drawable ids per style category, in categoryNames order. The row is chosen by the
     * tapped category's position.
     */
    public final int[][] styleImages = {{R.drawable.image_styles_women_jewellery_01, R.drawable.image_styles_women_jewellery_02, R.drawable.image_styles_women_jewellery_03, R.drawable.image_styles_women_jewellery_04, R.drawable.image_styles_women_jewellery_05, R.drawable.image_styles_women_jewellery_06, R.drawable.image_styles_women_jewellery_07, R.drawable.image_styles_women_jewellery_08, R.drawable.image_styles_women_jewellery_09, R.drawable.image_styles_women_jewellery_010, R.drawable.image_styles_women_jewellery_011, R.drawable.image_styles_women_jewellery_012, R.drawable.image_styles_women_jewellery_013, R.drawable.image_styles_women_jewellery_014}, {R.drawable.image_earring_01, R.drawable.image_earring_02, R.drawable.image_earring_03, R.drawable.image_earring_04, R.drawable.image_earring_05, R.drawable.image_earring_06, R.drawable.image_earring_07, R.drawable.image_earring_08, R.drawable.image_earring_09, R.drawable.image_earring_10, R.drawable.image_earring_11, R.drawable.image_earring_12, R.drawable.image_earring_13, R.drawable.image_earring_14, R.drawable.image_earring_15, R.drawable.image_earring_16, R.drawable.image_earring_17, R.drawable.image_earring_18, R.drawable.image_earring_19, R.drawable.image_earring_20, R.drawable.image_earring_21, R.drawable.image_earring_22, R.drawable.image_earring_23, R.drawable.image_earring_24, R.drawable.image_earring_25, R.drawable.image_earring_26}, {R.drawable.image_nose_ring_01, R.drawable.image_nose_ring_02, R.drawable.image_nose_ring_03, R.drawable.image_nose_ring_04, R.drawable.image_nose_ring_05, R.drawable.image_nose_ring_06, R.drawable.image_nose_ring_07, R.drawable.image_nose_ring_08, R.drawable.image_nose_ring_09, R.drawable.image_nose_ring_10, R.drawable.image_nose_ring_11, R.drawable.image_nose_ring_12, R.drawable.image_nose_ring_13, R.drawable.image_nose_ring_14, R.drawable.image_nose_ring_15, R.drawable.image_nose_ring_16, R.drawable.image_nose_ring_17, R.drawable.image_nose_ring_18}, {R.drawable.image_tikka_01, R.drawable.image_tikka_02, R.drawable.image_tikka_03, R.drawable.image_tikka_04, R.drawable.image_tikka_05, R.drawable.image_tikka_06, R.drawable.image_tikka_07, R.drawable.image_tikka_08, R.drawable.image_tikka_09, R.drawable.image_tikka_10, R.drawable.image_tikka_11, R.drawable.image_tikka_12, R.drawable.image_tikka_13, R.drawable.image_tikka_14, R.drawable.image_tikka_15, R.drawable.image_tikka_16}, {R.drawable.image_styles_women_crown_01, R.drawable.image_styles_women_crown_02, R.drawable.image_styles_women_crown_03, R.drawable.image_styles_women_crown_04, R.drawable.image_styles_women_crown_05, R.drawable.image_styles_women_crown_06, R.drawable.image_styles_women_crown_07, R.drawable.image_styles_women_crown_08, R.drawable.image_styles_women_crown_09, R.drawable.image_styles_women_crown_010}, {R.drawable.image_bindi_01, R.drawable.image_bindi_02, R.drawable.image_bindi_03, R.drawable.image_bindi_04, R.drawable.image_bindi_05, R.drawable.image_bindi_06, R.drawable.image_bindi_07, R.drawable.image_bindi_08, R.drawable.image_bindi_09, R.drawable.image_bindi_10, R.drawable.image_bindi_11, R.drawable.image_bindi_12, R.drawable.image_bindi_13, R.drawable.image_bindi_14, R.drawable.image_bindi_15, R.drawable.image_bindi_16, R.drawable.image_bindi_17, R.drawable.image_bindi_18, R.drawable.image_bindi_19, R.drawable.image_bindi_20, R.drawable.image_bindi_21, R.drawable.image_bindi_22, R.drawable.image_bindi_23, R.drawable.image_bindi_24, R.drawable.image_bindi_25, R.drawable.image_bindi_26, R.drawable.image_bindi_27, R.drawable.image_bindi_28, R.drawable.image_bindi_29}, {R.drawable.image_styles_women_sun_glass_01, R.drawable.image_styles_women_sun_glass_02, R.drawable.image_styles_women_sun_glass_03, R.drawable.image_styles_women_sun_glass_04, R.drawable.image_styles_women_sun_glass_05, R.drawable.image_styles_women_sun_glass_06, R.drawable.image_styles_women_sun_glass_07, R.drawable.image_styles_women_sun_glass_08, R.drawable.image_styles_women_sun_glass_09, R.drawable.image_styles_women_sun_glass_010, R.drawable.image_styles_women_sun_glass_011, R.drawable.image_styles_women_sun_glass_012, R.drawable.image_styles_women_sun_glass_013, R.drawable.image_styles_women_sun_glass_014, R.drawable.image_styles_women_sun_glass_015, R.drawable.image_styles_women_sun_glass_016, R.drawable.image_styles_women_sun_glass_017, R.drawable.image_styles_women_sun_glass_018}, {R.drawable.image_styles_tattoo_01, R.drawable.image_styles_tattoo_02, R.drawable.image_styles_tattoo_03, R.drawable.image_styles_tattoo_04, R.drawable.image_styles_tattoo_05, R.drawable.image_styles_tattoo_06, R.drawable.image_styles_tattoo_07, R.drawable.image_styles_tattoo_08, R.drawable.image_styles_tattoo_09, R.drawable.image_styles_tattoo_010, R.drawable.image_styles_tattoo_011, R.drawable.image_styles_tattoo_012, R.drawable.image_styles_tattoo_013, R.drawable.image_styles_tattoo_014, R.drawable.image_styles_tattoo_015, R.drawable.image_styles_tattoo_016, R.drawable.image_styles_tattoo_017, R.drawable.image_styles_tattoo_018, R.drawable.image_styles_tattoo_019}};
    public FloatingActionButton womenButton;
    public float pixelScale;
    public RecyclerView styleCategoryRecycler;
    public StyleCategoryAdapter styleCategoryAdapter;
    public RecyclerView subCategoryRecycler;
    public SubCategoryAdapter subCategoryAdapter;
    /**
     * The highlighted icon and label shared by the tab bar and the toolbar, which is why a single
     * item is highlighted across both.
     */
    public ImageView selectedIcon;
    public TextView selectedLabel;
    public ImageView traditionalIcon;
    public ImageView stylesIcon;
    public TextView traditionalLabel;
    public TextView stylesLabel;
    public RecyclerView suitsLocalRecycler;
    public TextView lineDivider;
    public int primaryColor;
    public int whiteColor;
    public ImageView helpButton;
    public SeekBar alphaSeekBar;
    public TextView eraseText;
    public TextView flipText;
    public TextView paintText;
    public TextView deleteText;
    public ImageView eraseIcon;
    public ImageView flipIcon;
    public ImageView paintIcon;
    public ImageView deleteIcon;
    public FrameLayout stylesPanel;
    /**
     * Parent of all stickers. Every child is an ImageView tagged with its category string, and the
     * loops in this class cast each child without checking.
     */
    public FrameLayout stickersLayer;
    /**
     * The view whose drawing cache becomes the saved image when Next is pressed.
     */
    public FrameLayout saveFrame;
    /**
     * Category index as a string, set by showSubCategories and stamped on each sticker that
     * addSticker creates.
     */
    public String stickerTag;
    public RecyclerView suitsRecycler;

    /**
     * Shows online suit thumbnails in a two-column grid. Tapping one loads the full image into the
     * suit view and closes the panel.
     */
    public class SuitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> items;
        // Picasso holds a Target only weakly; this keeps the tapped suit's until it loads.
        public Target suitTarget;

        public SuitAdapter(final List<Object> items) {
            this.items = items;
        }

        /**
         * Swaps in the list and refreshes every row. onSuitsLoaded passes the same suitItems list
         * each time.
         */
        public void updateItems(List<Object> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Type 1 marks a UnifiedNativeAd entry, which the grid's span lookup gives both columns.
         */
        @Override
        public int getItemViewType(int position) {
            if (this.items.get(position) instanceof UnifiedNativeAd) {
                return 1;
            }

            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new SuitHolder(TraditionalActivity.this.getLayoutInflater().inflate(R.layout.item_rv_suits, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SuitHolder viewHolder = (SuitHolder) holder;
            // Picasso attaches each request to the cell's ImageView, so a recycled cell shows the
            // newly bound suit rather than the earlier one.
            Picasso.with(TraditionalActivity.this).load(((Frame) this.items.get(position)).getImageUrl()).into(viewHolder.image);
            // The click reads the holder's adapter position at tap time, not the position it was
            // bound with, so it follows later list changes.
            viewHolder.image.setOnClickListener(view -> {
                this.onItemClick(viewHolder, view);
            });
        }

        private void onItemClick(SuitHolder viewHolder, View view) {
            // Loads the tapped suit into a Target held by suitTarget. A failed load does nothing,
            // so the panel stays open and Next stays hidden.
            Picasso.with(TraditionalActivity.this).load(((Frame) items.get(viewHolder.getAdapterPosition())).getImageUrl()).into(suitTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    suitsImage.setImageBitmap(bitmap);
                    suitsPanel.setVisibility(View.GONE);
                    findViewById(R.id.image_next).setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) { }
            });
        }

        public class SuitHolder extends RecyclerView.ViewHolder {
            public final ImageView image;

            public SuitHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.image_suits);
            }
        }
    }

    /**
     * Adapter for the local suit strip. Position 0 is the "more" entry that opens online suits,
     * and positions 1 to 10 are bundled suit drawables.
     */
    public class SuitBarAdapter extends RecyclerView.Adapter<SuitBarHolder> {
        public final int[] suitIcons;

        public SuitBarAdapter() {
            this.suitIcons = new int[]{R.drawable.image_more, R.drawable.image_suit_01, R.drawable.image_suit_02, R.drawable.image_suit_03, R.drawable.image_suit_04, R.drawable.image_suit_05, R.drawable.image_suit_06, R.drawable.image_suit_07, R.drawable.image_suit_08, R.drawable.image_suit_09, R.drawable.image_suit_10};
        }

        @Override
        public SuitBarHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new SuitBarHolder(new ImageView(TraditionalActivity.this));
        }

        @Override
        public void onBindViewHolder(final SuitBarHolder holder, final int position) {
            // Each thumbnail is resized to the pixelScale-based size that SuitBarHolder also gives
            // the cell.
            Picasso.with(TraditionalActivity.this).load(this.suitIcons[position]).resize((int) (612.0f / pixelScale), (int) (850.0f / pixelScale)).into(holder.image);
            holder.image.setOnClickListener(view -> {
                this.onItemClick(holder, view);
            });
        }

        private void onItemClick(SuitBarHolder holder, View view) {
            // A bundled suit goes straight into the suit view, so tapping position 3 shows
            // image_suit_03. Position 0 opens the online panel and loads categories when a network
            // is available, and otherwise shows the internet toast.
            if (holder.getAdapterPosition() > 0) {
                suitsImage.setImageResource(this.suitIcons[holder.getAdapterPosition()]);
            } else if (isNetworkConnected()) {
                hideSuitPanels();
                suitsPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.image_next).setVisibility(View.GONE);
                loadCategories();
            } else {
                showInternetRequired();
            }
        }

        @Override
        public int getItemCount() {
            return this.suitIcons.length;
        }

    }

    /**
     * Wraps a bare ImageView sized from pixelScale, so each cell matches the resized thumbnail.
     */
    public class SuitBarHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public SuitBarHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView;
            this.image.setLayoutParams(new ViewGroup.LayoutParams((int) (612.0f / pixelScale), (int) (850.0f / pixelScale)));
            this.image.setPadding(5, 5, 5, 5);
        }
    }

    /**
     * Adapter for the row of style categories. selectedPosition -1 means no row is highlighted.
     */
    public class StyleCategoryAdapter extends RecyclerView.Adapter<StyleCategoryAdapter.StyleCategoryHolder> {
        public final String[] names;
        public final int[] icons;
        public int selectedPosition;

        public StyleCategoryAdapter(final String[] names, final int[] icons) {
            this.selectedPosition = -1;
            this.names = names;
            this.icons = icons;
        }

        @Override
        public int getItemCount() {
            return this.names.length;
        }

        @Override
        public StyleCategoryHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new StyleCategoryHolder(TraditionalActivity.this.getLayoutInflater().inflate(R.layout.item_rv_bg_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final StyleCategoryHolder holder, final int position) {
            Picasso.with(TraditionalActivity.this).load(this.icons[position]).into(holder.icon);
            holder.label.setText(this.names[position]);
            holder.container.setOnClickListener(view -> {
                this.onItemClick(holder, view);
            });

            // The selected row animates to 0.9 and the others snap to 0.8. Every
            // notifyDataSetChanged rebinds all rows, so the animation runs again on each tap.
            if (this.selectedPosition == position) {
                holder.icon.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
                holder.label.animate().scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
            } else {
                holder.icon.setScaleX(0.8F);
                holder.icon.setScaleY(0.8F);
                holder.label.setScaleX(0.8F);
                holder.label.setScaleY(0.8F);
            }

            // Background, icon tint and label colour follow the same selected and unselected look
            // that selectCategory uses.
            holder.icon.setBackgroundResource(this.selectedPosition == position ? R.drawable.focused_bg : 0);
            holder.icon.setColorFilter(this.selectedPosition == position ? whiteColor : blackColor);
            holder.label.setTextColor(this.selectedPosition == position ? primaryColor : blackColor);
        }

        /**
         * Opens the grid for the tapped category, then records it and rebinds every row so only
         * that row looks selected.
         */
        private void onItemClick(StyleCategoryHolder holder, View view) {
            showSubCategories(holder.getAdapterPosition());
            selectedPosition = holder.getAdapterPosition();
            this.notifyDataSetChanged();
        }

        public class StyleCategoryHolder extends RecyclerView.ViewHolder {
            public final LinearLayout container;
            public final ImageView icon;
            public final TextView label;

            public StyleCategoryHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(R.id.ll_bg_category);
                this.icon = itemView.findViewById(R.id.image_bg_category);
                this.label = itemView.findViewById(R.id.text_bg_category);
                this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                // Makes each cell a square whose side is the action bar height.
                this.container.setLayoutParams(new ViewGroup.LayoutParams(TraditionalActivity.this.getActionBarHeight(), TraditionalActivity.this.getActionBarHeight()));
            }
        }
    }

    /**
     * Adapter for the image grid of one style category, fed one row of styleImages.
     */
    public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder> {
        public final int[] images;
        // Picasso holds a Target only weakly; this keeps the tapped style's until it loads.
        public Target styleTarget;

        public SubCategoryAdapter(final int[] images) {
            this.images = images;
        }

        @Override
        public int getItemCount() {
            return this.images.length;
        }

        @Override
        public SubCategoryHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new SubCategoryHolder(TraditionalActivity.this.getLayoutInflater().inflate(R.layout.item_rv_bg_sub_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final SubCategoryHolder holder, final int position) {
            Picasso.with(TraditionalActivity.this).load(this.images[position]).into(holder.image);
            holder.image.setOnClickListener(view -> {
                this.onItemClick(holder, view);
            });
        }

        /**
         * The grid closes and the women button returns before the image loads. addSticker runs
         * only if the load succeeds, and a failed load adds nothing.
         */
        private void onItemClick(SubCategoryHolder holder, View view) {
            stylesPanel.setVisibility(View.GONE);
            womenButton.show();

            // styleTarget keeps the Target reachable until Picasso delivers the bitmap.
            Picasso.with(TraditionalActivity.this).load(images[holder.getAdapterPosition()]).into(styleTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    addSticker(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) { }
            });
        }

        public class SubCategoryHolder extends RecyclerView.ViewHolder {
            public final ImageView image;

            public SubCategoryHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.image_bg_sub_category);
                this.image.setPadding(10, 10, 10, 10);
            }
        }
    }

    /**
     * Adapter for the online suit category names. It starts with position 0 selected, matching
     * onCategoriesLoaded loading the first category.
     */
    public class SuitCategoryAdapter extends RecyclerView.Adapter<SuitCategoryAdapter.SuitCategoryHolder> {
        public ArrayList<NumberedCategory> categories;
        public int selectedPosition;

        public SuitCategoryAdapter(final ArrayList<NumberedCategory> categories) {
            this.selectedPosition = 0;
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

        @Override
        public SuitCategoryHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new SuitCategoryHolder(TraditionalActivity.this.getLayoutInflater().inflate(R.layout.item_rv_suit_categ, parent, false));
        }

        @Override
        public void onBindViewHolder(final SuitCategoryHolder holder, final int position) {
            holder.label.setText(this.categories.get(holder.getAdapterPosition()).getName());
            holder.label.setOnClickListener(view -> {
                this.onItemClick(holder, view);
            });

            // The selected name gets white text and the black-border background and animates to
            // 0.95. The others use 0.9 scale, black text and the blue-border background.
            if (this.selectedPosition == position) {
                holder.label.setTextColor(getResources().getColor(R.color.white));
                holder.label.setBackgroundResource(R.drawable.circle_black_border);
                holder.label.animate().scaleX(0.95F).scaleY(0.95F).setDuration(250L).start();
            } else {
                holder.label.setScaleX(0.9F);
                holder.label.setScaleY(0.9F);
                holder.label.setTextColor(getResources().getColor(R.color.black));
                holder.label.setBackgroundResource(R.drawable.circle_blue_border);
            }
        }

        /**
         * Taps while the holder has no adapter position (below 0) are ignored. Without a network
         * the highlight still moves, but the internet toast is all that happens and the shown
         * suits stay as they were.
         */
        private void onItemClick(SuitCategoryHolder holder, View view) {
            if (holder.getAdapterPosition() >= 0) {
                if (isNetworkConnected()) {
                    categoryId = this.categories.get(holder.getAdapterPosition()).getId();
                    // Clearing suitItems before loading makes the new category replace the list
                    // instead of adding to it; its end is then reached from position 0 again.
                    suitItems.clear();
                    lastScrollPosition = 0;
                    if (suitItems.isEmpty()) {
                        loadSuits(null);
                    }

                    hideSuitPanels();
                    suitsPanel.setVisibility(View.VISIBLE);
                    findViewById(R.id.image_next).setVisibility(View.GONE);
                } else {
                    showInternetRequired();
                }

                this.selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        }

        public class SuitCategoryHolder extends RecyclerView.ViewHolder {
            public final TextView label;

            public SuitCategoryHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.text_name);
            }
        }
    }
}
