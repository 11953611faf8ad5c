/*
 * A view for cutting a freehand shape out of a picture, with a soft edge. setOriginalBitmap
 * decodes the file at a size that fits the screen. Touch events then build cropPath, and the path
 * is closed when the finger lifts. After that, drawing stays locked until resetImage, rotateImage
 * or flipImage clears the path. applyCrop and setBlur mask preparedBitmap, the uncut image, with
 * the blurred path and show the result. cropImage hands the masked result to the CropListener. An
 * image must be loaded before rotating, flipping or cropping, because those steps read bitmap
 * directly.
 */
package com.telrania.traditionalgirl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import imaging.BitmapDecoder;

public final class FreeCropView extends View {
    public Paint strokePaint;
    public Path cropPath;
    /**
     * viewWidth and viewHeight are the screen size minus the action bar. They are set once and
     * used as decode bounds. previewX and previewY hold the last finger position that got a
     * magnifier.
     */
    public float viewWidth, viewHeight, previewX, previewY;
    public Context context;
    public CropListener listener;
    /**
     * bitmap is what onDraw shows. preparedBitmap is the uncut image that applyCrop masks.
     * magnifier is the enlarged patch under the finger.
     */
    public Bitmap bitmap, preparedBitmap, magnifier;
    /**
     * drawEnabled turns false when the finger lifts, so only one outline is taken per gesture.
     * cropped hides the dashed outline once the cut is applied.
     */
    public boolean drawEnabled, cropped;
    public Paint bitmapPaint;
    /**
     * Degrees added to the decoded file, stepping through 0, 90, 180 and 270.
     */
    public int rotation;
    public String imagePath;
    public float blurRadius = 40;

