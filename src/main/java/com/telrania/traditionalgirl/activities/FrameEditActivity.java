package com.telrania.traditionalgirl.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import tasks.BitmapSaveTask;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.MaskableFrameLayout;
import com.telrania.traditionalgirl.Utils.SquareLayout;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import models.FrameLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.esafirm.imagepicker.features.ImagePicker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import geometry.Vec2;

import imaging.ImageHelper;
import imaging.TouchTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Also serves as the touch and click listener for the areas BuildFrameTask builds: onTouch records
 * where a touch went down and turns a still release into performClick, and onClick then tests that
 * recorded point against the clicked view.
 */
public class FrameEditActivity extends Activity implements View.OnTouchListener, View.OnClickListener {


    /**
     * File decoded as a slot's starting image whenever the downloaded image for that slot is
     * missing from the fetched map.
     */
    public static String imagePath;
    /**
     * Factor from frame design units to screen pixels, recomputed for each frame in onPostExecute;
     * every layer's left and width are multiplied by scaleX and its top and height by scaleY, then
     * rounded.
     */
    public float scaleX = 0.0f;
    public float scaleY = 0.0f;
    /**
     * The same list object as FramesActivity.frameLayers, read once in onCreate; BuildFrameTask is
     * started only when it is non-null.
     */
    public ArrayList<FrameLayer> frames;
    /**
     * The RelativeLayout every built view is added to; it is resized to each frame's on-screen
     * size and is the view whose drawing cache is saved.
     */
    public RelativeLayout container;
    public Context context;
    /**
     * Last touch point in the touched view's own coordinates, written by onTouch on ACTION_DOWN
     * and by SandboxView.onTouch on each event over a registered view, and read by onClick's
     * bounds test.
     */
    public int touchX;
    public int touchY;
    /**
     * Turned on when any shape layer's name starts with user_blur and reset by
     * BuildFrameTask.onPreExecute; while on, ShowImageTask sets a blurred copy of the picked image
     * as a background.
     */
    public boolean hasBlur = false;
    /**
     * When true, ShowImageTask clears the background of a plain FrameLayout target instead of
     * putting the new image view into it; BuildFrameTask.onPreExecute resets it to false.
     */
    public boolean hasNoBackground = false;
    public AdView adView;
    public RelativeLayout adContainer;
    /**
     * Held so onDestroy can cancel a save that is still running when the activity goes away.
     */
    public BitmapSaveTask saveTask;
    /**
     * Layout params of the last frame built; containerParams is also handed to every bg_ image
     * layer so it fills the whole frame area.
     */
    public RelativeLayout.LayoutParams containerParams;
    public RelativeLayout.LayoutParams fallbackParams;
    /**
     * Shared loader instance used by BuildFrameTask.fetch; it must be initialised in onCreate
     * before the task runs.
     */
    public static ImageLoader imageLoader;
    public Dialog adDialog;
    /**
     * Decodes the picked file in onActivityResult, given a size bound derived from screenWidth.
     */
    public ImageHelper imageHelper;
    /**
     * Path of the last picked image; it is kept across results, so a later result the picker does
     * not claim decodes and shows this same path again.
     */
    public String selectedPath;
    public ImageView backButton;
    public ImageView saveButton;

    /**
     * Ids of the grey user_ shape areas; onClick makes such an area the pending target when the
     * recorded touch lies inside it.
     */
    public List<Integer> cacheableIds = new ArrayList<Integer>();
    /**
     * Ids of every SandboxView, built slots and shown picks alike; SandboxView.onTouch only tracks
     * touch position and taps for views listed here.
     */
    public List<Integer> viewIds = new ArrayList<Integer>();
    /**
     * Ids of the SandboxView slots built by BuildFrameTask, added alongside viewIds; picks shown
     * by ShowImageTask are not added here.
     */
    public List<Integer> sandboxIds = new ArrayList<Integer>();
    /**
     * Ids of plainly coloured shape areas and bg_ image layers; onClick only logs a line for them.
     */
    public List<Integer> clickableIds = new ArrayList<Integer>();
    /**
     * Display width in pixels, taken in onCreate; it becomes the longer side of every frame on
     * screen, and with 200 added the decode bound for picks.
     */
    public int screenWidth;
    // id of the view that receives the next picked image
    public int pendingViewId;
    /**
     * Last picked image as decoded in onActivityResult; the new SandboxView draws this bitmap
     * itself, while any blurred background is made from a copy.
     */
    public Bitmap sourceBitmap=null;


