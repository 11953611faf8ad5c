/*
 * Builds a photo-composition screen. The static savedBitmap is shown over a background image, and
 * the user can add downloaded image stickers and overlays, plus text stickers drawn in a
 * StickerView, and then export the result. onCreate wires every view and starts the loaders for
 * the sticker and overlay category lists and the background JSON. The bottom buttons in onBgClick
 * show one tool panel at a time. Tapping a category reloads the same grid with that category's
 * items, and tapping an item downloads it into a new ImageView on stickerLayer. The selectedView
 * field is shared state: the alpha slider, flip, erase, paint and delete all act on it.
 * onDoneClicked snapshots saveFrame, saves it through BitmapSaveTask, broadcasts the saved path
 * and finishes.
 */
package com.telrania.traditionalgirl.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.TextSticker.ResizeAction;
import com.telrania.traditionalgirl.TextSticker.StickerView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;
import fragments.PageFragmentFactory;
import loaders.CategoryListLoader;
import loaders.StickerPageLoader;
import network.JsonFetcher;
import app.loader.SimpleCategoriesLoader;
import models.CategoryInfo;
import models.CategoryTab;
import models.ImageItem;
import listeners.FrameLoadListener;
import stickers.DeleteAction;
import stickers.FlipHorizontalAction;
import stickers.FlipVerticalAction;
import stickers.FontPickerAdapter;
import stickers.FontRepository;
import stickers.IconSticker;
import stickers.StickerBase;
import stickers.TextSticker;
import touch.StickerTouchListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BgActivity extends AppCompatActivity
        implements FrameLoadListener, StickerTouchListener.StickerTouchCallback {

    /**
     * Last string typed into the double-tap edit dialog. It is written in the dialog's
     * positive-button handler.
     */
    private String typedText;
    /**
     * Static, so it outlives this activity and is shared with other screens. onCreate puts it into
     * mainImage, and an erase result (request 4) puts whatever it holds at that moment into the
     * selected view.
     */
    public static Bitmap savedBitmap;
    private AdView adView;
    /**
     * Ratio that shrinks a 612x850 background into a thumbnail 70dp tall. At density 2, 70dp is
     * 140px, so the factor is 850/140 ≈ 6.07, and a thumbnail is (int)(612/6.07)=100 by
     * (int)(850/6.07)=140 pixels.
     */
    private float scaleFactor;
    private ProgressDialog loadingDialog;
    private LinearLayout backgroundPanel;
    private LinearLayout bannerContainer;


    /**
     * stickerOrOverlayFrame is the panel around the category/item grid. stickerLayer holds the
     * image stickers. saveFrame is the container that gets snapshotted on Done.
     */
    private FrameLayout stickerOrOverlayFrame, stickerLayer, saveFrame;
    private LinearLayout deleteButton, eraseButton, flipButton, paintButton;
    /**
     * selectedView is either mainImage or one child of stickerLayer. It becomes null when
     * removeSticker leaves no stickers, which is why the erase, flip and paint handlers check it
     * first.
     */
    private ImageView mainImage, selectedView, backgroundView, deleteIcon, eraseIcon, flipIcon, paintIcon, selectedIcon;
    private TextView deleteLabel, eraseLabel, flipLabel, paintLabel, selectedLabel;
    /**
     * Usable height for the canvas: screen height minus the action bar minus 50dp. At density 2
     * with a 1920px screen and a 56dp (112px) action bar, it is 1920-112-100 = 1708.
     * setupBackgroundImage uses it as the decode height.
     */
    int canvasHeight;
    private int screenWidth;

    /**
     * The order is meaningful. Each index is the case number in TextToolAdapter.onToolClicked (0
     * add, 1 bold, through 8 opacity), so reordering this array changes what each button does.
     */
    private final int[] toolIcons = {
            R.drawable.icon_text_add,
            R.drawable.icon_text_bold,
            R.drawable.icon_text_italic,
            R.drawable.icon_text_underline,
            R.drawable.icon_text_font,
            R.drawable.icon_text_color,
            R.drawable.icon_text_size,
            R.drawable.icon_text_shadow,
            R.drawable.icon_text_opacity};

    private FontRepository fontRepository;
    private ImageView backgroundIcon, stickerIcon, overlayIcon, textIcon;
    private TextView backgroundLabel, stickerLabel, overlayLabel, textLabel, dividerLine;
    /**
     * Holds only the most recent save task, whether it came from paint or Done. onDestroy cancels
     * it if it is still running.
     */
    private BitmapSaveTask activeTask;
    /**
     * The *Res values are used by selectTool and the sticker tool tint. primaryColor and
     * blackColor drive the bottom navigation, the tabs and the grid labels.
     */
    private int primaryRes, blackRes, whiteRes, primaryColor, blackColor;

    private RecyclerView bgRecycler, textRecycler, stickerRecycler;
    private List<CategoryInfo> stickerItems, overlayItems;
    /**
     * Either "stickers" or "overlays". onBgClick sets it. It picks the kind of items
     * StickerPageLoader fetches, the loading message, and the label colour of newly created grid
     * holders.
     */
    private String mode = "overlays";
    private int selectedCategoryId;
    private ViewPager viewPager;
    LinearLayout alphaBar,sizePanel,shadowPanel,opacityPanel,stickerBar;
    SeekBar alphaSeekBar;
    BackgroundPagerAdapter pagerAdapter;
    /**
     * Stays null until the background JSON is parsed in loadBackgroundPage. BackgroundPagerAdapter
     * reads it directly, so no pager adapter may exist before it is set.
     */
    private List<CategoryTab> bgList;
    /**
     * A spare TextSticker that is configured in onCreate and replaced on each text update. The
     * font picker only checks that it is non-null before styling the view's current sticker.
     */
    private TextSticker currentSticker;
    private StickerView stickerView;
    /**
     * The current sticker's text when the double-tap dialog opens, used to prefill the EditText.
     */
    private String editedText;


    /**
     * Stores the overlay category list for later display in onBgClick. The size log dereferences
     * the list, so a null list throws here.
     */
    private void setOverlayItems(final List<CategoryInfo> items) {
        Log.e("Size", "" + items.size());
        overlayItems = items;
    }

    /**
     * Same as setOverlayItems but for the sticker category list, which the Stickers tab shows.
     */
    private void setStickerItems(final List<CategoryInfo> items) {
        Log.e("Size", "" + items.size());
        stickerItems = items;
    }

    /**
     * This swaps the category grid for the items of the tapped category, and closes the dialog
     * opened in onCategoryClicked.
     */
    private void showStickerResults(final List items) {
        loadingDialog.dismiss();
        Log.e("size", "" + items.size());
        // The list is raw, so the adapter is typed Object. bindItem tells ImageItem from
        // CategoryInfo with instanceof, so item results get the overlay-click path that adds a
        // bitmap to the canvas.
        stickerRecycler.setAdapter(new StickerAdapter<Object>(items));
    }

    private void loadStickers() {
        // Only stores the fetched list. Nothing appears until the user opens the Stickers tab
        // after the list has arrived, and opening it earlier shows nothing.
        new CategoryListLoader(categories -> setStickerItems(categories), 201);
    }

    private void loadOverlays() {
        // Fetches the overlay category list with a different category id than loadStickers. The
        // result likewise waits in overlayItems for the Overlays tab.
        new CategoryListLoader(items -> setOverlayItems(items), 270);
    }


    /**
     * Callback from StickerTouchListener, attached in this class only to mainImage (tag "Main")
     * and to stickers added by addStickerBitmap (tag "Sticker"). Both are ImageViews with a
     * non-null tag, so the cast and equals hold for them. The main image hides paint and delete,
     * while a sticker shows them and gets a highlight border. Either way it becomes selectedView
     * and the alpha slider is synced to it.
     */
    @Override
    public void onTouch(View view) {

        Object tag = ((ImageView) view).getTag();
        if (tag.equals("Main")) {

            if (stickerBar != null) {
                stickerBar.setVisibility(View.VISIBLE);
            }
            // The base photo cannot be painted or deleted here, so those two buttons are removed
            // from the strip while it is selected.
            findViewById(R.id.ll_spaint).setVisibility(View.GONE);
            findViewById(R.id.ll_sdelete).setVisibility(View.GONE);

            if (selectedView != null) {
                selectedView.setBackgroundColor(Color.TRANSPARENT); // hide border
            }

            if (mainImage != null) {
                selectedView = mainImage;
                alphaBar.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(mainImage.getImageAlpha()); // sync slider with the main image
            }
            // Clears sticker borders so no sticker looks selected while the main image is. In this
            // class every child of stickerLayer comes from addStickerBitmap and is an ImageView,
            // so the cast holds.
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                ImageView iv = (ImageView) stickerLayer.getChildAt(i);
                iv.setBackgroundResource(0);
            }

        } else {
            if (stickerBar != null) {
                stickerBar.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.ll_spaint).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sdelete).setVisibility(View.VISIBLE);


            // Remove background from all children
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                ImageView iv = (ImageView) stickerLayer.getChildAt(i);
                iv.setBackgroundResource(0);
            }
            // The border goes on only after every sibling is cleared, which keeps at most one
            // sticker highlighted.
            selectedView = (ImageView) view;
            selectedView.setBackgroundResource(R.drawable.background_item_my_emojis);
            if (alphaBar.getVisibility() == View.GONE) {
                alphaBar.setVisibility(View.VISIBLE);
            }
            if (dividerLine.getVisibility() == View.GONE) {
                dividerLine.setVisibility(View.VISIBLE);
            }
            // Moving the slider programmatically fires its listener. That listener writes the same
            // alpha back to selectedView, so syncing does not change the image.
            alphaSeekBar.setProgress(selectedView.getImageAlpha());

        }

    }



    /**
     * The loader gets the current mode, so the same category id fetches sticker or overlay items
     * depending on the last tab opened. The result goes to showStickerResults, which also
     * dismisses the loading dialog.
     */
    private void loadStickerCategory(int id) {
        new StickerPageLoader(items -> showStickerResults(items),
                id, mode);
    }

    /**
     * Setup order matters: colours come before updateIconColors, and screenWidth, canvasHeight and
     * saveFrame come before setupBackgroundImage. Every panel must be found before hideAllPanels
     * runs at the end. Any exception in the block shows a toast and finishes the activity.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg);
        try {

            // Colors setup
            blackRes = getResources().getColor(R.color.black);
            whiteRes = getResources().getColor(R.color.white);
            primaryRes = getResources().getColor(R.color.colorPrimary);
            primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
            blackColor = ContextCompat.getColor(this, R.color.black);

            // Screen metrics
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            // Example at density 2: 1920 - 112 (action bar) - 100 (50dp) = 1708 px for the canvas.
            canvasHeight = metrics.heightPixels - getActionBarHeight() - (int) dpToPx(50);

            // Stickers tools
            stickerBar = findViewById(R.id.ll_stickerbar);
            eraseButton = findViewById(R.id.ll_serase);
            flipButton = findViewById(R.id.ll_sflip);
            paintButton = findViewById(R.id.ll_spaint);
            deleteButton = findViewById(R.id.ll_sdelete);

            // UI nav icons
            backgroundIcon = findViewById(R.id.image_bg);
            stickerIcon = findViewById(R.id.image_stickers);
            overlayIcon = findViewById(R.id.image_overlays);
            textIcon = findViewById(R.id.image_text);

            backgroundLabel = findViewById(R.id.text_bg);
            stickerLabel = findViewById(R.id.text_stickers);
            overlayLabel = findViewById(R.id.text_overlays);
            textLabel = findViewById(R.id.text_text);

            // -1 matches no case in updateIconColors, so all four navigation icons and labels
            // start black.
            updateIconColors(-1);

            dividerLine = findViewById(R.id.text_line);
            // Throwaway views so the first selectTool call has a previous selection to reset
            // without a null check.
            selectedIcon = new ImageView(this);
            selectedLabel = new TextView(this);

            // Scaling factor for background
            scaleFactor = 850f / dpToPx(70);

            // Banner ads
            bannerContainer = findViewById(R.id.ll_banner_ad);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.ad_mob_banner));
            // Connectivity is checked once, here. When offline the AdView is never attached or
            // loaded, yet onDestroy still destroys it.
            if (isOnline()) {
                showBannerAd();
            } else {
                bannerContainer.setVisibility(View.GONE);
            }

            // Backgrounds + Stickers Top holders
            saveFrame = findViewById(R.id.fl_save);
            backgroundView = findViewById(R.id.image_background);
            mainImage = findViewById(R.id.image_main);
            // Sizes saveFrame from the decoded background. It needs screenWidth, canvasHeight,
            // saveFrame and backgroundView, which are all set above.
            setupBackgroundImage();

            // Seekbar & hide button
            alphaBar = findViewById(R.id.ll_sb_alpha);
            alphaSeekBar = findViewById(R.id.sb_alpha);
            // Applies alpha to whichever view is selected. It also fires when onTouch sets the
            // progress to the view's own alpha.
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedView != null) {
                        selectedView.setImageAlpha(progress);
                    }
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            findViewById(R.id.image_sb_back).setOnClickListener(this::hideSeekPanel);


            // If savedBitmap was never set before launch, the main image is empty.
            mainImage.setImageBitmap(savedBitmap);

            // This tag is how onTouch tells the base photo from the stickers.
            mainImage.setTag("Main");
            // The main image starts selected, so the slider and tools act on it until a sticker is
            // added or touched.
            selectedView = mainImage;
            mainImage.setOnTouchListener(new StickerTouchListener(this));

             eraseIcon = findViewById(R.id.image_serase);
             flipIcon = findViewById(R.id.image_sflip);
             paintIcon = findViewById(R.id.image_spaint);
             deleteIcon = findViewById(R.id.image_sdelete);

             eraseLabel = findViewById(R.id.text_serase);
             flipLabel = findViewById(R.id.text_sflip);
             paintLabel = findViewById(R.id.text_spaint);
             deleteLabel = findViewById(R.id.text_sdelete);

            // Black is the idle tint of the sticker tools. selectTool later turns the chosen one
            // white and resets the previous one to black.
            eraseIcon.setColorFilter(blackRes);
            flipIcon.setColorFilter(blackRes);
            paintIcon.setColorFilter(blackRes);
            deleteIcon.setColorFilter(blackRes);
            eraseLabel.setTextColor(blackRes);
            flipLabel.setTextColor(blackRes);
            paintLabel.setTextColor(blackRes);
            deleteLabel.setTextColor(blackRes);


            stickerLayer = findViewById(R.id.fl_stickers);

            // RecyclerViews
            bgRecycler = findViewById(R.id.rv_bg_local);
            bgRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            bgRecycler.setAdapter(new BackgroundAdapter());


            stickerRecycler = findViewById(R.id.rv_stickers);
            // Categories and their items show three per row.
            stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));

            stickerOrOverlayFrame = findViewById(R.id.fl_stickers_or_overlays);
            findViewById(R.id.image_hide).setOnClickListener(this::hideStickerGrid);

            deleteButton.setOnClickListener(this::onDeleteClicked);
            eraseButton.setOnClickListener(this::onEraseClicked);
            flipButton.setOnClickListener(this::onFlipClicked);
            paintButton.setOnClickListener(this::onPaintClicked);

            // Load items
            loadStickers();
            loadOverlays();
            loadBackgroundJson();

            // Loading dialog
            loadingDialog = new ProgressDialog(this);
            // The user cannot dismiss the dialog. It closes only in showStickerResults once a
            // category's items arrive.
            loadingDialog.setCancelable(false);

            // Background panel + viewpager + tabs
            backgroundPanel = findViewById(R.id.ll_background);
            viewPager = findViewById(R.id.viewpager);
            TabLayout tabLayout = findViewById(R.id.tab_bg_category);

            // The tabs take their titles from the pager adapter's getPageTitle. The adapter is
            // attached only after the background categories load.
            tabLayout.setupWithViewPager(viewPager);
            // Selected tab color & indicator
            tabLayout.setSelectedTabIndicatorColor(primaryColor);
            tabLayout.setTabIndicatorFullWidth(true);

            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

// Selected vs unselected tab text color
            tabLayout.setTabTextColors(blackColor, primaryColor);
            // Text tools
            textRecycler = findViewById(R.id.rv_text);
            textRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            textRecycler.setAdapter(new TextToolAdapter());
            stickerView = findViewById(R.id.sv_main);
            // Text tool panel
            shadowPanel = findViewById(R.id.ll_shadow);
             opacityPanel = findViewById(R.id.ll_opacity);
             sizePanel = findViewById(R.id.ll_size);

// Size
            SeekBar sbSize = findViewById(R.id.sb_size);
            sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setTextSize(progress + 64);
                        stickerView.invalidate();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

// Shadow
            SeekBar sbShadow = findViewById(R.id.sb_shadow);
            sbShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setShadow(progress / 8);
                        stickerView.invalidate();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

// Opacity
            SeekBar sbOpacity = findViewById(R.id.sb_opacity);
            // Set before the listener is attached, so this initial 255 does not change any
            // sticker.
            sbOpacity.setProgress(255);
            sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        TextSticker mSticker = (TextSticker) stickerView.getCurrentSticker();
                        // Scales progress down: 255 gives alpha (int)212.5 = 212, and 120 gives
                        // 100.
                        mSticker.setTextAlpha((int) (progress / 1.2));
                        stickerView.invalidate();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

// OK buttons
            findViewById(R.id.button_size_ok).setOnClickListener(this::onSizeOkClicked);
            findViewById(R.id.button_shadow_ok).setOnClickListener(this::onShadowOkClicked);
            findViewById(R.id.button_opacity_ok).setOnClickListener(this::onOpacityOkClicked);

// Sticker icons
            IconSticker delIcon = new IconSticker(ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), 1);
            delIcon.setIconEvent(new DeleteAction());

            IconSticker resizeIcon = new IconSticker(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
            resizeIcon.setIconEvent(new ResizeAction());

            IconSticker flipHIcon = new IconSticker(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal), 0);
            flipHIcon.setIconEvent(new FlipHorizontalAction());

            IconSticker flipVIcon = new IconSticker(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
            flipVIcon.setIconEvent(new FlipVerticalAction());

            // The four action icons the StickerView shows on a selected sticker, each with its
            // action handler.
            stickerView.setIcons(Arrays.asList(delIcon, resizeIcon, flipHIcon, flipVIcon));
            // Stickers stay movable while editing. onDoneClicked locks the view before taking the
            // snapshot.
            stickerView.setLocked(false);
            stickerView.setConstrained(true);




            // Text Sticker Setup
            currentSticker = new TextSticker(this);
            fontRepository = new FontRepository(getResources());

            Drawable stickerDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
            if (stickerDrawable != null) {
                currentSticker.setDrawable(stickerDrawable);
            }
            currentSticker.setText("Hello, world!");
            currentSticker.setTextColor(Color.BLACK);
            currentSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // resizeText is called after the text, drawable and alignment are set, so the size
            // uses all three.
            currentSticker.resizeText();

            // Sticker Listener
            stickerView.setOnStickerOperationListener(new StickerView.StickerEventListener() {

                @Override
                public void onStickerChanged() {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        stickerView.invalidate();
                    }
                }

                @Override
                public void onStickerAdded(StickerBase sticker) {
                    // no-op
                }

                @Override
                public void onStickerClicked(StickerBase sticker) {
                    // no-op
                }

                @Override
                public void onStickerDeleted(StickerBase sticker) {
                    // no-op
                }

                @Override
                public void onStickerDragFinished(StickerBase sticker) {
                    // no-op
                }

                @Override
                public void onStickerTouchedDown(StickerBase sticker) {
                    // no-op
                }

                @Override
                public void onStickerZoomFinished(StickerBase sticker) {
                    // no-op
                }

                // Edits only text stickers. The dialog is prefilled with the current text and can
                // only be closed by its buttons.
                @Override
                public void onStickerDoubleTapped(StickerBase sticker) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {

                        View dialogView = LayoutInflater.from(BgActivity.this)
                                .inflate(R.layout.dialog_edit_on_double_tap, null);

                        editedText = ((TextSticker) stickerView.getCurrentSticker()).getText();

                        AlertDialog.Builder builder = new AlertDialog.Builder(BgActivity.this);
                        builder.setView(dialogView);

                        EditText editText = dialogView.findViewById(R.id.dialogEditText);
                        editText.setText(editedText);
                        editText.requestFocus();

                        builder.setCancelable(false)
                                .setPositiveButton("Update Text", (dialog, id) -> {
                                    // currentSticker is replaced on every update, while the edit
                                    // goes to the view's current sticker. The logged height is
                                    // that of the fresh, unused sticker.
                                    currentSticker = new TextSticker(BgActivity.this);
                                    typedText = editText.getText().toString();

                                    // Empty input leaves the sticker's text unchanged. Otherwise
                                    // the text is replaced and the sticker resized to fit before
                                    // redrawing.
                                    if (typedText.length() > 0) {
                                        ((TextSticker) stickerView.getCurrentSticker())
                                                .setText("" + typedText);
                                        ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                                        stickerView.invalidate();

                                        float stickerHeight = currentSticker.getHeight();
                                        System.out.println("height of mSticker " + stickerHeight);
                                    }
                                })
                                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

                @Override
                public void onStickerFlipped(StickerBase sticker) {
                    // no-op
                }
            });

            // Done button
            findViewById(R.id.image_done).setOnClickListener(this::onDoneClicked);

            // Start state: every tool panel is hidden, and only the alpha slider and its divider
            // show, acting on the main image.
            hideAllPanels();
            showPanel(alphaBar);
            showPanel(dividerLine);



        } catch (Exception e) {
            // Something went wrong, show error and close activity
            Log.e("Error", "" + e.getMessage());
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Must be called before this activity starts so onCreate can show the image. The static field
     * keeps the bitmap after the activity finishes.
     */
    public static void setSavedBitmap(Bitmap mbitmap) {
        savedBitmap = mbitmap;
    }


    /**
     * Adds a downloaded sticker or overlay as a centred ImageView sized to the bitmap's pixel
     * dimensions. It clears the other borders, highlights the new one and makes it selectedView,
     * so the slider and tools act on it immediately.
     */
    private void addStickerBitmap(Bitmap bitmap) {
        alphaBar.setVisibility(View.VISIBLE);

        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        sticker.setTag("Sticker");
        sticker.setOnTouchListener(new StickerTouchListener(this));

        // Clear previous selections
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            ImageView iv = (ImageView) stickerLayer.getChildAt(i);
            iv.setBackgroundResource(0); // remove border
        }

        // Highlight current selection
        sticker.setBackgroundResource(R.drawable.background_item_my_emojis);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.gravity = Gravity.CENTER;

        stickerLayer.addView(sticker, params);
        selectedView = sticker;
        stickerBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resets all four navigation items to black and then colours one: 1 background, 2 stickers, 3
     * overlays, 4 text. Any other value leaves all of them black.
     */
    private void updateIconColors(int pos) {
        backgroundIcon.setColorFilter(blackColor);
        stickerIcon.setColorFilter(blackColor);
        overlayIcon.setColorFilter(blackColor);
        textIcon.setColorFilter(blackColor);
        backgroundLabel.setTextColor(blackColor);
        stickerLabel.setTextColor(blackColor);
        overlayLabel.setTextColor(blackColor);
        textLabel.setTextColor(blackColor); // include text label
        switch (pos) {
            case 1:
                backgroundIcon.setColorFilter(primaryColor);
                backgroundLabel.setTextColor(primaryColor);
                break;
            case 2:
                stickerIcon.setColorFilter(primaryColor);
                stickerLabel.setTextColor(primaryColor);
                break;
            case 3:
                overlayIcon.setColorFilter(primaryColor);
                overlayLabel.setTextColor(primaryColor);
                break;
            case 4:
                textIcon.setColorFilter(primaryColor);
                textLabel.setTextColor(primaryColor);
                break;
        }
    }

    /**
     * FrameLoadListener callback for a background picked from the online browser. It closes the
     * browser and loads the URL into backgroundView. saveFrame keeps the size set by
     * setupBackgroundImage.
     */
    @Override
    public void showPickedImage(String url) {
        backgroundPanel.setVisibility(View.GONE);
        Picasso.with(this).load(url).into(backgroundView);
    }

    private void showBannerAd() {
        bannerContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reports online only if a ConnectivityManager exists and its active network is connected.
     * Otherwise it reports offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces any previous adapter, so the grid always starts from the category level for this
     * list.
     */
    private void showStickerGrid(List<CategoryInfo> grid) {
        stickerRecycler.setAdapter(new StickerAdapter<>(grid));
        stickerOrOverlayFrame.setVisibility(View.VISIBLE);
    }

    /**
     * The divider is made INVISIBLE rather than GONE, so it keeps its space. hideSeekPanel, by
     * contrast, removes it.
     */
    private void hideAllPanels() {
        bgRecycler.setVisibility(View.GONE);
        stickerOrOverlayFrame.setVisibility(View.GONE);
        dividerLine.setVisibility(View.INVISIBLE);
        textRecycler.setVisibility(View.GONE);
        sizePanel.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        alphaBar.setVisibility(View.GONE);
        if (stickerBar != null) {
            stickerBar.setVisibility(View.GONE);
        }
    }

    private void showPanel(View panel) {
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts a running save. Only the latest task is tracked.
        if (activeTask != null && !activeTask.isCancelled()) {
            activeTask.cancel(true);
        }

        // Detaching the adapters drops their references to this activity's views and lists.
        if (textRecycler != null) {
            textRecycler.setAdapter(null);
        }
        if (stickerRecycler != null) {
            stickerRecycler.setAdapter(null);
        }
        if (bgRecycler != null) {
            bgRecycler.setAdapter(null);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A first back press closes the online background browser if it is open. Otherwise it asks
     * before exiting, using a transition-aware finish on API 21 and later.
     */
    @Override
    public void onBackPressed() {
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit!")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", (dialog, which) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
                        else finish();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Hides every panel and then opens the one for the tapped navigation item. For stickers and
     * overlays, mode is set before the grid is built so holders colour their labels correctly.
     * Nothing is shown if offline, and nothing is shown if the list has not arrived yet.
     */
    public void onBgClick(View view) {
        hideAllPanels();



        switch (view.getId()) {
            case R.id.ll_bg:
                selectTool(backgroundIcon, backgroundLabel);
                bgRecycler.setVisibility(View.VISIBLE);
                showPanel(dividerLine);
                break;

            case R.id.ll_stickers:
                selectTool(stickerIcon, stickerLabel);
                // mode changes even when offline, so a later category load uses this tab's kind.
                mode = "stickers";
                stickerOrOverlayFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.colorStickersBackground));
                if (isOnline()) {
                    if (stickerItems != null && !stickerItems.isEmpty()) {
                        showStickerGrid(stickerItems);
                    }
                } else {
                    showToast("please enable internet for stickers...");
                }
                break;

            case R.id.ll_overlays:
                selectTool(overlayIcon, overlayLabel);
                mode = "overlays";
                stickerOrOverlayFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOverlaysBackground));
                if (isOnline()) {
                    if (overlayItems != null && !overlayItems.isEmpty()) {
                        showStickerGrid(overlayItems);
                    }
                } else {
                    showToast("please enable internet for overlays...");
                }
                break;

            case R.id.ll_text:
                selectTool(textIcon, textLabel);
                textRecycler.setVisibility(View.VISIBLE);
                showPanel(dividerLine);
                break;
        }
    }


    /**
     * Shrinks the previous choice back to 0.8 and restores its black tint. It then gives the new
     * one a focused background and white tint, animates it to 0.9 over 250 ms, and remembers it
     * for the next call.
     */
    private void selectTool(ImageView icon, TextView label) {
        // Reset previous
        selectedIcon.setBackgroundResource(0);
        selectedIcon.setScaleX(0.8f);
        selectedIcon.setScaleY(0.8f);
        selectedLabel.setScaleX(0.8f);
        selectedLabel.setScaleY(0.8f);
        selectedIcon.setColorFilter(blackRes);
        selectedLabel.setTextColor(blackRes);

        // Highlight new
        icon.setBackgroundResource(R.drawable.focused_bg);
        icon.setColorFilter(whiteRes);
        label.setTextColor(primaryRes);

        // Animate icon + label
        icon.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        label.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();

        selectedIcon = icon;
        selectedLabel = label;
    }

    /**
     * Converts density-independent pixels with the current display density: 50dp at density 2 is
     * 100.0.
     */
    private float dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Resolves the theme's actionBarSize to pixels. If the theme does not define it, it returns 0
     * and the canvas gets that height back.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

