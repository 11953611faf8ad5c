/*
 * Loads an image named by the launching intent, lets the user paint a blur or shape-pattern effect
 * over it through a two-bitmap DrawingViewnew, and saves the resulting canvas. onCreate measures
 * the screen, binds views and decodes the image into originalBitmap, and resetBitmaps builds the
 * first drawing view. Tab buttons, the shape strip and the blur-level bar start a BlurTask, which
 * runs applyBlurType on a worker thread and then, on the UI thread, either rebuilds the drawing
 * view or only swaps its background. The mode flags and bitmap fields are shared between those two
 * threads and between the handlers. Saving copies the canvas, hands it to BitmapSaveTask,
 * broadcasts the saved path and closes the screen.
 */
package com.telrania.traditionalgirl.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.view.DrawingViewnew;
import com.squareup.picasso.Picasso;

import imaging.BitmapDecoder;
import tasks.BitmapSaveTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import shapes.ShapeLayer;
import shapes.ShapeRenderer;

public class BlurActivity extends AppCompatActivity {

    /**
     * Replaced by a new instance on every setupDrawingView call, so strokes on the previous
     * instance are dropped with it.
     */
    public DrawingViewnew drawingView;
    public SeekBar blurLevelSeekBar, brushSizeSeekBar;
    /**
     * Radius for effect 0. The bar's initial setProgress runs before its listener is attached, so
     * this stays 48 until the user moves the bar, and blurBitmap clamps 48 to 25.
     */
    public int blurLevel = 48;
    public RecyclerView blurTypesView;
    /**
     * Index order, set in bindViews, is 0 blur, 1 full blur, 2 adjust, 3 erase, and selectModeTab
     * relies on it.
     */
    public ImageView[] modeIcons = new ImageView[4];
    public TextView[] modeLabels = new TextView[4];
    public FrameLayout canvasLayout;
    /**
     * originalBitmap is the decoded image. baseBitmap is set back to it before every effect, so
     * effects never stack. blurredBitmap holds the latest effect output.
     */
    public Bitmap baseBitmap, originalBitmap, blurredBitmap;
    public int screenWidth;
    public int screenHeight;
    public int activeColor, inactiveColor;
    /**
     * Bar progress divided by 100, so 0.1 to 1.0 once the bar is touched, and passed as the alpha
     * of every shape layer.
     */
    public float blurScale = 1f;
    public boolean fullBlurMode = false;
    /**
     * stepCount steers onPostExecute. It starts at 2 and applyBlurType adds one per normal blur.
     * Full blur sets it to 1, so the first normal blur afterwards raises it to exactly 2 and
     * rebuilds the view. selectedShape is the highlighted strip position, and -1 highlights none.
     */
    public int stepCount = 2, blurType, selectedShape = -1;
    /**
     * Both tasks are kept so onDestroy can cancel them.
     */
    public BitmapSaveTask saveTask;
    public BlurTask blurTask;
    public LinearLayout seekBarLayout;
    public ImageView recyclerBackground;
    public ShapeAdapter shapeAdapter;

