/*
 * Lets the user paint freehand strokes over a picture and pinch to move and zoom the whole view.
 * Each constructor calls init, which builds the paints and the pinch detector that every later
 * method uses. A single finger builds a Path that onTouchEvent stores as a DrawingDetails in
 * strokes when the finger lifts. undo and redo move entries between strokes and undoneStrokes, and
 * onDraw repaints everything from those lists on each frame. Two fingers go to a
 * MultiTouchDetector whose ScaleListener transforms the view itself. setBitmap sizes the view to
 * the picture, which onDraw draws last with DST_ATOP.
 */
package com.telrania.traditionalgirl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.Vector2D;

import java.util.ArrayList;
import java.util.Objects;

import multitouch.MultiTouchDetector;

public final class KtStickerPaintView extends View {

    /**
     * Width in pixels of the stroke under the finger and the diameter of the brush ring; every
     * constructor sets it to 50.
     */
    public final float strokeWidth;
    /**
     * Finished strokes in the order they were drawn; onDraw repaints all of them on each frame,
     * and the last element is the one undo removes.
     */
    public final ArrayList<DrawingDetails> strokes;
    /**
     * Strokes taken off by undo, used as a stack: redo moves the last one back onto strokes.
     */
    public final ArrayList<DrawingDetails> undoneStrokes;

    /**
     * Picture overlay, null until setBitmap runs; it holds either the caller's own bitmap or a
     * scaled copy.
     */
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public Paint circlePaint;
    public Context context;
    public int brushColor;
    public boolean brushVisible;
    /**
     * Last single-finger touch position; it starts at the middle of the drawing area and marks
     * where the brush indicator is drawn.
     */
    public float centerX;
    public float centerY;
    /**
     * Screen height minus twice the action bar height; it is the largest height setBitmap lets the
     * picture keep.
     */
    public int drawHeight;
    public Paint hairPaint;
    /**
     * Stroke under the finger; it is replaced by a new Path each time a stroke is saved.
     */
    public Path hairPath;
    public Paint offsetCirclePaint;
    /**
     * Scratch path that onDraw rebuilds from all single-color strokes on each frame.
     */
    public Path prevPath;
    public MultiTouchDetector scaleDetector;
    public int screenWidth;
    /**
     * Subtracted from the touch y for every point added to the stroke and for the brush ring, so a
     * positive value lays the line down above the finger. Nothing here sets it, so it stays 0
     * unless a caller does.
     */
    public float verticalOffset;
    public boolean multiColorMode;
    /**
     * Color used to paint the merged single-color path in the cases onDraw picks it;
     * setMultiColorMode copies brushColor into it when the mode is turned on.
     */
    public int multiColorBase;

    public KtStickerPaintView(Context context) {
        super(context);
        this.brushVisible = true;
        this.strokeWidth = 50.0f;
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        // brushColor still holds its default 0 here, because init sets the real brush color
        // afterwards. multiColorBase therefore stays 0 until setMultiColorMode(true) is called.
        this.multiColorBase = this.brushColor;
        init(context);
    }