// ---------------- Adapters ----------------

    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

        /**
         * Positions 0 and 1 are special in onItemClicked: 0 opens the online browser and 1 sets a
         * plain white background. Every later entry is applied as the background itself.
         */
        private final int[] backgroundIds = {

                R.drawable.image_more,
                R.drawable.image_none,
                R.drawable.image_background17,
                R.drawable.image_background18,
                R.drawable.image_background09,
                R.drawable.image_background10,
                R.drawable.image_background11,
                R.drawable.image_background12,
                R.drawable.image_background13,
                R.drawable.image_background14,
                R.drawable.image_background15,
                R.drawable.image_background16,
                R.drawable.image_background01,
                R.drawable.image_background02,
                R.drawable.image_background03,
                R.drawable.image_background04,
                R.drawable.image_background05,
                R.drawable.image_background06,
                R.drawable.image_background07,
                R.drawable.image_background08
        };

        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(BgActivity.this);
            return new BackgroundHolder(imageView);
        }

        @Override
        public void onBindViewHolder(BackgroundHolder holder, final int position) {
            // Picasso decodes each drawable at thumbnail size, matching the holder's layout size.
            Picasso.with(BgActivity.this).load(backgroundIds[position])
                    .resize((int) (612 / scaleFactor), (int) (850 / scaleFactor))
                    .into(holder.image);
            holder.image.setOnClickListener(v -> onItemClicked(holder, v));
        }

        private void onItemClicked(BackgroundHolder holder, View view) {
            // getAdapterPosition is -1 while an item is being removed or rebound, and such taps
            // are ignored.
            if (holder.getAdapterPosition() >= 0) {
                if (holder.getAdapterPosition() == 0) {
                    if (isOnline()) {
                        backgroundPanel.setVisibility(View.VISIBLE);
                    } else {
                        showToast("please enable internet for backgrounds...");
                    }
                } else if (holder.getAdapterPosition() == 1) {
                    backgroundView.setImageResource(R.color.white);
                } else {
                    // Local backgrounds go straight into backgroundView from their resource.
                    // saveFrame keeps the size set by setupBackgroundImage.
                    backgroundView.setImageResource(backgroundIds[holder.getAdapterPosition()]);
                }
            }
        }

        @Override
        public int getItemCount() {
            return backgroundIds.length;
        }

        class BackgroundHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            BackgroundHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView;
                // Every thumbnail cell shares the 612:850 aspect ratio and is scaled by
                // scaleFactor.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        (int) (612 / scaleFactor),
                        (int) (850 / scaleFactor)
                );
                image.setLayoutParams(params);
                image.setPadding(5, 5, 5, 5);
            }
        }
    }

    /**
     * One page per background category. It may only be created after bgList is set, since
     * getCount, getPageTitle and getItem all read it.
     */
    private class BackgroundPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public BackgroundPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return bgList.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return bgList.get(pos).getTitle();
        }

        @Override
        public Fragment getItem(int pos) {
            // Category ids come as strings, and a non-numeric id throws NumberFormatException
            // here.
            int categoryId = Integer.parseInt(bgList.get(pos).getId());
            return PageFragmentFactory.newInstance(categoryId, screenWidth);
        }
    }
    /**
     * Decodes the default background with screenWidth and canvasHeight as the target size. It then
     * sizes saveFrame to that bitmap's pixel width and height and centres it, so the exported
     * image on Done has those dimensions.
     */
    private void setupBackgroundImage() {
        BitmapDecoder decoder = new BitmapDecoder();
        Bitmap bitmap = decoder.decodeSampledBitmap(
                getResources(),
                R.drawable.image_background17,
                screenWidth,
                canvasHeight
        );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight()
        );
        params.gravity = Gravity.CENTER;
        saveFrame.setLayoutParams(params);
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * Writes the selected image to a file first and launches the paint screen with the resulting
     * path. The view's drawable must be a BitmapDrawable for the cast to hold.
     */
    private void openPaintEditor(ImageView image) {
        activeTask = new BitmapSaveTask(this,
                path -> launchPaintActivity(path));
        activeTask.execute(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private void launchPaintActivity(String imagePath) {
        Intent intent = new Intent(this, StickerPaintActivity.class);
        intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, imagePath);
        // Request code 3 routes the painted result back in onActivityResult.
        startActivityForResult(intent, 3);
    }


    private void openEraseCrop(ImageView image) {
        Intent intent = new Intent(this, EraseCropActivity.class);
        intent.putExtra("bb", true);
        // The bitmap is handed over through a static field instead of the intent. Request code 4
        // marks the erase result.
        FreeCropActivity.resultBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        startActivityForResult(intent, 4);
    }

    /**
     * Results arriving without data or with a non-OK code are ignored, including a cancelled
     * erase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null || resultCode != RESULT_OK) {
            return;
        }

        // Handle Paint result
        if (requestCode == 3) {
            String imagePath = data.getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            if (selectedView != null) {
                // The painted file replaces the image of whatever view is selected when the result
                // arrives.
                selectedView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        }

        // Handle Erase result
        if (requestCode == 4) {
            if (selectedView != null) {
                // The selection shows whatever the static savedBitmap holds when the result
                // arrives.
                selectedView.setImageBitmap(savedBitmap);
            }
        }
    }

    /**
     * The erase button is highlighted even when nothing is selected and only the toast is shown.
     */
    private void onEraseClicked(View view) {
        selectTool(eraseIcon , eraseLabel);
        ImageView image = selectedView;
        if (image != null) {
            openEraseCrop(image);
        } else {
            Toast.makeText(this, "Please add stickers", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFlipClicked(View view) {
        selectTool(flipIcon, flipLabel);
        ImageView img = selectedView;
        if (img == null) {
            Toast.makeText(this, "Please add stickers", Toast.LENGTH_SHORT).show();
            return;
        }

        // The matrix postScale(-1, 1) mirrors left to right, and createBitmap with a matrix
        // repositions the result so it stays within bounds. If creation throws, bm keeps the
        // original and the view is left as it was.
        Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        try {
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        img.setImageBitmap(bm);
    }

    private void onPaintClicked(View view) {
        selectTool(paintIcon, paintLabel);
        ImageView image = selectedView;
        if (image == null) {
            Toast.makeText(this, "Please add stickers", Toast.LENGTH_SHORT).show();
            return;
        }
        openPaintEditor(image);
    }

    /**
     * Deletes the current selection and hands the selection to the remaining sticker on top.
     */
    private void onDeleteClicked(View view) {
        selectTool(deleteIcon,deleteLabel);
        removeSticker(selectedView);
    }

    /**
     * After removal, the last child of stickerLayer, which is the topmost and most recently added
     * sticker, becomes selected and highlighted. With no stickers left, selectedView becomes null,
     * so the tools then show "Please add stickers".
     */
    private void removeSticker(ImageView view) {
        stickerLayer.removeView(view);

        ImageView selected = null;

        if (stickerLayer.getChildCount() > 0) {
            selected = (ImageView) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1);
            selected.setBackgroundResource(R.drawable.background_item_my_emojis);

            if (alphaBar.getVisibility() == View.GONE) {
                alphaBar.setVisibility(View.VISIBLE);
            }
        }

        selectedView = selected;
    }

    /**
     * Borders are cleared and the text stickers locked before the snapshot, so the border drawable
     * is not in the exported image.
     */
    private void onDoneClicked(View view) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            ImageView iv = (ImageView) stickerLayer.getChildAt(i);
            iv.setBackgroundResource(0);
        }
        stickerView.setLocked(true);
        saveFrame.setDrawingCacheEnabled(true);
        activeTask = new BitmapSaveTask(this,
                path -> finishWithResult(path));
        // The cache is copied with createBitmap because disabling the drawing cache on the next
        // line releases it while the save task is still using the bitmap.
        activeTask.execute(Bitmap.createBitmap(saveFrame.getDrawingCache()));
        saveFrame.setDrawingCacheEnabled(false);
    }

    /**
     * Sends the saved path in a local broadcast, so only receivers registered with
     * LocalBroadcastManager for this action in the same process get it. Then it closes the editor.
     */
    private void finishWithResult(String path) {
        Intent intent = new Intent("android.intent.action.NOTIFY_DONE");
        intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void hideSeekPanel(View view) {
        dividerLine.setVisibility(View.GONE);
        alphaBar.setVisibility(View.GONE);
    }

    private void hideStickerGrid(View view) {
        stickerOrOverlayFrame.setVisibility(View.GONE);
    }


    /**
     * One adapter serves both grid levels: CategoryInfo rows open that category's items, and
     * ImageItem rows add the image to the canvas. Items of any other type are bound with nothing.
     */
    private class StickerAdapter<E> extends BaseStickerAdapter<E> {
        // Picasso holds a Target only weakly; this keeps the tapped overlay's until it loads.
        private Target overlayTarget;

        StickerAdapter(List<E> items) {
            super(items);
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(ViewGroup parent) {
            View root = getLayoutInflater().inflate(R.layout.item_rv_stickers, parent, false);
            return new StickerHolder(root);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, final E item) {
            StickerHolder h = (StickerHolder) holder;

            if (item instanceof CategoryInfo) {
                final CategoryInfo categoryInfo = (CategoryInfo) item;
                Picasso.with(BgActivity.this).load(categoryInfo.getImageUrl())
                        .into(h.image);
                // Only categories show a label. Item cells leave it as inflated.
                h.label.setText(categoryInfo.getName());
                h.container.setOnClickListener(v -> onCategoryClicked(item, v));
            } else if (item instanceof ImageItem) {
                final ImageItem imageItem = (ImageItem) item;
                Picasso.with(BgActivity.this).load(imageItem.getUrl())
                        .into(h.image);
                h.container.setOnClickListener(v -> onOverlayClicked(item, v));
            }
        }

        private void onCategoryClicked(E item, View view) {
            // The id is parsed before the online check, so a non-numeric id throws even when
            // offline.
            selectedCategoryId = Integer.parseInt(((CategoryInfo) item).getId());
            if (isOnline()) {
                // Loose comparison: only "overlays" gives the overlays message, and every other
                // mode gives the stickers one.
                loadingDialog.setMessage(mode.equalsIgnoreCase("overlays") ?
                        "loading overlays..." : "loading stickers");
                loadingDialog.show();
                loadStickerCategory(selectedCategoryId);
            } else {
                showToast("Please enable internet...");
            }
        }

        private void onOverlayClicked(E item, View view) {
            final String url = ((ImageItem) item).getUrl();

            // Each tap overwrites the field, so only the most recently tapped item's target is
            // held by the adapter.
            Picasso.with(BgActivity.this).load(url).into(overlayTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // no-op
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // no-op
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is added at its downloaded pixel size. The grid closes so the new
                    // sticker is visible and selected.
                    addStickerBitmap(bitmap);
                    stickerOrOverlayFrame.setVisibility(View.GONE);
                }
            });
        }


        class StickerHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final TextView label;
            private final LinearLayout container;

            StickerHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image_rv_stickers);
                label = itemView.findViewById(R.id.text_rv_stickers);
                container = itemView.findViewById(R.id.ll_rv_stickers);
                // The colour follows mode when the holder is created: white on the overlays
                // background, black on the stickers one.
                label.setTextColor(mode.equalsIgnoreCase("overlays") ?
                        ContextCompat.getColor(BgActivity.this, R.color.white) : blackColor);
            }
        }
    }

    /**
     * Template for the grid adapters. It owns the list and positions, while subclasses supply
     * holder creation and per-item binding. It keeps the caller's list itself, not a copy.
     */
    private abstract class BaseStickerAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected final List<E> items;

        BaseStickerAdapter(List<E> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            E item = items.get(position);
            bindItem(holder, item);
        }

        // ---- Abstract hooks ----
        protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent);

        protected abstract void bindItem(RecyclerView.ViewHolder holder, E item);
    }

    /**
     * Each OK button closes its slider panel and brings back the text tool strip it replaced.
     */
    private void onSizeOkClicked(View view) {
        sizePanel.setVisibility(View.GONE);
        textRecycler.setVisibility(View.VISIBLE);
    }

    private void onShadowOkClicked(View view) {
        shadowPanel.setVisibility(View.GONE);
        textRecycler.setVisibility(View.VISIBLE);
    }

    private void onOpacityOkClicked(View view) {
        opacityPanel.setVisibility(View.GONE);
        textRecycler.setVisibility(View.VISIBLE);
    }
    /**
     * On success the JSON goes to loadBackgroundPage. On error it only logs, so bgList stays null
     * and the pager gets no adapter.
     */
    private void loadBackgroundJson() {
        new JsonFetcher(1195, new JsonFetcher.JsonFetchCallback() {
            @Override
            public void onError(String message) {
                Log.e("failed", "1195");
            }

            @Override
            public void onSuccess(final JSONObject raw, final int id) {
                loadBackgroundPage(raw, id);
                Log.e("loaded", "" + id);
            }
        });
    }


    /**
     * One cell per entry in toolIcons. The tapped position picks the text action in onToolClicked.
     */
    private class TextToolAdapter extends RecyclerView.Adapter<TextToolAdapter.TextToolHolder> {

        @Override
        public int getItemCount() {
            return toolIcons.length;
        }

        @Override
        public void onBindViewHolder(TextToolHolder holder, int pos) {
            int iconRes = toolIcons[pos];
            // Picasso loads the drawable resource into the cell.
            Picasso.with(BgActivity.this).load(iconRes).into(holder.image);
            holder.image.setOnClickListener(v -> onToolClicked(holder, v));
        }

        @Override
        public TextToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = getLayoutInflater().inflate(R.layout.item_rv_text, parent, false);
            return new TextToolHolder(root);
        }

        class TextToolHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            TextToolHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image_rv_text);
            }
        }

        /**
         * Case 0 adds a new text sticker. Every other case needs the selected sticker to be a
         * TextSticker and shows a toast otherwise. Cases 6–8 swap the tool strip for the size,
         * shadow or opacity slider, and that panel's OK button swaps it back.
         */
        private void onToolClicked(TextToolHolder holder, View view) {
            switch (holder.getAdapterPosition()) {
                case 0: {
                    // Unlike the sticker built in onCreate, no text colour is set here, so the
                    // sticker keeps TextSticker's own default colour.
                    TextSticker newSticker = new TextSticker(BgActivity.this);
                    newSticker.setText("Hello, world!");

                    Drawable stickerDrawable = ContextCompat.getDrawable(
                            BgActivity.this, R.drawable.sticker_transparent_background);

                    if (stickerDrawable != null) {
                        newSticker.setDrawable(stickerDrawable);
                    }

                    newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    newSticker.resizeText();

                    stickerView.addSticker(newSticker);
                    Toast.makeText(BgActivity.this,
                            "Double tap text to edit text",
                            Toast.LENGTH_LONG).show();
                    break;
                }

                case 1: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
                        // Only turns bold on. No tool here turns it off again.
                        textSticker.setBold(true);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 2: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        TextSticker mSticker = (TextSticker) stickerView.getCurrentSticker();
                        // A negative horizontal skew slants the text right to imitate italic.
                        mSticker.setSkewX(-0.25f);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 3: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        TextSticker mSticker = (TextSticker) stickerView.getCurrentSticker();
                        mSticker.setUnderline(true);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 4: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        final List<String> fontNames = fontRepository.getFontNames();
                        final FontPickerAdapter adapter =
                                new FontPickerAdapter(BgActivity.this, fontNames, fontRepository);

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(BgActivity.this)
                                        .setTitle("SELECT FONT")
                                        .setAdapter(adapter, (dialog, which) -> {
                                            if (currentSticker != null) {
                                                // Font files are loaded from the asset root as name
                                                // plus ".ttf". createFromAsset throws if no such
                                                // asset exists, and the text is resized because
                                                // glyph widths change.
                                                String fontName = fontNames.get(which) + ".ttf";
                                                Typeface typeface = Typeface.createFromAsset(
                                                        getResources().getAssets(), fontName);

                                                ((TextSticker) stickerView.getCurrentSticker()).setTypeface(typeface);
                                                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                                                stickerView.invalidate();
                                            }
                                        });

                        builder.show();
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 5: {  // Text Color
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {

                        ColorPickerDialogBuilder.with(BgActivity.this)
                                .setTitle("select color")
                                .initialColor(Color.WHITE) // default white
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .density(8)
                                .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                                    // The check is repeated because the selected sticker can
                                    // change while the picker is open.
                                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                                        ((TextSticker) stickerView.getCurrentSticker()).setTextColor(selectedColor);
                                        stickerView.invalidate();
                                    }
                                })
                                .setNegativeButton("cancel", (dialog, which) -> {})
                                .build().show();

                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 6: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.GONE);
                        opacityPanel.setVisibility(View.GONE);
                        sizePanel.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 7: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.VISIBLE);
                        opacityPanel.setVisibility(View.GONE);
                        sizePanel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 8: {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.GONE);
                        opacityPanel.setVisibility(View.VISIBLE);
                        sizePanel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(BgActivity.this, "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Turns the fetched JSON into background categories. bgList is assigned before the adapter is
     * built because the adapter's count and titles read it. Each successful load replaces the
     * pager adapter, and errors are ignored, which leaves the pager empty.
     */
    private void loadBackgroundPage(final JSONObject raw, final int id) {
        new SimpleCategoriesLoader(raw, new SimpleCategoriesLoader.SimpleCategoriesListener() {
            @Override
            public void onLoaded(List<CategoryTab> categories) {
                Log.e("loaded", "" + id);
                bgList = categories;
                pagerAdapter = new BackgroundPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // no-op
            }
        });
    }

}
