/*
 * Keeps two bitmaps of equal size: the photo and a transparent colour layer. fit maps photo space
 * into the view with centre fitting and keeps the inverse, which onTouchEvent uses to turn finger
 * positions into layer pixels. onDraw applies the forward matrix and draws both bitmaps. getBitmap
 * bakes the layer into a copy of the photo with the same paint alpha, so the saved image matches
 * the screen.
 */
package com.telrania.traditionalgirl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted inside the view. Finger strokes paint the chosen colour into a layer the
 * size of the photo, which is laid over the photo at about half strength so its texture shows through.
 */
public class BeautyView extends View {
    private final Paint brush = new Paint();
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toPhoto = new Matrix();
    private final float[] point = new float[2];
    private Bitmap photo;
    private Bitmap layer;
    private Canvas layerCanvas;
    private boolean painting;

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        // 120 of 255, about 47% opacity, used both on screen and in getBitmap.
        layerPaint.setAlpha(120);
    }

    /** Replaces the photo; colour already painted stays while the size is unchanged. */
    public void setBitmap(Bitmap bitmap) {
        photo = bitmap;
        if (bitmap != null && (layer == null || layer.getWidth() != bitmap.getWidth()
                || layer.getHeight() != bitmap.getHeight())) {
            layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            // The stroke width follows the photo, not the view: a 1600x1200 photo gets a 100 px
            // stroke. It is set only when the layer is recreated.
            brush.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 16f);
        }
        fit();
        invalidate();
    }

    /** The photo with the painted colour, at the photo's size. */
    public Bitmap getBitmap() {
        // Precondition: setBitmap has been given a non-null photo, so that both photo and layer
        // exist.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(layer, 0, 0, layerPaint);
        return result;
    }

    public void setColor(int colorRes) {
        brush.setColor(getContext().getColor(colorRes));
        painting = true;
    }

    /** Strokes paint nothing until a colour is set. */
    public void setNoneShader() {
        painting = false;
    }

    public void removeColor() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    private void fit() {
        if (photo != null) {
            toView.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // Before layout the view is 0x0 and the fit collapses. onSizeChanged runs fit again
            // once the view has a size.
            toView.invert(toPhoto);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo != null) {
            canvas.concat(toView);
            canvas.drawBitmap(photo, 0, 0, null);
            canvas.drawBitmap(layer, 0, 0, layerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null || !painting) {
            // Returns true, so the gesture is consumed even when nothing is painted.
            return true;
        }
        // The previous mapped point, already in photo pixels. On ACTION_DOWN it is left over from
        // the last gesture and goes unused.
        float lastX = point[0];
        float lastY = point[1];
        point[0] = event.getX();
        point[1] = event.getY();
        // Mapped in place, so point keeps photo coordinates for the next event.
        toPhoto.mapPoints(point);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Draws a dot, so a tap without movement still paints.
            layerCanvas.drawPoint(point[0], point[1], brush);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            layerCanvas.drawLine(lastX, lastY, point[0], point[1], brush);
        }
        invalidate();
        return true;
    }
}