    /**
     * Completion callback handed to BitmapSaveTask. It broadcasts the saved path locally under the
     * NOTIFY_DONE action, then closes with the exit transition where API 21+ supports it.
     */
    private void notifyDoneAndFinish(String savedImagePath) {
        Intent localIntent = new Intent("android.intent.action.NOTIFY_DONE");
        localIntent.putExtra(MainActivity.IMAGE_PATH_EXTRA, savedImagePath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so the exit dialog can take it as a
     * method reference.
     */
    private void finishOnExit(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Tapping the backdrop behind the shape strip hides all controls and greys every tab. A
     * NullPointerException from an unfilled slot is logged instead of crashing.
     */
    private void onRecyclerBackClick(View view) {
        hideControls();
        try {
            for (ImageView icon : modeIcons) {
                icon.setColorFilter(inactiveColor);
            }
            for (TextView label : modeLabels) {
                label.setTextColor(inactiveColor);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /* Blurs the whole bitmap with RenderScript; the radius is clamped to 1..25 */

    public Bitmap blurBitmap(Bitmap bitmap, int radius) {

        Bitmap outputBitmap = null;
        if (bitmap != null) {

            // Radius 0 returns the input object itself, not a copy. Negative radii become 1.
            if (radius == 0) return bitmap;
            if (radius < 1) radius = 1;
            if (radius > 25) radius = 25;

            // The scale factor is 1, so this keeps the original width and height.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round((1 * bitmap.getWidth())), Math.round((1 * bitmap.getHeight())), false);
            // The output starts as a copy with the same size and pixels, which gives the blur a
            // bitmap to write into.
            outputBitmap = Bitmap.createBitmap(scaledBitmap);

            RenderScript renderScript = RenderScript.create(this);
            // U8_4 is four 8-bit channels per pixel, the element the allocations below are created
            // with.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation allocationInput = Allocation.createFromBitmap(renderScript, scaledBitmap);
            Allocation allocationOutput = Allocation.createFromBitmap(renderScript, outputBitmap);
            blurScript.setRadius(radius);
            blurScript.setInput(allocationInput);
            blurScript.forEach(allocationOutput);
            // The blur writes into the output allocation, and copyTo moves those pixels back into
            // outputBitmap.
            allocationOutput.copyTo(outputBitmap);
            // Each blur makes its own context, so its native memory and threads go with it.
            allocationInput.destroy();
            allocationOutput.destroy();
            blurScript.destroy();
            renderScript.destroy();

        }
        // Null when the input was null.
        return outputBitmap;
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels. Returns 0 when the theme
     * defines no such attribute.
     */
    public final int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * buttonClick calls this first, so each tab starts with the strip, sliders and backdrop
     * hidden.
     */
    public final void hideControls() {

        blurTypesView.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        recyclerBackground.setVisibility(View.GONE);

    }

    /**
     * With both layers on the same unmodified image, the new drawing view shows the photo
     * unchanged.
     */
    public final void resetBitmaps() {
        baseBitmap = originalBitmap;
        blurredBitmap = originalBitmap;
        setupDrawingView(baseBitmap, blurredBitmap);
    }

    /**
     * Decodes the image bounded by the usable screen size and sizes the canvas frame to the
     * bitmap's exact pixel size, centred. A decode that throws, returns null (getWidth then
     * throws) or runs out of memory ends the activity. A successful load returns early to skip
     * that finish().
     */
    public final void loadImage(String imagePath) {
        try {
            BitmapDecoder bitmapDecoder = new BitmapDecoder();
            Bitmap loadedBitmap = bitmapDecoder.decodeSampledBitmap(imagePath, screenWidth, screenHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(loadedBitmap.getWidth(), loadedBitmap.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            canvasLayout.setLayoutParams(layoutParams);
            originalBitmap = loadedBitmap;
            resetBitmaps();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Runs on BlurTask's worker thread and only writes fields. The UI thread applies the result in
     * onPostExecute.
     */
    public final void applyBlurType(int blurType) {
        baseBitmap = originalBitmap;
        // Full blur mode leaves stepCount alone. For example, a normal blur after launch raises it
        // from 2 to 3, so onPostExecute only swaps the background.
        if (!fullBlurMode) stepCount++;

        switch (blurType) {
            case 0:
                // blurLevel is the blur radius here. The blur-level bar keeps it in
                // 10..100, so blurBitmap clamps anything above 25 down to 25. For example,
                // progress 40 gives radius 25 and progress 12 gives radius 12.
                blurredBitmap = blurBitmap(baseBitmap, blurLevel);
                break;
            // Cases 1 to 8 pass one or more ShapeLayer specs to ShapeRenderer, all with blurScale
            // as alpha. The products work out as 8 * 6 = 48, 1.5f * 8 = 12 and 0.75f * 8 = 6.
            case 1:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(8 * 6)
                                .setSize(50f)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            case 2:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Square))
                                .setResolution(8 * 6)
                                .setSize(50f)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            case 3:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(8 * 6)
                                .setSize(50f)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            case 4:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Square))
                                .setResolution(8 * 6)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(1.5f * 8)
                                .setSize(1.0f * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(1.5f * 8)
                                .setSize(1.0f * 8)
                                .setOffset( 0.75f * 8)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            case 5:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(6 * 8)
                                .setSize(50f)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(6 * 8)
                                .setOffset(3 * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(1 * 8)
                                .setSize(6f)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            // Five layers at resolution 32, with sizes 26, 18 (2.25 * 8) and 12 (1.5 * 8) and
            // offsets 15, 13, 10 and 8.
            case 6:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Square))
                                .setResolution(4 * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(4 * 8)
                                .setOffset(15f)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(4 * 8)
                                .setSize(26f)
                                .setAlpha(blurScale)
                                .setOffset(13f)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(4 * 8)
                                .setSize(2.25f * 8)
                                .setAlpha(blurScale)
                                .setOffset( 1.25f * 8)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(4 * 8)
                                .setSize(1.5f * 8)
                                .setAlpha(blurScale)
                                .setOffset( 1 * 8)
                                .build()
                );
                break;
            case 7:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(3 * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Circle))
                                .setResolution(3 * 8)
                                .setSize(1.125f * 8)
                                .setOffset( 1.5f * 8)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            case 8:
                blurredBitmap = ShapeRenderer.render(baseBitmap,
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(3 * 8)
                                .setSize(3.125f * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Diamond))
                                .setResolution(3 * 8)
                                .setOffset(1.5f * 8)
                                .setAlpha(blurScale)
                                .build(),
                        (new ShapeLayer.Builder(ShapeLayer.Shape.Square))
                                .setResolution(3 * 8)
                                .setAlpha(0.6f)
                                .setAlpha(blurScale)
                                .build()
                );
                break;
            // Only reached for positions outside 0..8, such as -1 from a detached holder.
            // blurredBitmap then keeps its previous value.
            default:
                break;
        }
    }

    /**
     * modeIndex must be 0..3 or the array access throws.
     */
    public final void selectModeTab(int modeIndex) {
        for (ImageView icon : modeIcons) {
            icon.setColorFilter(inactiveColor);
        }
        for (TextView label : modeLabels) {
            label.setTextColor(inactiveColor);
        }
        modeIcons[modeIndex].setColorFilter(activeColor);
        modeLabels[modeIndex].setTextColor(activeColor);
    }

    public final void bindViews() {
        modeIcons[0] = findViewById(R.id.image_blur);
        modeIcons[1] = findViewById(R.id.image_full_blur);
        modeIcons[2] = findViewById(R.id.image_adjust);
        modeIcons[3] = findViewById(R.id.image_erase);
        modeLabels[0] = findViewById(R.id.text_blur);
        modeLabels[1] = findViewById(R.id.text_full_blur);
        modeLabels[2] = findViewById(R.id.text_adjust);
        modeLabels[3] = findViewById(R.id.text_erase);
        canvasLayout = findViewById(R.id.rl_main);
        blurTypesView = findViewById(R.id.rv_blurtypes);
        seekBarLayout = findViewById(R.id.ll_seekbars);
        blurLevelSeekBar = findViewById(R.id.sb_blur_level);
        brushSizeSeekBar = findViewById(R.id.sb_brush_size);
        recyclerBackground = findViewById(R.id.recyclerback);
    }

    /**
     * Removes every child first, so the frame holds only the new view. The layout size comes from
     * baseBitmap whatever bitmaps are passed. The brush size is copied in because a fresh view
     * does not know the bar's value.
     */
    public final void setupDrawingView(Bitmap topBitmap, Bitmap bottomBitmap) {
        drawingView = new DrawingViewnew(this);
        canvasLayout.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(baseBitmap.getWidth(), baseBitmap.getHeight());
        canvasLayout.addView(drawingView, layoutParams);
        drawingView.setmainbitmap(topBitmap);
        drawingView.setbackgroundbitmap(bottomBitmap);
        drawingView.setstrokesize(brushSizeSeekBar.getProgress());
    }

    public void buttonClick(View button) {
        hideControls();
        switch (button.getId()) {
            // Only reveals the sliders and starts no blur.
            case R.id.ll_adjust:
                selectModeTab(2);
                seekBarLayout.setVisibility(View.VISIBLE);
                break;
            // Leaves full blur mode, highlights the first thumbnail and runs effect 0 straight
            // away.
            case R.id.ll_blur:
                fullBlurMode = false;
                selectedShape = 0;
                shapeAdapter.notifyDataSetChanged();
                selectModeTab(0);
                Toast.makeText(this, "Drag Your Finger To Apply Blur", Toast.LENGTH_SHORT).show();
                blurType = 0;
                new BlurTask().execute();
                blurTypesView.setVisibility(View.VISIBLE);
                recyclerBackground.setVisibility(View.VISIBLE);
                blurTypesView.smoothScrollToPosition(0);
                break;
            case R.id.ll_erase:
                selectModeTab(3);
                Toast.makeText(this, "Drag Your Finger To Erase", Toast.LENGTH_SHORT).show();
                // Gives the view the unblurred base as its background bitmap in place of the
                // blurred one.
                drawingView.setbackgroundbitmap(baseBitmap);
                break;
            case R.id.ll_full_blur:
                selectModeTab(1);
                selectedShape = 0;
                fullBlurMode = true;
                shapeAdapter.notifyDataSetChanged();
                // Set to 1 so the next normal blur makes it 2 and rebuilds the view with the
                // original on top.
                stepCount = 1;
                blurType = 0;
                new BlurTask().execute();
                blurTypesView.setVisibility(View.VISIBLE);
                recyclerBackground.setVisibility(View.VISIBLE);
                blurTypesView.smoothScrollToPosition(0);
                Toast.makeText(this, "Full Blur Mode ", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_save:
                // Saving the blurred canvas
                canvasLayout.setDrawingCacheEnabled(true);
                saveTask = new BitmapSaveTask(this, this::notifyDoneAndFinish);
                // The cache must be copied before it is disabled below, because disabling the
                // drawing cache destroys the cached bitmap.
                Bitmap canvasBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                saveTask.execute(canvasBitmap);
                canvasLayout.setDrawingCacheEnabled(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Not cancellable, so the dialog only closes through Exit, which finishes the activity, or
        // Cancel.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit!");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", this::finishOnExit)
                .setNegativeButton("Cancel", BlurActivity::cancelDialog);
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_blur);

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            // Screen height minus the action bar is the bound the image is decoded against.
            screenHeight = displayMetrics.heightPixels - getActionBarHeight();
            bindViews();
            String imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_EXTRA);
            // With no path, nothing is decoded and no drawing view is created.
            if (imagePath != null) {
                loadImage(imagePath);
            }
            blurTypesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            shapeAdapter = new ShapeAdapter();
            blurTypesView.setAdapter(shapeAdapter);
            activeColor = getResources().getColor(R.color.colorPrimary);
            inactiveColor = getResources().getColor(R.color.black);
            for (ImageView icon : modeIcons) {
                icon.setColorFilter(inactiveColor);
            }

            // Set before the listener is attached, so blurLevel keeps 48 and blurScale keeps 1f at
            // start.
            blurLevelSeekBar.setMax(100);
            blurLevelSeekBar.setProgress(100);
            brushSizeSeekBar.setMax(100);
            brushSizeSeekBar.setProgress(40);

            blurLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress below 10 counts as 10. For example, progress 5 gives blurScale 0.1
                    // and blurLevel 10.
                    progress = Math.max(progress, 10);
                    blurScale = ((float) progress) / 100;
                    blurLevel = progress;
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Restoring progress 100 fires onProgressChanged, which sets blurScale 1.0 and
                // blurLevel 100, but it starts no blur.
                private void onCancelClicked(DialogInterface dialog, int which) {
                    blurLevelSeekBar.setProgress(100);
                    dialog.cancel();
                }

                private void onContinueClicked(DialogInterface dialog, int which) {
                    new BlurTask().execute();
                    dialog.cancel();
                }

                // In full blur mode a rerun rebuilds the drawing view and discards strokes, so the
                // user confirms first. In other modes the blur reruns at once.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (fullBlurMode) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BlurActivity.this);
                        alertDialogBuilder.setTitle("Warning");
                        alertDialogBuilder.setMessage("Changing Blur Level will lose your current drawing progress !")
                                .setCancelable(false)
                                .setPositiveButton("continue", this::onContinueClicked)
                                .setNegativeButton("cancel", this::onCancelClicked)
                                .create();
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } else {
                        new BlurTask().execute();
                    }
                }
            });
            brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Brush size follows the bar live, 0..100, and is separate from blurLevel.
                    drawingView.setstrokesize(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            recyclerBackground.setOnClickListener(this::onRecyclerBackClick);
            // The screen opens on the blur tab with the first thumbnail highlighted. No task runs,
            // so the photo stays plain until a shape or tab is picked.
            fullBlurMode = false;
            selectedShape = 0;
            shapeAdapter.notifyDataSetChanged();
            selectModeTab(0);
            blurType = 0;
            blurTypesView.setVisibility(View.VISIBLE);
            recyclerBackground.setVisibility(View.VISIBLE);
            blurTypesView.smoothScrollToPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The inner class holds the activity, so the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class BlurTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        /**
         * Must be built on the UI thread, because it creates a dialog here.
         */
        public BlurTask() {
            // The newest blur is the one onDestroy cancels.
            blurTask = this;
            progressDialog = new ProgressDialog(BlurActivity.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Blurring image...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable, so back cannot close the spinner while the effect runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            applyBlurType(blurType);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (fullBlurMode) {
                setupDrawingView(blurredBitmap, blurredBitmap);
            } else if (stepCount != 2) {
                drawingView.setbackgroundbitmap(blurredBitmap);
            } else {
                setupDrawingView(baseBitmap, blurredBitmap);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        // So is a blur, and its dialog is closed with the screen.
        if (blurTask != null && !blurTask.isCancelled()) {
            blurTask.cancel(true);
            // A cancelled AsyncTask skips onPostExecute, where the dialog would otherwise be
            // dismissed.
            blurTask.progressDialog.dismiss();
        }
        if (blurTypesView != null) {
            // Detaching the adapter lets the strip drop its holders and click lambdas.
            blurTypesView.setAdapter(null);
        }
        super.onDestroy();
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        /**
         * The entry at index i is the thumbnail for blurType i in applyBlurType, so reordering
         * entries changes which effect each thumbnail starts.
         */
        public final int[] shapeDrawables = {
                R.drawable.blrth9, R.drawable.blrth1, R.drawable.blrth2,
                R.drawable.blrth3, R.drawable.blrth4, R.drawable.blrth5,
                R.drawable.blrth6, R.drawable.blrth7, R.drawable.blrth8
        };

        public ShapeAdapter() {
        }

        /**
         * A holder that is no longer bound gives position -1, which reaches the default case.
         * notifyDataSetChanged rebinds every row so the highlight moves.
         */
        private void onItemClick(ShapeViewHolder holder, View view) {
            blurType = holder.getAdapterPosition();
            new BlurTask().execute();
            selectedShape = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            try {
                // Skips holders whose adapter position is -1.
                if (holder.getAdapterPosition() >= 0) {
                    Picasso.with(BlurActivity.this)
                            .load(shapeDrawables[holder.getAdapterPosition()])
                            .into(holder.imageView);
                    holder.imageView.setOnClickListener(view -> onItemClick(holder, view));
                    if (selectedShape == position) {
                        holder.imageView.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.OVERLAY);
                    } else {
                        // Holders are recycled, so a row that is not selected must clear any
                        // highlight left from an earlier binding.
                        holder.imageView.clearColorFilter();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row itself.
            View view = getLayoutInflater().inflate(R.layout.item_shape, parent, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return shapeDrawables.length;
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public ShapeViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.shapeview);
            }
        }
    }
}