    /**
     * Opens the picker at once when read access to storage is already granted; otherwise requests
     * it with code 3, and onRequestPermissionsResult opens the picker if the user grants it.
     */
    private void openGallery(View view) {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(permission)) {
            startPicker();
        } else {
            requestStoragePermission(permission, 3);
        }
    }

    /**
     * Returns false at the first permission not granted and true only when all are granted; an
     * empty array therefore gives true.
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
     * Asks for exactly one image with the camera option hidden; the chosen image comes back
     * through onActivityResult.
     */
    public void startPicker() {
        ImagePicker.create(this)
                .showCamera(false)
                .single()
                .theme(R.style.customToolbar)
                .start();
    }

    /**
     * The answer arrives in onRequestPermissionsResult with the same request code, which must
     * match the code checked there.
     */
    public final void requestStoragePermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                // An empty result list makes get(0) throw, and the catch returns with no message,
                // leaving selectedPath and the screen unchanged.
                ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(data);
                selectedPath = images.get(0).getPath();
            } catch (Exception e) {
                return;
            }
        }
        // This check also runs for results the picker did not claim, so such a result before any
        // successful pick shows the toast, and one after re-shows the earlier pick.
        if (selectedPath == null) {
            Toast.makeText(FrameEditActivity.this, "please select image again", Toast.LENGTH_SHORT).show();
        } else {

            int maxSize = screenWidth + 200;
            // Decoding happens here on the main thread, before ShowImageTask starts.
            sourceBitmap = imageHelper.decode(selectedPath, maxSize);
            // ShowImageTask does no work in the background; it only shows a progress dialog around
            // the placement done in its onPostExecute.
            new ShowImageTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        // setCancelable(false) stops the dialog from closing on back or an outside touch, so one
        // of the two buttons has to be chosen.
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FrameEditActivity.this.finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Reached through performClick from onTouch for touched areas, and through normal click
     * handling for views that only have this click listener.
     */
    public void onClick(View v) {
        if (v.getTag() != null)
            Integer.parseInt(v.getTag().toString());
        boolean isCacheable = false;
        // Linear searches of the id lists; a view id may be in both lists and each match is
        // handled independently below.
        for (Integer cacheableId : this.cacheableIds) {
            if (cacheableId.equals(Integer.valueOf(v.getId()))) {
                isCacheable = true;
                break;
            }
        }
        boolean isClickable = false;
        Iterator<Integer> it1 = this.clickableIds.iterator();
        while (true) {
            if (!it1.hasNext()) {
                break;
            } else if (it1.next().equals(Integer.valueOf(v.getId()))) {
                isClickable = true;
                break;
            }
        }
        // For a cacheable area, the point recorded on ACTION_DOWN must lie strictly inside the
        // view: on a 300 by 200 area, a touch at (150, 80) makes it the pending target, while (0,
        // 80) or (300, 80) does not.
        if (isCacheable) {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap cache = v.getDrawingCache();
            if (this.touchX > 0 && this.touchY > 0 && this.touchX < v.getWidth() && this.touchY < v.getHeight()) {
                cache.getPixel(this.touchX, this.touchY);
                pendingViewId = v.getId();
            }
            // The cache is dropped and recycled each time, so every click builds a fresh one at
            // the view's current look.
            v.destroyDrawingCache();
            if (cache != null && !cache.isRecycled()) {
                cache.recycle();
            }
        }
        if (isClickable) {
            System.out.println("Marcooo Touch new Up");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_edit);

        try {
            adDialog = new Dialog(this);
            adDialog.setCancelable(false);
            adDialog.setContentView(R.layout.dialog_ad);

            imageHelper = new ImageHelper(this);
            container = findViewById(R.id.container);

            backButton = findViewById(R.id.back);
            saveButton = findViewById(R.id.save);


            adContainer = findViewById(R.id.native_ad_container);
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Every frame's size and scale are derived from this width, so it must be set before
            // BuildFrameTask runs.
            screenWidth = metrics.widthPixels;

            context = this;
            imageLoader =
                    ImageLoader.getInstance();


            // The loader is initialised here, before BuildFrameTask's background fetch calls
            // loadImageSync on it.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));


            frames = FramesActivity.frameLayers;


            // Without a network the frame is never built and only a toast shows, leaving the
            // container empty.
            if (isNetworkAvailable()) {
                if (frames != null) {
                    new BuildFrameTask().execute();
                }
            } else
                Toast.makeText(context, "Plz Check your internet connection", Toast.LENGTH_SHORT).show();


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The top back button finishes at once with RESULT_CANCELED, skipping the
                    // confirmation shown by onBackPressed.
                    setResult(RESULT_CANCELED);
                    finish();

                }
            });


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // A new BitmapSaveTask is made on each press, replacing the one onDestroy
                    // would cancel.
                    saveTask = new BitmapSaveTask(FrameEditActivity.this, new BitmapSaveTask.SaveCallback() {
                        @Override
                        public void onSaveFinish(String savedPath) {

                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this app process for this action get the saved path under
                            // MainActivity.IMAGE_PATH_EXTRA.
                            Intent done = new Intent("android.intent.action.NOTIFY_DONE");
                            done.putExtra(MainActivity.IMAGE_PATH_EXTRA, savedPath);
                            LocalBroadcastManager.getInstance(FrameEditActivity.this).sendBroadcast(done);

                            FrameEditActivity.this.setResult(RESULT_OK);
                            FrameEditActivity.this.finish();

                        }
                    });
                    try {
                        // The cache is enabled just long enough to copy it into a new bitmap, and
                        // that copy is what the save task receives.
                        container.setDrawingCacheEnabled(true);
                        Bitmap bmp = Bitmap.createBitmap(container.getDrawingCache());
                        saveTask.execute(bmp);
                        container.setDrawingCacheEnabled(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The banner is built in code and added to adContainer by loadAd.
            this.adView = new AdView(this);
            this.adView.setAdSize(AdSize.BANNER);
            this.adView.setAdUnitId(getString(R.string.ad_mob_banner));
            loadAd();
            // The gallery button starts the permission check, which leads to the picker.
            findViewById(R.id.gallery).setOnClickListener(l -> this.openGallery(l));

        } catch (Exception e) {

            Toast.makeText(context, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    @Override
    public void onDestroy() {
        if (saveTask != null) {
            if (!saveTask.isCancelled()) {
                saveTask.cancel(true);
            }
        }
        if (this.adView != null) {
            this.adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed together with the activity.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 is the one openGallery requests with; a denial or an empty result array does
        // nothing.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPicker();

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }


    /**
     * Listener for the areas built in BuildFrameTask: ACTION_DOWN stores the point, and on
     * ACTION_UP a release within 5 pixels of it calls performClick, so onClick sees the down
     * point; for example a down at (100, 40) and up at (104, 43) clicks, an up at (106, 40) does
     * not.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float x = 0.0f;
        super.onTouchEvent(motionEvent);
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = (int) motionEvent.getX();
                this.touchY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                x = motionEvent.getX();
                float y = motionEvent.getY();
                if (isTapStill(this.touchX, x, this.touchY, y)) {
                    view.performClick();
                    break;
                }
                break;
        }
        // Returning true consumes every event, so the view's own click detection never fires and
        // performClick above is its only route to onClick.
        return true;
    }

    /**
     * Returns null for a null input; on success returns a new bitmap with the input blurred at
     * radius 25, and on any exception returns the input unchanged.
     */
    public Bitmap applyBlur(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        try {
            // The output bitmap is made from the input and then overwritten by the blur result
            // copied back from the output allocation.
            Bitmap output = Bitmap.createBitmap(bitmap);
            RenderScript rs = RenderScript.create(this);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation out = Allocation.createFromBitmap(rs, output);
            // U8_4 treats each pixel as four 8-bit channels, which matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            theIntrinsic.setRadius(25);
            theIntrinsic.setInput(input);
            theIntrinsic.forEach(out);
            out.copyTo(output);
            // Each blur makes its own context, so its native memory and threads go with it.
            input.destroy();
            out.destroy();
            theIntrinsic.destroy();
            rs.destroy();
            return output;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Adds the banner view to its container and loads one request; the view can have only one
     * parent, so a second call would fail on addView.
     */
    public void loadAd() {

        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    // a touch counts as a tap when it moved no more than 5 pixels on each axis
    public final boolean isTapStill(float x1, float x2, float y1, float y2) {
        // For example, moving from (10, 10) to (15, 10) is a tap because a 5-pixel move is
        // allowed, while moving to (15.5, 10) is not.
        if (!(Math.abs(x1 - x2) > 5.0f) && !(Math.abs(y1 - y2) > 5.0f)) {
            return true;
        }
        return false;
    }

    /**
     * An image view that draws its bitmap through its own matrix: one finger moves the bitmap's
     * center, two fingers zoom and rotate it, and a tap can make it the pending target for the
     * next pick.
     */
    public class SandboxView extends AppCompatImageView implements View.OnTouchListener, View.OnClickListener {
        public final Bitmap bitmap;
        public final int bitmapWidth;
        public final int bitmapHeight;
        /**
         * Fed every touch event in onTouch; its count() chooses between the drag and the pinch
         * handling below.
         */
        public TouchTracker touchTracker = new TouchTracker(2);
        /**
         * Set when a touch lands on a view registered in viewIds and never cleared, so it stays
         * true for all later events.
         */
        public boolean hitFrame = false;
        public Matrix transform = new Matrix();
        /**
         * Where the bitmap's center sits in the view; the view center on first draw, and the
         * finger position during one-finger drags.
         */
        public Vec2 offset = new Vec2();
        public Paint paint;
        /**
         * Zoom is multiplied by each pinch step's distance ratio; rotation is in radians and
         * converted by toDegrees when drawing.
         */
        public float zoom = 1.0f;
        public float rotation = 0.0f;
        /**
         * The center can only be known once the view has a size, so it is set on the first draw
         * and left to the user afterwards.
         */
        public boolean initialized = false;
        /**
         * True only for the event on which the detector reports a single tap up, through
         * TapListener.
         */
        public Boolean gestureResult = false;
        public GestureDetector gestureDetector;

        public SandboxView(final Context context, final Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            // The detector receives every event in onTouch; its return value there is how a tap is
            // told apart from drags and pinches.
            gestureDetector = new GestureDetector(FrameEditActivity.this, new TapListener());
        }

        @Override
        public void onClick(View v) {

        }


        /**
         * Example: a rotation of pi/2 radians gives 90 degrees.
         */
        public final float toDegrees(float rad) {
            return (float) (rad * 180.0 / Math.PI);
        }

        @Override
        public void onDraw(final Canvas canvas) {
            super.onDraw(canvas);

            if (!initialized) {
                final int width = getWidth();
                final int height = getHeight();
                // Integer division: a view 301 pixels wide puts the center at x = 150.
                offset.setOrigin(width / 2, height / 2);
                initialized = true;
            }

            transform.reset();
            transform.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
            transform.postRotate(toDegrees(rotation));
            transform.postScale(zoom, zoom);
            // Example: a 400 by 300 bitmap with zoom 2, no rotation and offset (540, 540) maps its
            // top-left corner (0, 0) to (-200, -150), then (-400, -300), then (140, 240).
            transform.postTranslate(offset.x(), offset.y());


            canvas.drawBitmap(bitmap, transform, paint);
        }

        @Override
        public boolean onTouch(View view, final MotionEvent motion) {


            // The detector sees every event first, so gestureResult is fresh before any selection
            // decision below.
            gestureResult = gestureDetector.onTouchEvent(motion);

            // The listener is set on this view itself, so view is this SandboxView and the test
            // checks whether its id is registered.
            for (Integer viewId : viewIds) {
                if (viewId.equals(view.getId()))
                    hitFrame = true;
            }


            if (hitFrame) {
                // These are the activity's fields, overwritten with coordinates inside this view.
                touchX = (int) motion.getX();
                touchY = (int) motion.getY();


                // Inside a mask, the mask pixel under the finger decides: any opaque colour lets a
                // tap select this view, while a transparent one gives the touch up.
                if (view.getParent() instanceof MaskableFrameLayout) {
                    MaskableFrameLayout frameLayout = (MaskableFrameLayout) view.getParent();

                    // A touch on or past an edge skips the mask test and falls through to the drag
                    // handling.
                    if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                        int color = frameLayout.getMaskBitmap().getPixel(touchX, touchY);


                        if (color == Color.BLACK) {

                            // The selection changes only on a tap; drags and pinches do not change
                            // pendingViewId.
                            if (gestureResult)
                                pendingViewId = view.getId();

                        } else if (color == Color.TRANSPARENT) {
                            // Returning false leaves the event unconsumed and skips the tracker,
                            // so a transparent spot outside the mask shape neither selects nor
                            // moves this image.
                            return false;
                        } else {

                            if (gestureResult)
                                pendingViewId = view.getId();

                        }
                    }
                } else if (view.getParent() instanceof FrameLayout) {
                    // In a plain FrameLayout only the ACTION_UP event can select, which is also
                    // the event on which the detector reports a tap.
                    if (motion.getAction() == MotionEvent.ACTION_UP) {

                        if (gestureResult)
                            pendingViewId = view.getId();

                    }
                }
            }
                // Runs for every event not refused above, whether or not the view is registered.
                try {
                    touchTracker.update(motion);

                    // With one finger the bitmap's center takes the tracked point itself, so it
                    // jumps under the finger instead of moving by a relative step.
                    if (touchTracker.count() == 1) {
                        touchTracker.select(0);
                        touchTracker.release(0);
                        offset.set(touchTracker.point(0));
                    } else if (touchTracker.count() == 2) {
                        touchTracker.select(0);
                        touchTracker.release(0);
                        touchTracker.select(1);
                        touchTracker.release(1);

                        final Vec2 currentDelta = touchTracker.currentDelta(0, 1);
                        final Vec2 previousDelta = touchTracker.previousDelta(0, 1);

                        final float currentDist = currentDelta.length();
                        final float previousDist = previousDelta.length();

                        // Skips the zoom step when the previous distance was 0, which would divide
                        // by zero.
                        if (previousDist != 0) {
                            zoom *= (currentDist / previousDist);
                        }

                        rotation -= Vec2.angleBetween(currentDelta, previousDelta);
                    }

                    // Redraws with the updated offset, zoom and rotation.
                    invalidate();
                } catch (final Throwable ignored) {

                }
                // Any error thrown while tracking is dropped, and the event is still reported as
                // consumed.
                return true;

        }

        /**
         * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true for
         * that release, which is how gestureResult marks taps; the other callbacks keep their
         * default false.
         */
        public class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                return true;
            }
        }
    }

    /**
     * Builds the views of every frame from the shared layer list. The layers' images are
     * downloaded in doInBackground; all view work runs in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class BuildFrameTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed, using the activity's context field, so context must
         * be set before the task is created, as onCreate does.
         */
        public ProgressDialog progressDialog = new ProgressDialog(context);
        /**
         * maskBitmap holds the current mask image, bitmap the current item or layer image, and
         * bgBitmap the last bg_ image, which carries over to later layers and frames in the same
         * run.
         */
        public Bitmap maskBitmap = null;
        public Bitmap bitmap = null;
        public Bitmap bgBitmap = null;
        // Each layer's and item's image by its URL, null where the download failed.
        public final HashMap<String, Bitmap> fetched = new HashMap<>();

        // An image that several layers share is downloaded once.
        private void fetch(String src) {
            // The key is baseUrl plus src, the same string onPostExecute builds, so its lookups
            // match; containsKey rather than a null test keeps a failed download from being
            // fetched again.
            String url = FramesActivity.baseUrl + src;
            // A null src is never fetched, so onPostExecute's lookup for it gets null and falls
            // back as it would for a failed download.
            if (src != null && !fetched.containsKey(url)) fetched.put(url, imageLoader.loadImageSync(url));
        }

        @Override
        public Void doInBackground(Void... voids) {
            // keeps the progress dialog up for at least two seconds
            long startTime = System.currentTimeMillis();
            // Walks the same frame, layer and item nesting that onPostExecute reads, so every
            // image it needs is fetched before any view is built.
            for (FrameLayer frame : frames) {
                if (frame.getLayers() == null) continue;
                for (FrameLayer.ChildLayer layer : frame.getLayers()) {
                    fetch(layer.getSrc());
                    if (layer.getItems() != null) {
                        for (FrameLayer.ChildLayer.GrandchildLayer item : layer.getItems()) fetch(item.getSrc());
                    }
                }
            }
            // This loop keeps the dialog up until two seconds have passed before the views are
            // built on the main thread.
            while (System.currentTimeMillis() - startTime < 2000L) {
            }


            return null;
        }

        @Override
        public void onPreExecute() {

            if (!isFinishing()) {
                progressDialog.setTitle("Creating...");
                progressDialog.setCancelable(false);
                Spannable wordtoSpan = new SpannableString("please wait..!");
                Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
                wordtoSpan.setSpan(typeface, 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(wordtoSpan);
                progressDialog.setIcon(R.mipmap.ic_launcher);
                progressDialog.show();
                hasBlur = false;
                hasNoBackground = false;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onPostExecute(Void result) {
            // Each image-using branch below is gated on an SDK level above FROYO and reads images
            // only from the fetched map.
            int sdk = Build.VERSION.SDK_INT;
            try {
                // All frames are built into the same container; each pass resizes it, so the last
                // frame's size is the one kept, and the views of every frame stack inside it.
                for (int b = 0; b < frames.size(); b++) {

                    int frameWidth = 0;
                    int frameHeight = 0;
                    RelativeLayout.LayoutParams params = null;

                    // Square frames fill the screen width: a 1000 by 1000 frame on a 1080-pixel
                    // screen gives both scales 1.08 and a 1080 by 1080 container.
                    if (frames.get(b).getWidth() == frames.get(b).getHeight()) {

                        scaleX = (float) screenWidth / frames.get(b).getWidth();
                        scaleY = (float) screenWidth / (float) frames.get(b).getHeight();
                        frameWidth = screenWidth;
                        frameHeight = screenWidth;
                    } else if (frames.get(b).getWidth() >= frames.get(b).getHeight()) {
                        if (frames.get(b).getWidth() > frames.get(b).getHeight()) {
                            float scale = (float) frames.get(b).getHeight() / frames.get(b).getWidth();
                            scaleY = scale * (float) screenWidth / (float) frames.get(b).getHeight();
                            scaleX = (float) screenWidth / frames.get(b).getWidth();

                            frameWidth = screenWidth;
                            frameHeight = (int) ((float) screenWidth * scale);

                        }
                    } else {
                        // Tall frames keep the height: an 800 by 1200 frame gives scale 0.667,
                        // width 720, height 1080, and both scales 0.9.
                        float scale = (float) frames.get(b).getWidth() / frames.get(b).getHeight();
                        scaleY = (float) screenWidth / frames.get(b).getHeight();
                        scaleX = scale * (float) screenWidth / frames.get(b).getWidth();
                        frameWidth = (int) ((float) screenWidth * scale);
                        frameHeight = screenWidth;
                    }

                    params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);

                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


                    container.setLayoutParams(params);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(frameWidth, frameHeight);

                    params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


                    container.setLayoutParams(params2);

                    // containerParams is reused below for bg_ image layers; its CENTER_IN_PARENT
                    // rule makes them cover the frame-sized container.
                    containerParams = params;
                    fallbackParams = params2;

                    // Only frames of type group get layers built; any other frame just sets the
                    // container size.
                    if (frames.get(b).getType().equalsIgnoreCase("group")) {
                        for (int c = 0; c < frames.get(b).getLayers().size(); c++) {
                            if (frames.get(b).getLayers().get(c).getType().equalsIgnoreCase("shape")) {

                                // Example: a shape at left 100, top 50, 400 by 300, with both
                                // scales 0.9, gets margins 90 and 45 and a 360 by 270 box.
                                int backLeft = Math.round(frames.get(b).getLayers().get(c).getLeft() * scaleX);
                                int backTop = Math.round(frames.get(b).getLayers().get(c).getTop() * scaleY);
                                int backWidth = Math.round(frames.get(b).getLayers().get(c).getWidth() * scaleX);
                                int backHeight = Math.round(frames.get(b).getLayers().get(c).getHeight() * scaleY);


                                // Turns the colour into the # form Color.parseColor reads; a value
                                // parseColor rejects throws, and the outer catch then shows a
                                // toast and stops building.
                                String backgroundColor = frames.get(b).getLayers().get(c).getColor().replace("0x", "#");


                                // user_ shapes become grey areas a pick can fill, and user_blur
                                // also turns on blur mode; any other shape gets its own colour and
                                // only logs when clicked.
                                if (frames.get(b).getLayers().get(c).getName().startsWith("user_")) {

                                    if (frames.get(b).getLayers().get(c).getName().startsWith("user_blur")) {

                                        hasBlur = true;

                                        FrameLayout frameLayout = new FrameLayout(context);

                                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(backWidth, backHeight);

                                        params1.leftMargin = backLeft;
                                        params1.topMargin = backTop;

                                        frameLayout.setLayoutParams(params1);
                                        frameLayout.setOnTouchListener(FrameEditActivity.this);

                                        // Each generated id is unique, so
                                        // findViewById(pendingViewId) later finds exactly this
                                        // view.
                                        int viewId = View.generateViewId();

                                        frameLayout.setId(viewId);

                                        // Listed as cacheable so a tap inside it, through onClick,
                                        // makes it the pending target.
                                        cacheableIds.add(viewId);

                                        frameLayout.setBackgroundColor(Color.GRAY);

                                        container.addView(frameLayout);
                                    } else {

                                        FrameLayout frameLayout = new FrameLayout(context);

                                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(backWidth, backHeight);
                                        params1.leftMargin = backLeft;
                                        params1.topMargin = backTop;

                                        frameLayout.setLayoutParams(params1);

                                        frameLayout.setOnTouchListener(FrameEditActivity.this);
                                        frameLayout.setOnClickListener(FrameEditActivity.this);

                                        int viewId = View.generateViewId();
                                        frameLayout.setId(viewId);
                                        cacheableIds.add(viewId);


                                        frameLayout.setBackgroundColor(Color.GRAY);

                                        container.addView(frameLayout);
                                    }
                                } else {


                                    FrameLayout frameLayout = new FrameLayout(context);

                                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(backWidth, backHeight);
                                    params1.leftMargin = backLeft;
                                    params1.topMargin = backTop;

                                    frameLayout.setLayoutParams(params1);

                                    frameLayout.setOnClickListener(FrameEditActivity.this);


                                    int viewId = View.generateViewId();
                                    frameLayout.setId(viewId);
                                    // Listed as clickable, so onClick only logs for it.
                                    clickableIds.add(viewId);


                                    frameLayout.setBackgroundColor(Color.parseColor(backgroundColor));

                                    container.addView(frameLayout);
                                }
                            }
                            // Single-item groups place a bg_ or mask_ item directly; groups with
                            // more items go through the list-order loop further below.
                            if (frames.get(b).getLayers().get(c).getType().equalsIgnoreCase("group")) {
                                int maskLeft = Math.round(frames.get(b).getLayers().get(c).getLeft() * scaleX);
                                int maskTop = Math.round(frames.get(b).getLayers().get(c).getTop() * scaleY);
                                int maskWidth = Math.round(frames.get(b).getLayers().get(c).getWidth() * scaleX);
                                int maskHeight = Math.round(frames.get(b).getLayers().get(c).getHeight() * scaleY);
                                // Within the group's scaled box, a bg_ image item becomes a
                                // draggable slot in a plain FrameLayout and a mask_ item becomes a
                                // masked slot.
                                if (frames.get(b).getLayers().get(c).getItems().size() == 1) {
                                    for (int l = 0; l < frames.get(b).getLayers().get(c).getItems().size(); l++) {
                                        if (frames.get(b).getLayers().get(c).getItems().get(l).getType().equalsIgnoreCase("image")) {

                                            if (frames.get(b).getLayers().get(c).getItems().get(l).getName().startsWith("bg_")) {
                                                String bgImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getItems().get(l).getSrc();

                                                if (sdk > Build.VERSION_CODES.FROYO) {
                                                    try {
                                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                                .permitAll().build();
                                                        StrictMode.setThreadPolicy(policy);
                                                        bgBitmap = fetched.get(bgImage);
                                                        // A missing bg_ image leaves the slot with the file
                                                        // at imagePath instead.
                                                        if (bgBitmap == null) {
                                                            try {

                                                                FrameLayout frameLayout = new FrameLayout(context);
                                                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(maskWidth, maskHeight);
                                                                params1.leftMargin = maskLeft;
                                                                params1.topMargin = maskTop;
                                                                frameLayout.setLayoutParams(params1);
                                                                SandboxView imageView = new SandboxView(context, BitmapFactory.decodeFile(imagePath));
                                                                int viewId = View.generateViewId();
                                                                // Each slot built becomes the pending target, so
                                                                // without a tap the next pick goes into the last
                                                                // slot built.
                                                                pendingViewId = viewId;
                                                                imageView.setId(viewId);
                                                                viewIds.add(viewId);
                                                                sandboxIds.add(viewId);
                                                                // The FrameLayout takes its child's id; findViewById
                                                                // checks a view before its children, so
                                                                // ShowImageTask finds this FrameLayout and replaces
                                                                // its content.
                                                                frameLayout.setId(viewId);
                                                                frameLayout.removeAllViews();
                                                                frameLayout.addView(imageView);
                                                                container.addView(frameLayout);

                                                            } catch (Exception e) {
                                                                Log.i("TAG", "onPostExecute: 1 is null");
                                                            }
                                                        } else {
                                                            try {
                                                                FrameLayout frameLayout = new FrameLayout(context);
                                                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(maskWidth, maskHeight);
                                                                params1.leftMargin = maskLeft;
                                                                params1.topMargin = maskTop;
                                                                frameLayout.setLayoutParams(params1);
                                                                // Scaled without filtering to exactly the group's
                                                                // box, so the slot starts the same size as its area.
                                                                Bitmap resized = Bitmap.createScaledBitmap(bgBitmap, maskWidth, maskHeight, false);
                                                                SandboxView imageView = new SandboxView(context, resized);
                                                                int viewId = View.generateViewId();
                                                                pendingViewId = viewId;
                                                                imageView.setId(viewId);
                                                                viewIds.add(viewId);
                                                                sandboxIds.add(viewId);
                                                                frameLayout.setId(viewId);
                                                                frameLayout.removeAllViews();
                                                                frameLayout.addView(imageView);
                                                                container.addView(frameLayout);
                                                            } catch (Exception e) {
                                                                Log.i("TAG", "onPostExecute: 1 is null");
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                    }

                                                }
                                            }
                                        }
                                        if (frames.get(b).getLayers().get(c).getItems().get(l).getName().startsWith("mask_")) {
                                            String maskImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getItems().get(l).getSrc();
                                            if (sdk > Build.VERSION_CODES.FROYO) {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                // The mask image is loaded into maskBitmap.
                                                maskBitmap = fetched.get(maskImage);
                                                try {
                                                    // The masked slot is nested as container, then
                                                    // SquareLayout, then MaskableFrameLayout, then
                                                    // SandboxView.
                                                    SquareLayout squareLayout = new SquareLayout(context);

                                                    // When the two scales compare equal, as they do for
                                                    // a square frame, the square layout spans the full
                                                    // screen width; otherwise it takes the group's
                                                    // scaled box.
                                                    if (scaleX == scaleY) {
                                                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                                                        squareLayout.setLayoutParams(params1);
                                                    } else {
                                                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(maskWidth, maskHeight);
                                                        params1.leftMargin = maskLeft;
                                                        params1.topMargin = maskTop;
                                                        squareLayout.setLayoutParams(params1);
                                                    }

                                                    // The mask layer itself always takes the group's
                                                    // scaled box, placed by margins inside the square
                                                    // layout.
                                                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(maskWidth, maskHeight);
                                                    params1.leftMargin = maskLeft;
                                                    params1.topMargin = maskTop;

                                                    LayoutInflater inflater = getLayoutInflater();

                                                    // Inflated without attaching, so the mask can be
                                                    // placed by hand into squareLayout below.
                                                    View view = inflater.inflate(R.layout.maskableframelayout, squareLayout, false);

                                                    MaskableFrameLayout maskLayout = view.findViewById(R.id.maskimage);

                                                    maskLayout.setLayoutParams(params1);
                                                    try {
                                                        // A failure setting the mask is only logged, and the
                                                        // slot below is still built.
                                                        maskLayout.setMask(new BitmapDrawable(maskBitmap));
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 5 is null");
                                                    }


                                                    try {
                                                        // bgBitmap keeps the last bg_ image loaded by any
                                                        // earlier item or layer. A bg_ item must come before
                                                        // its mask_ item for that image to fill the mask; if
                                                        // none was loaded, the file at imagePath is used.
                                                        if (bgBitmap == null) {
                                                            SandboxView imageView = new SandboxView(context, BitmapFactory.decodeFile(imagePath));
                                                            int viewId = View.generateViewId();
                                                            // The slot's SandboxView id becomes pending, so
                                                            // ShowImageTask finds the view and swaps it inside
                                                            // its parent.
                                                            pendingViewId = viewId;
                                                            imageView.setId(viewId);

                                                            viewIds.add(viewId);
                                                            sandboxIds.add(viewId);

                                                            maskLayout.removeAllViews();
                                                            maskLayout.addView(imageView);

                                                            squareLayout.removeAllViews();
                                                            squareLayout.addView(maskLayout);

                                                            container.addView(squareLayout);
                                                        } else {
                                                            // The last bg_ image is stretched to this mask's box
                                                            // before it becomes the slot's starting picture.
                                                            Bitmap resized = Bitmap.createScaledBitmap(bgBitmap, maskWidth, maskHeight, false);
                                                            SandboxView imageView = new SandboxView(context, resized);

                                                            int viewId = View.generateViewId();
                                                            pendingViewId = viewId;
                                                            imageView.setId(viewId);
                                                            viewIds.add(viewId);
                                                            sandboxIds.add(viewId);

                                                            maskLayout.removeAllViews();
                                                            maskLayout.addView(imageView);


                                                            squareLayout.removeAllViews();
                                                            squareLayout.addView(maskLayout);


                                                            container.addView(squareLayout);
                                                        }


                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                        Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (Exception e) {
                                                    Log.i("TAG", "onPostExecute: 1 is null");
                                                    Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }

                                            }


                                        }
                                    }
                                } else {
                                    // Items are handled in list order, so a bg_ item here only
                                    // loads bgBitmap for a later mask_ item and adds no view
                                    // itself.
                                    for (int j = 0; j < frames.get(b).getLayers().get(c).getItems().size(); j++) {
                                        if (frames.get(b).getLayers().get(c).getItems().get(j).getType().equalsIgnoreCase("image")) {

                                            // A bg_ item here only sets bgBitmap from the map,
                                            // replacing any earlier one.
                                            if (frames.get(b).getLayers().get(c).getItems().get(j).getName().startsWith("bg_")) {
                                                String bgImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getItems().get(j).getSrc();
                                                if (sdk > Build.VERSION_CODES.FROYO) {
                                                    try {
                                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                                .permitAll().build();
                                                        StrictMode.setThreadPolicy(policy);
                                                        bgBitmap = fetched.get(bgImage);


                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                        Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();

                                                    }
                                                }


                                            }


                                        } else {
                                            // non-image items move the group area and are drawn as plain backgrounds
                                            maskLeft = Math.round(frames.get(b).getLayers().get(c).getItems().get(j).getLeft() * scaleX);
                                            // These overwrite the group box, so any mask_ item
                                            // later in the list uses the last non-image item's
                                            // box.
                                            maskTop = Math.round(frames.get(b).getLayers().get(c).getItems().get(j).getTop() * scaleY);
                                            maskWidth = Math.round(frames.get(b).getLayers().get(c).getItems().get(j).getWidth() * scaleX);
                                            maskHeight = Math.round(frames.get(b).getLayers().get(c).getItems().get(j).getHeight() * scaleY);
                                            // A non-image item whose image is missing adds no
                                            // view.
                                            String itemImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getItems().get(j).getSrc();
                                            if (sdk > Build.VERSION_CODES.FROYO) {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                bitmap = fetched.get(itemImage);
                                                if (bitmap != null) {
                                                    try {
                                                        FrameLayout frameLayout = new FrameLayout(context);
                                                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(maskWidth, maskHeight);
                                                        params1.leftMargin = maskLeft;
                                                        params1.topMargin = maskTop;
                                                        frameLayout.setLayoutParams(params1);
                                                        frameLayout.setBackground(new BitmapDrawable(bitmap));
                                                        container.addView(frameLayout);
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                    }
                                                }
                                            }
                                            // Non-image items skip the mask_ check below.
                                            continue;
                                        }

                                        // A mask_ image item gets the same masked slot as in the
                                        // single-item case, using the current bgBitmap, or the
                                        // file at imagePath when none is loaded.
                                        if (frames.get(b).getLayers().get(c).getItems().get(j).getName().startsWith("mask_")) {

                                            String maskImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getItems().get(j).getSrc();
                                            if (sdk > Build.VERSION_CODES.FROYO) {

                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                maskBitmap = fetched.get(maskImage);
                                                try {

                                                    SquareLayout squareLayout = new SquareLayout(context);

                                                    if (scaleX == scaleY) {
                                                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                                                        squareLayout.setLayoutParams(params1);
                                                    } else {
                                                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(maskWidth, maskHeight);
                                                        params1.leftMargin = maskLeft;
                                                        params1.topMargin = maskTop;
                                                        squareLayout.setLayoutParams(params1);
                                                    }

                                                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(maskWidth, maskHeight);
                                                    params1.leftMargin = maskLeft;
                                                    params1.topMargin = maskTop;

                                                    LayoutInflater inflater = LayoutInflater.from(FrameEditActivity.this);

                                                    // This inflate attaches to squareLayout and returns
                                                    // squareLayout, so the mask is then looked up inside
                                                    // it.
                                                    View view = inflater.inflate(R.layout.maskableframelayout, squareLayout);

                                                    MaskableFrameLayout maskLayout = view.findViewById(R.id.maskimage);

                                                    // Margins inside the square layout place the mask at
                                                    // the group's (or last overriding item's) scaled
                                                    // box.
                                                    maskLayout.setLayoutParams(params1);
                                                    try {
                                                        maskLayout.setMask(new BitmapDrawable(maskBitmap));
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 5 is null");
                                                    }


                                                    try {

                                                        if (bgBitmap == null) {

                                                            int viewId = View.generateViewId();
                                                            SandboxView imageView = new SandboxView(context, BitmapFactory.decodeFile(imagePath));
                                                            pendingViewId = viewId;
                                                            imageView.setId(viewId);
                                                            viewIds.add(viewId);
                                                            sandboxIds.add(viewId);
                                                            maskLayout.removeAllViews();
                                                            maskLayout.addView(imageView);

                                                            squareLayout.removeAllViews();
                                                            squareLayout.addView(maskLayout);

                                                            container.addView(squareLayout);
                                                        } else {

                                                            int viewId = View.generateViewId();
                                                            // Each mask slot gets its own resized copy, so
                                                            // several masks can share one bg_ image at different
                                                            // sizes.
                                                            Bitmap resized = Bitmap.createScaledBitmap(bgBitmap, maskWidth, maskHeight, false);
                                                            SandboxView imageView = new SandboxView(context, resized);
                                                            pendingViewId = viewId;
                                                            imageView.setId(viewId);
                                                            viewIds.add(viewId);
                                                            sandboxIds.add(viewId);
                                                            maskLayout.removeAllViews();
                                                            maskLayout.addView(imageView);

                                                            squareLayout.removeAllViews();
                                                            squareLayout.addView(maskLayout);

                                                            container.addView(squareLayout);

                                                        }


                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");


                                                    }

                                                } catch (Exception e) {
                                                    Log.i("TAG", "onPostExecute: 1 is null");
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                            // Image layers: user_ names become draggable slots showing the layer's
                            // own image, or the file at imagePath when it is missing; bg_ names
                            // become full-frame backgrounds.
                            if (frames.get(b).getLayers().get(c).getType().equalsIgnoreCase("image")) {
                                if (frames.get(b).getLayers().get(c).getName().startsWith("user_")) {
                                    int left = Math.round(frames.get(b).getLayers().get(c).getLeft() * scaleX);
                                    int top = Math.round(frames.get(b).getLayers().get(c).getTop() * scaleY);
                                    int width = Math.round(frames.get(b).getLayers().get(c).getWidth() * scaleX);
                                    int height = Math.round(frames.get(b).getLayers().get(c).getHeight() * scaleY);

                                    String bgImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getSrc();
                                    if (sdk > Build.VERSION_CODES.FROYO) {
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                .permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        bitmap = fetched.get(bgImage);
                                        try {

                                            FrameLayout frameLayout = new FrameLayout(context);
                                            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
                                            params1.leftMargin = left;
                                            params1.topMargin = top;
                                            frameLayout.setLayoutParams(params1);
                                            SandboxView imageView = (bitmap == null ?
                                                    new SandboxView(context, BitmapFactory.decodeFile(imagePath)) : new SandboxView(context, bitmap));
                                            int viewId = View.generateViewId();
                                            pendingViewId = viewId;
                                            imageView.setId(viewId);
                                            viewIds.add(viewId);
                                            sandboxIds.add(viewId);
                                            // The FrameLayout shares its SandboxView's id, so
                                            // ShowImageTask finds the FrameLayout, as with bg_
                                            // slots in groups.
                                            frameLayout.setId(viewId);
                                            frameLayout.removeAllViews();
                                            frameLayout.addView(imageView);
                                            container.addView(frameLayout);

                                        } catch (Exception e) {
                                            Log.i("TAG", "onPostExecute: 1 is null");
                                        }
                                    }
                                }
                                if (frames.get(b).getLayers().get(c).getName().startsWith("bg_")) {

                                    int left = Math.round(frames.get(b).getLayers().get(c).getLeft() * scaleX);
                                    int top = Math.round(frames.get(b).getLayers().get(c).getTop() * scaleY);
                                    int width = Math.round(frames.get(b).getLayers().get(c).getWidth() * scaleX);
                                    int height = Math.round(frames.get(b).getLayers().get(c).getHeight() * scaleY);

                                    String bgImage = FramesActivity.baseUrl + frames.get(b).getLayers().get(c).getSrc();
                                    if (sdk > Build.VERSION_CODES.FROYO) {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                .permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        bitmap = fetched.get(bgImage);
                                        try {
                                            FrameLayout frameLayout = new FrameLayout(context);

                                            // The frame's own container params make this
                                            // background cover the whole frame area rather than
                                            // the layer's box.
                                            frameLayout.setLayoutParams(containerParams);


                                            // This background reacts to ordinary clicks only; its
                                            // id goes to clickableIds, so a click just logs in
                                            // onClick.
                                            frameLayout.setOnClickListener(FrameEditActivity.this);


                                            int viewId = View.generateViewId();
                                            frameLayout.setId(viewId);
                                            clickableIds.add(viewId);

                                            frameLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

                                            container.addView(frameLayout);

                                        } catch (Exception e) {
                                            Log.i("TAG", "onPostExecute: 1 is null");
                                        }

                                    }
                                }
                            }

                        }

                    }


                }

            } catch (Exception e) {
                // Any uncaught error stops building the remaining layers and frames; whatever was
                // already added stays, and the dialog is still dismissed below.
                Toast.makeText(context, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            }

            // Dismissing is skipped while the activity is finishing.
            if (!isFinishing()) {
                progressDialog.dismiss();

            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ShowImageTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog = new ProgressDialog(FrameEditActivity.this);


        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // The dialog is dismissed first, so an error later in this method cannot leave it
                // showing.
                progressDialog.dismiss();
                if (sourceBitmap != null) {
                    // The new view draws sourceBitmap itself and is registered in viewIds, so
                    // tapping it can make it the pending target.
                    final SandboxView imageView = new SandboxView(FrameEditActivity.this, sourceBitmap);

                    final int viewId = View.generateViewId();
                    imageView.setId(viewId);

                    viewIds.add(viewId);

                    // A FrameLayout result means a grey user_ area or a slot whose FrameLayout
                    // shares its SandboxView's id.
                    if (findViewById(pendingViewId) instanceof FrameLayout) {

                        FrameLayout frameLayout = findViewById(pendingViewId);

                        if (frameLayout.getChildAt(0) instanceof MaskableFrameLayout) {

                            MaskableFrameLayout maskLayout = (MaskableFrameLayout) frameLayout.getChildAt(0);

                            if (maskLayout != null) {
                                maskLayout.removeAllViews();
                                maskLayout.addView(imageView);

                                // The cast gives null for a missing parent; a parent of another
                                // type throws, which the outer catch swallows.
                                SquareLayout squareLayout = (SquareLayout) frameLayout.getParent();

                                // The copy keeps the blur from touching the bitmap the new view
                                // draws.
                                Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), sourceBitmap.isMutable());

                                if (hasBlur) {
                                    bitmap = applyBlur(bitmap);
                                    if (squareLayout != null) {
                                        squareLayout.setBackground(new BitmapDrawable(bitmap));
                                    }
                                }
                            }
                        } else {
                            // The two flags combine: blur on and no-background off gives a blurred
                            // background under the image, blur off and no-background on adds the
                            // image and clears the background, and both on set then clear the
                            // background without adding the image.
                            if (hasBlur) {

                                Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), sourceBitmap.isMutable());
                                bitmap = applyBlur(bitmap);
                                frameLayout.setBackground(new BitmapDrawable(bitmap));
                            } else {
                                frameLayout.removeAllViews();
                                frameLayout.addView(imageView);
                            }
                            if (hasNoBackground) {
                                frameLayout.setBackground(null);
                            } else {
                                frameLayout.removeAllViews();
                                frameLayout.addView(imageView);
                            }
                        }
                    } else if (findViewById(pendingViewId) instanceof SandboxView) {

                        // The old slot image is replaced inside its parent, and with blur on the
                        // enclosing square layout gets a blurred background.
                        SandboxView oldImageView = findViewById(pendingViewId);

                        if (oldImageView.getParent() instanceof FrameLayout) {
                            try {
                                FrameLayout frameLayout = (FrameLayout) oldImageView.getParent();

                                frameLayout.removeAllViews();
                                frameLayout.addView(imageView);

                                SquareLayout squareLayout = (SquareLayout) frameLayout.getParent();

                                Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), sourceBitmap.isMutable());

                                if (hasBlur) {
                                    bitmap = applyBlur(bitmap);
                                    if (squareLayout != null) {
                                        squareLayout.setBackground(new BitmapDrawable(bitmap));
                                    }
                                }

                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                    // The shown view becomes the pending target, so the next pick replaces it
                    // unless another slot is tapped first.
                    pendingViewId = viewId;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected.
     */
    public final boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }


}