    public KtStickerPaintView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.brushVisible = true;
        this.strokeWidth = 50.0f;
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        this.multiColorBase = this.brushColor;
        init(context);
    }

    public KtStickerPaintView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.brushVisible = true;
        this.strokeWidth = 50.0f;
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        this.multiColorBase = this.brushColor;
        init(context);
    }

    /**
     * Reads the theme's actionBarSize and converts it to pixels, or returns 0 if the theme does
     * not resolve it. It reads this.context, so it can only run after init has assigned that
     * field.
     */
    private final int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (this.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public final void init(Context context) {
        // Draws into a software layer, so the SCREEN and DST_ATOP modes below blend against this
        // view's own contents.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        // Example: heightPixels 2000 and a 150px action bar give drawHeight 1700 and centerY 850.
        this.drawHeight = displayMetrics.heightPixels - (getActionBarHeight() * 2);
        this.centerX = ((float) this.screenWidth) / 2.0f;
        this.centerY = ((float) this.drawHeight) / 2.0f;
        Paint hairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hairPaint.setColor(getBrushColor());
        hairPaint.setStyle(Paint.Style.STROKE);
        hairPaint.setStrokeWidth(hairPaint.getStrokeWidth());
        hairPaint.setStrokeJoin(Paint.Join.ROUND);
        hairPaint.setStrokeCap(Paint.Cap.ROUND);
        hairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.hairPaint = hairPaint;
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_ATOP the result takes the bitmap's alpha and lays the existing strokes over its
        // colors. Inside the bitmap's area, strokes vanish wherever the bitmap is transparent.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        this.bitmapPaint = bitmapPaint;
        // Must come after hairPaint is created, since setBrushColor writes the color into that
        // paint.
        setBrushColor(ContextCompat.getColor(this.context, R.color.colorBrown));
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5.0f);
        circlePaint.setColor(Color.WHITE);
        this.circlePaint = circlePaint;
        Paint offsetCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offsetCirclePaint.setColor(Color.RED);
        this.offsetCirclePaint = offsetCirclePaint;
        this.hairPath = new Path();
        // Two-finger gestures are handed to ScaleListener, which transforms this whole view.
        this.scaleDetector = new MultiTouchDetector(new ScaleListener());
        this.prevPath = new Path();
    }

    public final boolean isMultiColorMode() {
        return multiColorMode;
    }

    /**
     * Only the most recently undone stroke comes back; an empty undo stack does nothing and skips
     * the redraw.
     */
    public final void redo() {
        if (!this.undoneStrokes.isEmpty()) {
            this.strokes.add(this.undoneStrokes.remove(this.undoneStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * Removes the newest stroke and keeps it so redo can restore it; with no strokes nothing
     * happens.
     */
    public final void undo() {
        if (!this.strokes.isEmpty()) {
            this.undoneStrokes.add(this.strokes.remove(this.strokes.size() - 1));
            invalidate();
        }
    }

    public final int getBrushColor() {
        return this.brushColor;
    }

    public final boolean getBrushVisibility() {
        return this.brushVisible;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // Reset first, because prevPath is reused across frames and addPath would otherwise
            // pile up paths from earlier draws.
            this.prevPath.reset();
            // Single-color strokes are merged into one path and drawn with a shared color
            for (DrawingDetails drawingDetails : this.strokes) {
                if (!drawingDetails.isMultiColor()) {
                    this.prevPath.addPath(drawingDetails.getPath());
                }
                // The color is overwritten on each pass, so only the last stroke decides the color
                // of the merged path. With strokes [single, multi] and multi-color mode off, the
                // first pass picks brushColor but the second picks multiColorBase, so all
                // single-color strokes are painted in multiColorBase. With no strokes the paint
                // keeps its previous color.
                if (!isMultiColorMode() && !drawingDetails.isMultiColor()) {
                    this.hairPaint.setColor(getBrushColor());
                } else {
                    this.hairPaint.setColor(this.multiColorBase);
                }
            }
            canvas.drawPath(this.prevPath, this.hairPaint);
            // Multi-color strokes keep the color they were drawn with
            for (DrawingDetails drawingDetails : this.strokes) {
                if (drawingDetails.isMultiColor()) {
                    this.hairPaint.setColor(drawingDetails.getColor());
                    canvas.drawPath(drawingDetails.getPath(), this.hairPaint);
                }
            }
            // From here the paint is set up for the stroke still under the finger, which uses the
            // current brush color and the 50px width.
            this.hairPaint.setStrokeWidth(this.strokeWidth);
            this.hairPaint.setColor(getBrushColor());
            canvas.drawPath(this.hairPath, this.hairPaint);
            if (getBrushVisibility()) {
                // Ring of diameter strokeWidth where the line is laid down, plus a small red dot
                // at the finger itself; the two coincide while verticalOffset is 0.
                canvas.drawCircle(this.centerX, this.centerY - this.verticalOffset, this.strokeWidth / 2.0f, this.circlePaint);
                canvas.drawCircle(this.centerX, this.centerY, 5.0f, this.offsetCirclePaint);
            }
            if (this.bitmap != null) {
                // Drawn last so DST_ATOP can mask and cover the strokes already on the canvas.
                canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
            }
        }
    }

    @Override // android.view.View
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        // Exactly two pointers feed the pinch detector; three or more are ignored, but the event
        // is still consumed.
        if (motionEvent.getPointerCount() == 2) {
            this.scaleDetector.onTouchEvent(this, motionEvent);
        } else if (motionEvent.getPointerCount() == 1) {
            // While the detector reports a gesture in progress, single-finger events neither move
            // the brush indicator nor draw.
            if (!this.scaleDetector.isInProgress()) {
                this.centerX = motionEvent.getX();
                this.centerY = motionEvent.getY();
                int action = motionEvent.getAction();
                // Down starts a stroke, up saves it and move extends it. All other actions are
                // consumed without redrawing.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            this.hairPath.lineTo(motionEvent.getX(), motionEvent.getY() - this.verticalOffset);
                        } else {
                            return true;
                        }
                    } else {
                        // Finished stroke is stored and a fresh path started
                        this.strokes.add(new DrawingDetails(this.hairPath, this.hairPaint.getColor(), this.multiColorMode));
                        // A new Path is needed because the saved stroke keeps a reference to the
                        // old one; reusing it would keep extending the saved stroke.
                        this.hairPath = new Path();
                    }
                } else {
                    this.hairPath.moveTo(motionEvent.getX(), motionEvent.getY() - this.verticalOffset);
                }
                invalidate();
            }
        }
        // True for every non-null event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public final void setBitmap(Bitmap source) {
        try {
            // Scale down bitmaps larger than the drawing area
            if (source.getWidth() > this.screenWidth || source.getHeight() > this.drawHeight) {
                if (source.getWidth() > source.getHeight()) {
                    float scale = ((float) this.screenWidth) / ((float) source.getWidth());
                    this.bitmap = Bitmap.createScaledBitmap(source, (int) (((float) source.getWidth()) * scale), (int) (scale * ((float) source.getHeight())), false);
                } else if (source.getHeight() > source.getWidth()) {
                    float scale = ((float) this.drawHeight) / ((float) source.getHeight());
                    this.bitmap = Bitmap.createScaledBitmap(source, (int) (((float) source.getWidth()) * scale), (int) (scale * ((float) source.getHeight())), false);
                } else {
                    float scale = ((float) this.screenWidth) / ((float) source.getWidth());
                    this.bitmap = Bitmap.createScaledBitmap(source, (int) (((float) source.getWidth()) * scale), (int) (scale * ((float) source.getHeight())), false);
                }
                int marginX = (this.screenWidth - this.bitmap.getWidth()) / 2;
                int marginY = (this.drawHeight - this.bitmap.getHeight()) / 2;
                // Still overflowing on one side: shrink again keeping the aspect ratio
                if (marginX < 0 || marginY < 0) {
                    float scaledWidth = (float) this.bitmap.getWidth();
                    float scaledHeight = (float) this.bitmap.getHeight();
                    if (marginX < 0) {
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, (int) (scaledWidth - (((float) (-marginX)) * 2.0f)), (int) (scaledHeight - ((-(scaledHeight / (scaledWidth / ((float) marginX)))) * 2.0f)), false);
                    } else if (marginY < 0) {
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, (int) (scaledWidth - ((-(scaledWidth / (scaledHeight / ((float) marginY)))) * 2.0f)), (int) (scaledHeight - ((float) (-marginY * 2))), false);
                    }
                }
            } else {
                this.bitmap = source;
            }
            // bitmap is set by every branch that reaches here, so its size becomes the view's size
            // and the picture drawn at 0,0 fills the view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.bitmap.getWidth(), this.bitmap.getHeight());
            // The view is sized to the bitmap and centred in its FrameLayout parent.
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also writes the color into the paint, so the stroke in progress and the next stroke saved on
     * lift take the new color.
     */
    public final void setBrushColor(int color) {
        this.brushColor = color;
        this.hairPaint.setColor(this.brushColor);
        invalidate();
    }

    public final void setBrushVisibility(boolean visible) {
        this.brushVisible = visible;
        invalidate();
    }

    /**
     * Turning the mode on copies the current brush color into multiColorBase; turning it off
     * leaves the previous copy in place.
     */
    public final void setMultiColorMode(boolean enabled) {
        this.multiColorMode = enabled;
        if (enabled) {
            this.multiColorBase = this.brushColor;
        }
        invalidate();
    }

    /**
     * One finished stroke: its path, the paint color when the finger lifted, and whether
     * multi-color mode was on then. onDraw paints multi-color strokes in their own color and
     * merges the rest into one path.
     */
    public static final class DrawingDetails {
        public final Path path;
        public final int color;
        public final boolean multiColor;

        public DrawingDetails(Path path, int color, boolean multiColor) {
            this.path = path;
            this.color = color;
            this.multiColor = multiColor;
        }

        public final int getColor() {
            return this.color;
        }

        public final Path getPath() {
            return this.path;
        }

        public final boolean isMultiColor() {
            return this.multiColor;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DrawingDetails)) {
                return false;
            }
            DrawingDetails drawingDetails = (DrawingDetails) obj;
            if (!Objects.equals(this.path, drawingDetails.path)) {
                return false;
            }
            if (this.color != drawingDetails.color) {
                return false;
            }
            if (this.multiColor != drawingDetails.multiColor) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the same three fields equals compares, using the factor 31: path hash × 961,
            // plus color × 31, plus 1 when the stroke is multi-color.
            int hashCode = ((this.path.hashCode() * 31) + this.color) * 31;
            int i = this.multiColor ? 1 : 0;
            if (i != 0) {
                i = 1;
            }
            return hashCode + i;
        }

        @Override
        public String toString() {
            return "DrawingDetails(path=" + this.path + ", color=" + this.color + ", isMultiColorMode=" + this.multiColor + ")";
        }
    }

    /**
     * Handles two-finger gestures by changing this view's own pivot, translation, scale and
     * rotation rather than the stroke data, so strokes and picture move together.
     */
    public final class ScaleListener extends MultiTouchDetector.MultiTouchListener {
        public final Vector2D focusVector = new Vector2D();
        public float focusX;
        public float focusY;
        /**
         * Bounds that applyTransform clamps the view's scale into; the enable flags below switch
         * each part of the gesture off, and rotation starts off.
         */
        public float maxScale = 3.0f;
        public float minScale = 0.2f;
        public boolean rotationEnabled = false;
        public boolean scaleEnabled = true;
        public boolean translateEnabled = true;

        public ScaleListener() {
            super();
        }

        /**
         * Brings an angle back toward -180..180 with a single step of 360: 190 becomes -170 and
         * -200 becomes 160, but 540 only reaches 180.
         */
        public final float normalizeAngle(float angle) {
            if (angle > 180) {
                return angle - 360;
            } else if (angle < -180) {
                return angle + 360;
            }
            return angle;
        }

        /**
         * Maps the delta through the view's matrix, whose translation mapVectors ignores, so at
         * scale 2 a 10px delta moves the view 20px.
         */
        public final void translateView(View view, float deltaX, float deltaY) {
            float[] deltaVector = new float[]{deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }

        // Moves the pivot while compensating translation so the view does not jump
        public final void setPivot(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) return;

            // Example: at scale 2, moving pivotX from 0 to 100 maps the local origin 100px further
            // left, so 100 is added to translationX and the content stays in place.
            float[] before = new float[]{0, 0};
            view.getMatrix().mapPoints(before);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] after = new float[]{0, 0};
            view.getMatrix().mapPoints(after);

            float offsetX = after[0] - before[0];
            float offsetY = after[1] - before[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        public final void applyTransform(View view, Transform transform) {
            // The pivot is set first so the scale and rotation below turn around the focus point
            // from the start of the gesture.
            setPivot(view, transform.getPivotX(), transform.getPivotY());
            translateView(view, transform.getTranslationX(), transform.getTranslationY());

            float newScale = view.getScaleX() * transform.getScale();
            // Clamps the combined scale: 2.8 times a factor of 1.2 gives 3.36, which is stored as
            // 3.0. Both axes get the same value, so the aspect ratio stays.
            float clampedScale = Math.max(transform.getMinScale(), Math.min(transform.getMaxScale(), newScale));
            view.setScaleX(clampedScale);
            view.setScaleY(clampedScale);

            float newRotation = view.getRotation() + transform.getRotation();
            view.setRotation(normalizeAngle(newRotation));
        }

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            // Remembers the focus point and span vector at the start of the gesture; onScale
            // measures translation and rotation from these, and they are not updated during the
            // gesture.
            this.focusX = detector.getFocusX();
            this.focusY = detector.getFocusY();
            this.focusVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            // A new Transform is built for each event and carries the listener's current min and
            // max scale.
            Transform transform = new Transform();
            // Disabled parts become neutral values: scale 1, rotation 0 and translation 0. With
            // rotationEnabled false, as initialised, the view never rotates.
            transform.setScale(this.scaleEnabled ? detector.getScaleFactor() : 1);
            transform.setRotation(this.rotationEnabled ? Vector2D.getAngle(this.focusVector, detector.getCurrentSpanVector()) : 0);
            transform.setTranslationX(this.translateEnabled ? detector.getFocusX() - this.focusX : 0);
            transform.setTranslationY(this.translateEnabled ? detector.getFocusY() - this.focusY : 0);
            transform.setPivotX(this.focusX);
            transform.setPivotY(this.focusY);
            transform.setMinScale(this.minScale);
            transform.setMaxScale(this.maxScale);
            applyTransform(view, transform);
            return false;
        }

        /**
         * Value holder that carries one event's changes from onScale to applyTransform; it has no
         * logic of its own.
         */
        public final class Transform {

            public float translationX;
            public float translationY;
            public float scale;
            public float rotation;
            public float pivotX;
            public float pivotY;
            public float minScale;
            public float maxScale;

            public Transform() {
            }

            public final float getRotation() {
                return rotation;
            }

            public final float getScale() {
                return scale;
            }

            public final float getTranslationX() {
                return translationX;
            }

            public final float getTranslationY() {
                return translationY;
            }

            public final float getMaxScale() {
                return maxScale;
            }

            public final float getMinScale() {
                return minScale;
            }

            public final float getPivotX() {
                return pivotX;
            }

            public final float getPivotY() {
                return pivotY;
            }

            public final void setRotation(float rotation) {
                this.rotation = rotation;
            }

            public final void setScale(float scale) {
                this.scale = scale;
            }

            public final void setTranslationX(float translationX) {
                this.translationX = translationX;
            }

            public final void setTranslationY(float translationY) {
                this.translationY = translationY;
            }

            public final void setMaxScale(float maxScale) {
                this.maxScale = maxScale;
            }

            public final void setMinScale(float minScale) {
                this.minScale = minScale;
            }

            public final void setPivotX(float pivotX) {
                this.pivotX = pivotX;
            }

            public final void setPivotY(float pivotY) {
                this.pivotY = pivotY;
            }
        }
    }
}
