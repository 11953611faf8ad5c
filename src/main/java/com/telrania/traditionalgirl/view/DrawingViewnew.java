/*
 * Keeps its own mutable ARGB_8888 copy of the main bitmap and a brush whose shader samples the
 * background bitmap. Touch events build a round-capped path, and onDraw previews it over the copy.
 * Lifting the finger draws the path into the copy through mainCanvas. setmainbitmap must run
 * before any stroke ends, because ACTION_UP draws on mainCanvas; the brush setters affect the live
 * preview and every later stroke.
 */
package com.telrania.traditionalgirl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the main bitmap 1:1. A finger stroke paints the background bitmap's pixels into this
 * view's copy of the main bitmap when it ends, so strokes already made stay when the background
 * changes.
 */
public class DrawingViewnew extends View {
    private final Paint brush = new Paint();
    private final Path stroke = new Path();
    private Bitmap main;
    private Canvas mainCanvas;

    public DrawingViewnew(Context context) {
        super(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setmainbitmap(Bitmap bitmap) {
        // The copy is made mutable so the Canvas below can draw into it; strokes already drawn
        // into the previous copy are dropped with it.
        main = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mainCanvas = new Canvas(main);
        invalidate();
    }

    public void setbackgroundbitmap(Bitmap bitmap) {
        // The shader is anchored at the view's origin, so a stroke at (x, y) shows the background
        // pixel at (x, y); CLAMP repeats the edge pixels wherever a stroke leaves the background's
        // bounds.
        brush.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setstrokesize(int size) {
        // Width is in pixels; until this is called the paint's default width of 0 draws a
        // one-pixel hairline.
        brush.setStrokeWidth(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (main != null) {
            canvas.drawBitmap(main, 0, 0, null);
            // The stroke in progress is drawn over main without changing it, so it stays a preview
            // until ACTION_UP commits it.
            canvas.drawPath(stroke, brush);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke.reset();
                stroke.moveTo(x, y);
                // A zero-length segment gets a round cap, so a tap with no movement still leaves a
                // dot.
                stroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(x, y);
                // Commits the finished stroke into main; the reset after it keeps onDraw from
                // drawing the same path a second time.
                mainCanvas.drawPath(stroke, brush);
                stroke.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so this view receives the MOVE and UP events that
        // follow DOWN.
        return true;
    }
}