    public FreeCropView(Context context) {
        super(context);
        drawEnabled = true;
        initialize(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawEnabled = true;
        initialize(context);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawEnabled = true;
        initialize(context);
    }

    /**
     * Returns 0 when the theme does not define actionBarSize.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public final void initialize(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels - getActionBarHeight();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        cropPath = new Path();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public boolean hasCropPath() {
        return !cropPath.isEmpty();
    }

    public void cropImage() {
        // With an empty path only a toast appears; with no listener nothing happens.
        if (!cropPath.isEmpty()) {
            if (listener != null) {
                // A result identical to a blank bitmap means the path enclosed nothing
                Bitmap emptyBitmap = Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), getBitmap().getConfig());
                if (emptyBitmap.sameAs(getBitmap())) {
                    showToast("Please Crop the Image...");
                    resetImage();
                } else {
                    listener.onCropped(getBitmap());
                }
            }
        } else {
            showToast("Please Crop the Image...");
        }
    }

    /**
     * Returns null when no image is loaded or masking fails.
     */
    private Bitmap getBitmap() {
        try {
            if (bitmap != null) {
                Bitmap transparent = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

                Canvas tempCanvas = new Canvas(transparent);
                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The blur feathers the path's fill, so alpha fades out around the edge; the
                // default radius is 40.
                maskPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                tempCanvas.drawPath(cropPath, maskPaint);

                // SRC_IN keeps image pixels only where the mask has alpha, scaled by it. Pixels
                // outside the path stay transparent.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                tempCanvas.drawBitmap(bitmap, 0, 0, maskPaint);

                return transparent;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setBitmap(Bitmap preparedBitmap) {
        // The size comes from the field bitmap, not the argument. CENTER gravity applies when the
        // parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        // This copy is the uncut source that later cuts start from.
        this.preparedBitmap = preparedBitmap;
        invalidate();
    }

    public void setOriginalBitmap(String imagePath) {
        try {
            this.imagePath = imagePath;
            // Scales the image down to fit the screen area. A failure is only printed.
            bitmap = new BitmapDecoder().decodeSampledBitmap(this.imagePath, (int) viewWidth, (int) viewHeight);
            setBitmap(bitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Once recycled, these bitmaps can't be drawn, so a new image must be loaded before the
        // view is reused.
        super.onDetachedFromWindow();
        if (bitmap != null)
            bitmap.recycle();
        if (preparedBitmap != null)
            preparedBitmap.recycle();
        if (magnifier != null)
            magnifier.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (!cropped)
                canvas.drawPath(cropPath, strokePaint);
        }
        if (magnifier != null)
            canvas.drawBitmap(magnifier, previewX - 100, previewY - 300, bitmapPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (drawEnabled) {
                    // Each new touch throws away the previous outline.
                    cropPath.reset();
                    cropPath.moveTo(event.getX(), event.getY());
                } else {
                    showToast("Click on Crop Button...");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawEnabled) {
                    // Batched points between frames are added so fast strokes keep their shape.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        cropPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    cropPath.lineTo(event.getX(), event.getY());
                    magnifier = null;
                    // Capture a 100x100 area around the finger and show it enlarged
                    if (event.getX() > 50 && event.getX() < getWidth() - 50 && event.getY() > 50 && event.getY() < getHeight() - 50) {
                        setDrawingCacheEnabled(true);
                        // The capture comes from the rendered view, path included, and is doubled
                        // to 200x200 without filtering.
                        magnifier = Bitmap.createScaledBitmap(Bitmap.createBitmap(this.getDrawingCache(), (int) event.getX() - 50, (int) event.getY() - 50, 100, 100), 200, 200, false);
                        setDrawingCacheEnabled(false);
                        previewX = event.getX();
                        previewY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawEnabled) {
                    magnifier = null;
                    // Closing joins the last point to the first, so the fill covers the traced
                    // area.
                    cropPath.close();
                    drawEnabled = false;
                    showToast("Click on Crop Button...");
                }
        }
        invalidate();
        // Consuming every event is what makes MOVE and UP reach this view.
        return true;
    }

    public final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void resetImage() {
        cropped = false;
        drawEnabled = true;
        cropPath.reset();
        // Decodes the file again as on opening, so the size, the rotation and the image a later
        // blur cuts all start over.
        rotation = 0;
        setOriginalBitmap(imagePath);
    }

    public void rotateImage() {
        cropped = false;
        drawEnabled = true;
        cropPath.reset();
        Matrix matrix = new Matrix();
        // Each call decodes the file again and turns it by the total angle, which also drops any
        // flip.
        rotation += 90;
        // At 90 or 270 the bounds are swapped, since the decoded image will stand on its side.
        bitmap = new BitmapDecoder().decodeSampledBitmap(imagePath, (int) ((rotation == 90 || rotation == 270) ? viewHeight : viewWidth), (int) ((rotation == 90 || rotation == 270) ? viewWidth : viewHeight));
        matrix.postRotate(rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        // The matrix is already built, and a turn of 360 equals 0, so the counter can wrap here.
        if (rotation == 360) {
            rotation = 0;
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setBitmap(bitmap);
        invalidate();
    }

    public void flipImage() {
        cropped = false;
        drawEnabled = true;
        cropPath.reset();
        Matrix matrix = new Matrix();
        // This mirrors the picture's own left-right axis. At 0 or 180 it negates x; at 90 or 270,
        // where that axis is upright, it negates y.
        matrix.postScale(rotation == 90 || rotation == 270 ? 1.0f : -1.0f, rotation == 90 || rotation == 270 ? -1.0f : 1.0f, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        // The current bitmap is mirrored, and preparedBitmap follows it so later cuts use the
        // flipped image. The size is unchanged, so the layout is kept.
        preparedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap = preparedBitmap;
        invalidate();
    }

    public void setBlur(int blurRadius) {
        this.blurRadius = blurRadius;
        // The new radius is applied at once.
        applyCrop();
    }

    public final void applyCrop() {
        try {
            cropped = true;
            // Starting from preparedBitmap means repeated setBlur calls re-cut the uncut image
            // instead of blurring an earlier cut.
            bitmap = preparedBitmap;
            bitmap = getBitmap();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * onCropped gets a newly allocated bitmap whose pixels outside the path are transparent.
     */
    public interface CropListener {

        void onCropped(Bitmap croppedBitmap);
    }
}
