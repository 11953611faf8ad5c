/*
 * Lets the user edit one picture from storage with a filter, a border and an overlay, then save
 * the result. The picture path arrives in the intent. Filters are previewed through GPUImage on
 * the surface view, and the Done button applies the chosen filter into currentBitmap. The border,
 * bokeh and lighting tabs set effectCategory and refCode before loadEffects runs. Loading then
 * goes in order: a Parse row, its JSON file fetched with Volley, the shared items list, and the
 * grid adapter, which loads the tapped picture with Picasso. Saving snapshots saveLayout, writes
 * it with BitmapSaveTask, sends the saved path as a local broadcast and finishes.
 */
package com.telrania.traditionalgirl.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.MyApplication;
import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.EffectUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import adapters.EffectAdapter;
import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;
import models.EffectItem;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import touch.StickerTouchListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectsActivity extends AppCompatActivity implements EffectAdapter.EffectSelectListener {


    /**
     * onEffectSelected indexes this with adapter position minus one, because position 0 is the
     * pass-through filter. There are 24 entries, so position 1 gives ACV_FUGU and position 24
     * gives ACV_ZEEBRA (index 23).
     */
    public final EffectUtils.EffectType effectTypes[] = {
            EffectUtils.EffectType.ACV_FUGU,
            EffectUtils.EffectType.ACV_DANHUANG,
            EffectUtils.EffectType.ACV_DANLAN,
            EffectUtils.EffectType.ACV_AIMEI,
            EffectUtils.EffectType.ACV_GAOLENG,
            EffectUtils.EffectType.ACV_HUAIJIU,
            EffectUtils.EffectType.ACV_JIAOPIAN,
            EffectUtils.EffectType.ACV_KEAI,
            EffectUtils.EffectType.ACV_LOMO,
            EffectUtils.EffectType.ACV_MORENJIAQIANG,
            EffectUtils.EffectType.ACV_NUANXIN,
            EffectUtils.EffectType.ACV_QINGXIN,
            EffectUtils.EffectType.ACV_RIXI,
            EffectUtils.EffectType.ACV_WENNUAN,
            EffectUtils.EffectType.ACV_CURVES01,
            EffectUtils.EffectType.ACV_CURVES02,
            EffectUtils.EffectType.ACV_CURVES03,
            EffectUtils.EffectType.ACV_AQUA,
            EffectUtils.EffectType.ACV_ARROW,
            EffectUtils.EffectType.ACV_BERRY,
            EffectUtils.EffectType.ACV_GREEN,
            EffectUtils.EffectType.ACV_MIXED,
            EffectUtils.EffectType.ACV_YELLOW,
            EffectUtils.EffectType.ACV_ZEEBRA,

    };
    /**
     * The image being edited. loadImage sets it, and applyEffect replaces it with the filtered
     * render, so a later filter works on the already filtered image.
     */
    public Bitmap currentBitmap;
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    public BitmapSaveTask saveTask;
    public GPUImage gpuImage;
    /**
     * The height has the action bar subtracted. Both values bound the decoded image size, and the
     * width also sizes the grid cells.
     */
    public int screenWidth, screenHeight;
    public SurfaceView surfaceView;
    public RecyclerView effectsList;
    public ImageView effectsButton, borderButton, bokehButton, spaceButton;
    public TextView effectsLabel, borderLabel, bokehLabel, spaceLabel;

    /**
     * Applied by highlightTab: selectedColor marks the active tab and normalColor marks every
     * other tab.
     */
    public int selectedColor;
    public int normalColor;
    public ImageView doneButton;

    /**
     * borderImage shows the border as its background, bokehImage holds the overlay picture, and
     * mainImage shows currentBitmap. All three sit in saveLayout, which is what gets captured on
     * save.
     */
    public ImageView borderImage, bokehImage, mainImage;
    public FrameLayout saveLayout;
    /**
     * Moved between mainImage and bokehImage by the tab handlers, so dragging moves whichever
     * layer the current tab edits.
     */
    public StickerTouchListener touchHandler;
    /**
     * Used as the JSON array key in parseItems. onDeleteClick and the item target also use it to
     * choose between the border and the overlay, so it must be set before loadEffects.
     */
    public String effectCategory;
    public FrameLayout localContentLayout;
    public ProgressDialog progressDialog;
    /**
     * Filled by parseItems and read by ServerContentAdapter. It is final so both always work on
     * the same list object.
     */
    public final ArrayList<EffectItem> items = new ArrayList<>();
    /**
     * Matched against the refCode column of the Parse AppXML table to find which JSON file to
     * fetch.
     */
    public int refCode;
    public RecyclerView serverContentList;
    public ServerContentAdapter serverAdapter;
    public LinearLayout alphaLayout;
    public ImageView startButton;
    public TextView lineText;

    /**
     * RESULT_CANCELED tells the caller that no edited image comes back.
     */
    private void exitActivity(DialogInterface dialog, int id) {

        setResult(RESULT_CANCELED);
        dialog.dismiss();
        finish();
    }

    /**
     * The Cancel choice only closes the dialog, so editing goes on.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {

        dialog.dismiss();
    }

    /**
     * Closes the dialog and says the load failed, leaving the grid empty.
     */
    private void onRequestError(VolleyError error) {

        progressDialog.dismiss();
        Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The response holds a base "imageUrl" string and an array named by effectCategory. Each entry
     * may carry name, changeTag, image and productId, and fields that are absent stay unset on the
     * item. A missing category array throws here, which the catch handles by only closing the
     * dialog.
     */
    private void parseItems(JSONObject response) {

        try {
            String cdnUrl = response.getString("imageUrl");
            JSONArray jsonArray = response.getJSONArray(effectCategory);
            EffectItem item;
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new EffectItem();
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("name")) {
                    item.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("changeTag")) {
                    item.setChangeTag(jsonObject.getString("changeTag"));
                }
                if (jsonObject.has("image")) {
                    // Image paths in the file are relative. For example, imageUrl "base/" and
                    // image "a.png" give "base/a.png".
                    item.setImage(cdnUrl + jsonObject.getString("image"));
                }
                if (jsonObject.has("productId")) {
                    item.setProductId(jsonObject.getString("productId"));
                }
                items.add(item);
            }
            // The adapter learns of the new items here; queryEffects told it of the clear.
            serverAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * A GET with no body. Volley hands the JSON object to parseItems on success, or the error to
     * onRequestError, on the main thread. The request runs on the application-wide queue.
     */
    public final void requestJson(String jsonUrl) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null, this::parseItems, this::onRequestError);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @SuppressLint("SetTextI18n")
    public final void queryEffects(final int refCode) {

        // Items from the previous category are discarded, so switching tabs replaces the grid
        // contents rather than appending to them. The grid is told at once, so no old cell
        // stays to be tapped if this load fails.
        items.clear();
        serverAdapter.notifyDataSetChanged();
        try {
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("AppXML");
            parseQuery.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            parseQuery.whereEqualTo("refCode", refCode);
            parseQuery.getFirstInBackground((parseObject, e) -> onQueryDone(parseObject, e));
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * On success, the row's jsonFile URL is passed to requestJson, which carries the load on. Any
     * Parse error ends the load here with a toast.
     */
    private void onQueryDone(ParseObject parseObject, ParseException e) {

        if (e == null) {
            try {
                // If the key is absent or not a file, the cast or getUrl throws. The catch below
                // then only closes the dialog, so the grid stays empty.
                ParseFile parseFile = (ParseFile) parseObject.get("jsonFile");
                String fileUrl = parseFile.getUrl();
                requestJson(fileUrl);
                Log.e("url", "" + parseFile.getUrl());
            } catch (Exception e1) {
                try {
                    progressDialog.dismiss();
                    e1.printStackTrace();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders gpuImage's current filter onto the image last given to it and makes the result the
     * new base shown in mainImage. Until this runs, a selected filter is only a preview.
     */
    public final void applyEffect() {

        currentBitmap = gpuImage.getBitmapWithFilterApplied();
        mainImage.setImageBitmap(currentBitmap);
    }

    /**
     * Resolves the theme's actionBarSize and converts that dimension to pixels for the current
     * density, or returns 0 if the theme has none. For example, 56dp at density 3 gives 168 px.
     */
    public final int getActionBarHeight() {

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Decodes the file at a size bounded by the screen, then sizes saveLayout to the bitmap's
     * exact pixel size and centres it, so the overlays and the saved capture line up with the
     * picture. Any exception or OutOfMemoryError falls through to finish(); a successful load
     * returns before reaching it.
     */
    public final void loadImage(String path) {

        try {
            BitmapDecoder bitmapDecoder = new BitmapDecoder();
            Bitmap bitmap = bitmapDecoder.decodeSampledBitmap(path, screenWidth, screenHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            saveLayout.setLayoutParams(layoutParams);
            currentBitmap = bitmap;
            mainImage.setImageBitmap(currentBitmap);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

            error.printStackTrace();
        }

        finish();
    }

    /**
     * Called before each tab shows its own controls. The border and overlay images stay as they
     * are, so chosen layers survive tab switches.
     */
    public final void hideAllViews() {

        surfaceView.setVisibility(View.GONE);
        effectsList.setVisibility(View.GONE);
        localContentLayout.setVisibility(View.GONE);
        alphaLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        lineText.setVisibility(View.GONE);
    }

    /**
     * Reports true only when an active network exists and is connected; with no
     * ConnectivityManager it reports false.
     */
    public final boolean isNetworkAvailable() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Resets all four tabs and then colours one of them. A position outside 0 to 3, such as the -1
     * used in onCreate, leaves every tab in the normal colour.
     */
    public final void highlightTab(int tabPosition) {

        effectsButton.setColorFilter(normalColor);
        borderButton.setColorFilter(normalColor);
        bokehButton.setColorFilter(normalColor);
        spaceButton.setColorFilter(normalColor);
        effectsLabel.setTextColor(normalColor);
        borderLabel.setTextColor(normalColor);
        bokehLabel.setTextColor(normalColor);
        spaceLabel.setTextColor(normalColor);
        switch (tabPosition) {
            case 0:
                effectsButton.setColorFilter(selectedColor);
                effectsLabel.setTextColor(selectedColor);
                break;
            case 1:
                borderButton.setColorFilter(selectedColor);
                borderLabel.setTextColor(selectedColor);
                break;
            case 2:
                bokehButton.setColorFilter(selectedColor);
                bokehLabel.setTextColor(selectedColor);
                break;
            case 3:
                spaceButton.setColorFilter(selectedColor);
                spaceLabel.setTextColor(selectedColor);
                break;

        }
    }

    /**
     * Captures saveLayout as drawn, meaning the picture plus border and overlay at their current
     * positions and alpha. The copy is taken while the drawing cache is enabled, before it is
     * turned off again.
     */
    public final void saveImage() {

        saveLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
        saveLayout.setDrawingCacheEnabled(false);
        // The task reports the saved file path to finishWithResult.
        saveTask = new BitmapSaveTask(this, path -> finishWithResult(path));
        saveTask.execute(bitmap);
    }

    /**
     * Sends the path under MainActivity.IMAGE_PATH_EXTRA as a local broadcast, which reaches only
     * receivers in this app's process, instead of setting an activity result.
     */
    private void finishWithResult(String path) {

        Intent intent = new Intent("android.intent.action.NOTIFY_DONE");
        intent.putExtra(MainActivity.IMAGE_PATH_EXTRA, path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only the Exit button leaves, through exitActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", (dialog, id) -> exitActivity(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        builder.create().show();
    }

    /**
     * Gives gpuImage the current bitmap again, so the preview includes any filter applied earlier.
     * Without a bitmap, only the tab highlight changes.
     */
    private void onEffectsTabClick(View view) {
        highlightTab(0);
        hideAllViews();
        if (currentBitmap != null) {
            surfaceView.setVisibility(View.VISIBLE);
            effectsList.setVisibility(View.VISIBLE);
            lineText.setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.drawable_done);
            gpuImage.setImage(currentBitmap);
        }

    }

    /**
     * effectCategory and refCode must be set before loadEffects, because queryEffects and later
     * parseItems read them. Dragging on this tab moves mainImage.
     */
    private void onBorderTabClick(View view) {
        highlightTab(1);
        hideAllViews();
        effectCategory = "borders";
        refCode = 294;
        loadEffects();
        mainImage.setOnTouchListener(touchHandler);
        bokehImage.setOnTouchListener(null);
    }

    /**
     * Dragging on this tab moves the overlay instead of the main picture.
     */
    private void onBokehTabClick(View view) {
        highlightTab(2);
        hideAllViews();
        effectCategory = "bokeh";
        refCode = 295;
        loadEffects();
        mainImage.setOnTouchListener(null);
        bokehImage.setOnTouchListener(touchHandler);
    }

    /**
     * Lighting items go into the same bokehImage as bokeh items, so picking one replaces the
     * other.
     */
    private void onSpaceTabClick(View view) {
        highlightTab(3);
        hideAllViews();
        effectCategory = "lighting";
        refCode = 296;
        loadEffects();
        mainImage.setOnTouchListener(null);
        bokehImage.setOnTouchListener(touchHandler);
    }

    /**
     * Done has two roles. While the filter strip is showing, it applies the previewed filter;
     * otherwise it saves the composed picture.
     */
    private void onDoneClick(View view) {
        if (effectsList.getVisibility() == View.VISIBLE) {
            applyEffect();
            hideAllViews();
        } else {
            saveImage();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels - getActionBarHeight();
            effectsList = findViewById(R.id.rv_effects);
            // The filters appear as one horizontal strip, and EffectAdapter reports taps back
            // through onEffectSelected.
            effectsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            effectsList.setAdapter(new EffectAdapter(getLayoutInflater(), this));
            effectsButton = findViewById(R.id.image_effects);
            effectsButton.setOnClickListener(this::onEffectsTabClick);
            borderButton = findViewById(R.id.image_border);
            borderButton.setOnClickListener(this::onBorderTabClick);
            bokehButton = findViewById(R.id.image_bokeh);
            bokehButton.setOnClickListener(this::onBokehTabClick);
            spaceButton = findViewById(R.id.image_space);
            spaceButton.setOnClickListener(this::onSpaceTabClick);
            effectsLabel = findViewById(R.id.text_effects);
            borderLabel = findViewById(R.id.text_border);
            bokehLabel = findViewById(R.id.text_bokeh);
            spaceLabel = findViewById(R.id.text_space);
            selectedColor = getResources().getColor(R.color.colorPrimary);
            normalColor = getResources().getColor(R.color.black);
            highlightTab(-1);
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the dialog stays until a load path dismisses it.
            progressDialog.setCancelable(false);
            saveLayout = findViewById(R.id.fl_save);
            borderImage = findViewById(R.id.image_border_bitmap);
            bokehImage = findViewById(R.id.image_bokeh_bitmap);
            bokehImage.setOnTouchListener(touchHandler);

            mainImage = findViewById(R.id.image_main_bitmap);
            // With no path the activity is finished, but finish() does not stop onCreate, so the
            // rest of the setup still runs.
            String imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            if (imagePath != null) {
                loadImage(imagePath);
            } else {
                finish();
            }
            touchHandler = new StickerTouchListener(null);
            mainImage.setOnTouchListener(touchHandler);
            surfaceView = findViewById(R.id.sv_effects);
            gpuImage = new GPUImage(this);
            // The cast needs the sv_effects view in the layout to be a GLSurfaceView. Otherwise it
            // throws, and the outer catch closes the activity.
            gpuImage.setGLSurfaceView((GLSurfaceView) surfaceView);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            gpuImage.setBackgroundColor(255.0f, 255.0f, 255.0f);
            gpuImage.setImage(currentBitmap);
            doneButton = findViewById(R.id.image_effects_done);
            doneButton.setOnClickListener(this::onDoneClick);
            serverContentList = findViewById(R.id.rv_server_content);
            // Three columns, matching the screenWidth / 3 square cells set in
            // ServerContentViewHolder.
            serverContentList.setLayoutManager(new GridLayoutManager(this, 3));
            serverAdapter = new ServerContentAdapter();
            serverContentList.setAdapter(serverAdapter);
            localContentLayout = findViewById(R.id.fl_local_content);

            ImageView deleteButton = findViewById(R.id.image_effects_delete);
            deleteButton.setOnClickListener(this::onDeleteClick);

            ImageView hideButton = findViewById(R.id.image_effects_hide);
            hideButton.setOnClickListener(this::onHideClick);

            alphaLayout = findViewById(R.id.ll_alpha);
            startButton = findViewById(R.id.image_start);
            startButton.setOnClickListener(this::onStartClick);

            ImageView startBackButton = findViewById(R.id.image_sb_back);
            startBackButton.setOnClickListener(this::onStartBackClick);

            SeekBar seekBar = findViewById(R.id.sb_alpha);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is passed straight to the overlay as its image alpha, which
                    // ImageView reads on a 0 to 255 scale.
                    bokehImage.setImageAlpha(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            lineText = findViewById(R.id.text_line);
            // The screen opens on the effects tab: its highlight, the preview surface, the filter
            // strip and the Done icon.
            highlightTab(0);
            hideAllViews();
            surfaceView.setVisibility(View.VISIBLE);
            effectsList.setVisibility(View.VISIBLE);
            lineText.setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.drawable_done);
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Closes the alpha slider that onStartClick opened.
     */
    private void onStartBackClick(View v) {
        alphaLayout.setVisibility(View.GONE);
        lineText.setVisibility(View.GONE);
    }

    /**
     * Start appears only after an overlay is chosen and opens the slider for that overlay's
     * transparency.
     */
    private void onStartClick(View v) {
        lineText.setVisibility(View.VISIBLE);
        alphaLayout.setVisibility(View.VISIBLE);
    }

    private void onHideClick(View v) {
        localContentLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the border or the overlay, chosen by the current category, then closes the content
     * panel.
     */
    private void onDeleteClick(View v) {
        if (effectCategory.equalsIgnoreCase("borders")) {
            borderImage.setBackground(null);
        } else {
            bokehImage.setImageBitmap(null);
        }
        localContentLayout.setVisibility(View.GONE);
    }


    /**
     * Offline, only a toast appears: no dialog is shown and the grid is left untouched.
     */
    public final void loadEffects() {

        if (isNetworkAvailable()) {
            localContentLayout.setVisibility(View.VISIBLE);
            progressDialog.setMessage("loading...");
            progressDialog.show();
            queryEffects(refCode);
        } else {
            Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onEffectSelected(int position) {
        if (position >= 0) {
            try {
                GPUImageFilter gpuImageFilter;
                if (position == 0) {
                    // pass-through shaders: the image is drawn unchanged
                    gpuImageFilter = new GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                            "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
                } else {
                    gpuImageFilter = EffectUtils.createFilter(this, effectTypes[position - 1]);
                }
                gpuImage.setFilter(gpuImageFilter);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to apply effects", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {

        if (effectsList != null) {
            effectsList.setAdapter(null);
        }

        if (serverContentList != null) {
            serverContentList.setAdapter(null);
        }


        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Cells are square, a third of the screen width each; for example, a width of 1080 gives 360 ×
     * 360 px cells with 10 px padding around the image.
     */
    public class ServerContentViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout itemLayout;
        public final ImageView itemImage;

        public ServerContentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_rv_server_content);
            itemImage = itemView.findViewById(R.id.image_rv_server_content);
            itemLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 3, screenWidth / 3));
            itemImage.setPadding(10, 10, 10, 10);
        }
    }

    /**
     * Shows the thumbnails of the shared items list. A tap loads the full picture into the border
     * or overlay layer.
     */
    public class ServerContentAdapter extends RecyclerView.Adapter<ServerContentViewHolder> {
        // Picasso holds a Target only weakly; this keeps the tapped item's until it loads.
        public Target itemTarget;

        @Override
        public ServerContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ServerContentViewHolder(getLayoutInflater().inflate(R.layout.item_rv_server_or_local_content, parent, false));
        }

        @Override
        public void onBindViewHolder(ServerContentViewHolder holder, int position) {
            // Binds nothing while the list is empty, such as right after queryEffects clears it.
            if (items.size() > 0) {
                Picasso.with(EffectsActivity.this).load(items.get(position).getImage()).into(holder.itemImage);
                holder.itemLayout.setOnClickListener((v) -> onItemClick(holder, v));
            }
        }

        /**
         * The position is read at tap time. It is negative when the cell no longer belongs to the
         * adapter, and then the tap does nothing. A load failure is silently ignored.
         */
        private void onItemClick(ServerContentViewHolder holder, View v) {

            if (holder.getAdapterPosition() >= 0) {
                Picasso.with(EffectsActivity.this).load(items.get(holder.getAdapterPosition()).getImage()).into(itemTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A border goes in as borderImage's background. Any other category becomes
                        // the overlay image, and the Start button appears so its alpha can be set.
                        if (effectCategory.equalsIgnoreCase("borders")) {
                            borderImage.setBackground(new BitmapDrawable(getResources(), bitmap));
                            localContentLayout.setVisibility(View.GONE);
                        } else {
                            bokehImage.setImageBitmap(bitmap);
                            localContentLayout.setVisibility(View.GONE);
                            bokehImage.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
