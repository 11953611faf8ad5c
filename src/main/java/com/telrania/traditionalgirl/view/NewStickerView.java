/*
 * A sticker image view that draws a bitmap inset by a margin with an optional colored frame, and
 * moves, scales and rotates itself by setting its own translation, scale and rotation.
 * onTouchEvent is the entry point: it notifies the listener, then passes each event to a
 * MultiTouchDetector (two-finger pinch and rotate, through TransformListener) and a
 * GestureDetector (double tap, through GestureListener). After that it runs its own one-finger
 * drag. The drag state is shared across events in touchMode, activePointerId and lastTouchX/Y.
 * Every constructor calls initialize, so the paints and detectors exist before any draw or touch.
 */
package com.telrania.traditionalgirl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.traditionalgirl.R;
import com.telrania.traditionalgirl.Utils.Vector2D;

import multitouch.MultiTouchDetector;

public final class NewStickerView extends AppCompatImageView {

    public StickerListener listener;
    /**
     * setBitmap and flipHorizontally set both fields to the same bitmap. onDraw draws
     * currentBitmap, and getBitmap returns originalBitmap.
     */
    public Bitmap originalBitmap,currentBitmap;
    public Paint bitmapPaint,borderPaint;
    public boolean borderVisible=true;
    /**
     * Where the bitmap is drawn inside the view; setBitmap sets both to 30.
     */
    public float offsetX, offsetY;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * The id of the finger that drives the one-finger drag. While it holds INVALID_POINTER_ID,
     * findPointerIndex yields -1 and ACTION_MOVE does nothing.
     */
    public int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    public boolean movable = true;
    public String keyValue;
    /**
     * 0 means drag and 1 to 4 mean a corner zone hit on ACTION_DOWN; in this class only mode 0
     * leads to movement in ACTION_MOVE.
     */
    public int touchMode = 0;
    public MultiTouchDetector multiTouchDetector;
    public GestureDetector gestureDetector;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public NewStickerView stickerView;

        public GestureListener(NewStickerView stickerView) {
            this.stickerView = stickerView;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Passes stickerView, the view given at construction, which initialize sets to this
            // view.
            if (listener != null) getListener(NewStickerView.this).onStickerDoubleTapped(stickerView);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    /**
     * Handles two-finger gestures. onScaleBegin stores the focus point and span vector at the
     * start of the gesture, and each onScale measures rotation and translation against those
     * stored start values.
     */
    public class TransformListener extends MultiTouchDetector.MultiTouchListener {
        public class TransformState {

            public float scale;
            public float rotation;
            public float translateX;
            public float translateY;
            public float pivotX;
            public float pivotY;
            public float minScale;
            public float maxScale;

        }

        public float startX;
        public float startY;
        public Vector2D startVector = new Vector2D();
        public boolean rotationEnabled = true;
        public boolean scalingEnabled = true;
        public float minScale = .1f;
        public float maxScale = 3.0f;

        @Override
        public boolean onScaleBegin(View v, MultiTouchDetector detector) {
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            startVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View v, MultiTouchDetector detector) {
            TransformState mTransformState = new TransformState();
            mTransformState.scale = (scalingEnabled ? detector.getScaleFactor() : 1.0f);
            // The angle is measured from the span vector recorded in onScaleBegin, which is not
            // updated here.
            mTransformState.rotation = (rotationEnabled ? Vector2D.getAngle(startVector, detector.getCurrentSpanVector()) : 0.0f);
            mTransformState.translateX = (isMovable(NewStickerView.this) ? detector.getFocusX() - startX : 0.0f);
            mTransformState.translateY = (isMovable(NewStickerView.this) ? detector.getFocusY() - startY : 0.0f);
            mTransformState.pivotX = (startX);
            mTransformState.pivotY = (startY);
            mTransformState.minScale = (minScale);
            mTransformState.maxScale = (maxScale);
            applyTransform(v, mTransformState);
            return false;
        }

        /**
         * Wraps an angle once by 360 degrees: 190 becomes -170 and -200 becomes 160. A single
         * correction brings only inputs between -540 and 540 into range.
         */
        public final float normalizeAngle(float angle) {
            if (angle > 180.0f) {
                angle -= 360.0f;
            } else if (angle < -180.0f) {
                angle += 360.0f;
            }
            return angle;
        }

        /**
         * Changing the pivot alone would make a scaled or rotated view jump on screen. This maps
         * the view's local origin through its matrix before and after the pivot change, then
         * subtracts the shift from the translation so the view stays where it is.
         */
        public final void setPivotKeepPosition(View view, float pivotX, float pivotY) {
            if ((view.getPivotX() == pivotX) && view.getPivotY() == pivotY) {
                return;
            }
            float[] before = { 0.0f, 0.0f };
            view.getMatrix().mapPoints(before);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] after = { 0.0f, 0.0f };
            view.getMatrix().mapPoints(after);
            float diffX = after[0] - before[0];
            float diffY = after[1] - before[1];
            view.setTranslationX(view.getTranslationX() - diffX);
            view.setTranslationY(view.getTranslationY() - diffY);
        }

        public final void applyTransform(View view, TransformState mTransformState) {
            // The pivot is set first so that the scale and rotation below turn around the
            // gesture's starting focus point.
            setPivotKeepPosition(view, mTransformState.pivotX,mTransformState.pivotY);
            moveView(NewStickerView.this, view, mTransformState.translateX, mTransformState.translateY);
            float prevScale = view.getScaleX();
            float newScale = prevScale * mTransformState.scale;
            // Clamps the accumulated scale, so 2.5 × 1.4 = 3.5 becomes 3.0 and a result of 0.08
            // becomes 0.1. The same value goes to both axes, so the aspect ratio is kept.
            float maxMinScale = Math.max(mTransformState.minScale, Math.min(mTransformState.maxScale, newScale));
            view.setScaleX(maxMinScale);
            view.setScaleY(maxMinScale);
            float currentRotation = view.getRotation();
            currentRotation += mTransformState.rotation;
            view.setRotation(normalizeAngle(currentRotation));
        }

    }

    public static StickerListener getListener(NewStickerView stickerView) {
        return stickerView.listener;
    }

    public static boolean isMovable(NewStickerView stickerView) {
        return stickerView.movable;
    }

    /**
     * The frame is drawn with colorPrimary as a 3-pixel stroke.
     */
    public final void initialize() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.colorPrimary));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        multiTouchDetector = new MultiTouchDetector(new TransformListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    /**
     * The delta comes in the view's own touch coordinates, and mapVectors turns it into parent
     * coordinates by applying the view's scale and rotation but not its translation. With scale 2,
     * (10, 0) becomes (20, 0); with a 90-degree rotation it points along y instead.
     */
    public final void translateView(View view, float x, float y) {
        float[] deltaVector = {x, y};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    public static void moveView(final NewStickerView stickerView, final View view, float x, float y) {
        stickerView.translateView(view, x, y);
    }

    /**
     * postScale(-1, 1) mirrors the image left to right.
     */
    public void flipHorizontally(){
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        try{
            // originalBitmap, which getBitmap hands to erase and paint, takes the mirror too. If
            // currentBitmap is null, the exception is caught and nothing changes.
            currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
                    currentBitmap.getHeight(), matrix, true);
            originalBitmap = currentBitmap;
            invalidate();
        }catch(NullPointerException exception){
            exception.printStackTrace();
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Throws when no bitmap has been set, instead of returning null.
     */
    public Bitmap getBitmap() {
        if(originalBitmap==null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }else {
            return originalBitmap;
        }
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public interface StickerListener{
        void onStickerTouched(NewStickerView stickerView);
        void onStickerDoubleTapped(NewStickerView stickerView);
    }



    /**
     * The layout size is the bitmap plus 30 on each side, so a 200×100 bitmap gives 260×160,
     * centered in a FrameLayout parent. With a null bitmap both fields become null, getWidth
     * throws, the exception is caught, and the layout params stay unchanged.
     */
    public void setBitmap(Bitmap bitmap) {
        try{
            currentBitmap = bitmap;
            originalBitmap = bitmap;
            offsetX = 30;
            offsetY = 30;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (30 + currentBitmap.getWidth() + offsetX),
                    (int) (30 + currentBitmap.getHeight() + offsetY)
            );
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            invalidate();
        }catch(NullPointerException exception){
            exception.printStackTrace();
        }catch(ClassCastException exception1){
            exception1.printStackTrace();
        }catch(Exception exception2){
            exception2.printStackTrace();
        }
    }

    /**
     * The alpha is 0 to 255 on bitmapPaint and is applied at the next onDraw.
     */
    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * This flag also gates touch handling: when it is false, onTouchEvent only notifies the
     * listener.
     */
    public void setBorderVisibility(boolean visible) {
        this.borderVisible=visible;
        invalidate();
    }

    public void setKeyValue(String value) {
        this.keyValue = value;
    }

    public void setListener(StickerListener listener) {
        this.listener=listener;
    }



    public NewStickerView(Context context) {
        super(context);
        initialize();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a bitmap is set. The frame uses exactly the bitmap's bounds at
        // the offset.
        if(currentBitmap!=null) {
            canvas.drawBitmap(currentBitmap, offsetX, offsetY, bitmapPaint);
            if(borderVisible) {
                try {
                    canvas.drawRect(offsetX, offsetY, offsetX + currentBitmap.getWidth(), offsetY + currentBitmap.getHeight(), borderPaint);
                }catch(NullPointerException exception){
                    exception.printStackTrace();
                }catch(Exception exception2){
                    exception2.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the movable check, so pinch, rotate and double tap
        // still work when movable is false. For an unmovable view, onScale sets only the
        // translation to zero.
        if(borderVisible){
            if(listener != null) listener.onStickerTouched(this);
            multiTouchDetector.onTouchEvent(this, event);
            gestureDetector.onTouchEvent(event);
            if (!movable) return true;
            int action = event.getAction();
            int pointerIndex;
            // Masking drops the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
            // lifts.
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:{
                    if(currentBitmap!=null) {
                        try{
                            bringToFront();
                            // The corner zones are 60-pixel squares. With offsets of 30 and a
                            // 200×100 bitmap, top-right spans x 200–260 and y 0–60, and
                            // bottom-right spans x 200–260 and y 100–160. Only a touch outside
                            // every zone records a drag start.
                            if ((event.getX() > 0 && event.getY() > 0 && event.getX() < 60 && event.getY() <60) && borderVisible) {
                                touchMode = 1; //top-left
                            }else if( (event.getX() > (offsetX+currentBitmap.getWidth()-offsetX) && event.getY() > 0 && event.getX() < (offsetX+currentBitmap.getWidth()+offsetX) && event.getY() <60) && borderVisible) {
                                touchMode = 2; //top-right
                            }else if( (event.getX() > 0 && event.getY() > (offsetY+currentBitmap.getHeight()-offsetX) && event.getX() < 60 && event.getY() <(offsetY+currentBitmap.getHeight()+offsetX)) && borderVisible) {
                                touchMode = 3; //bottom-left
                            }else if( (event.getX() > (offsetX+currentBitmap.getWidth()-offsetX) && event.getY() > (offsetY+currentBitmap.getHeight()-offsetX) && event.getX() < (offsetX+currentBitmap.getWidth()+offsetX) && event.getY() <(offsetY+currentBitmap.getHeight()+offsetX)) && borderVisible) {
                                touchMode = 4; //bottom-right
                            }else{
                                touchMode = 0;
                                lastTouchX = event.getX();
                                lastTouchY = event.getY();
                                activePointerId = event.getPointerId(0);
                            } if (multiTouchDetector.isInProgress()) {
                                touchMode = 0;
                            }
                        }catch(NullPointerException exception){
                            exception.printStackTrace();
                        }catch(Exception exception){
                            exception.printStackTrace();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (multiTouchDetector.isInProgress()) {
                        touchMode = 0;
                    }
                    if (touchMode == 0) {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex != -1) {
                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);
                            if (!multiTouchDetector.isInProgress()) {
                                // lastTouchX/Y keep the grab point and are not updated after each
                                // move. Event coordinates are local to the view, and the view
                                // follows the finger, so the delta from the original grab point
                                // stays correct.
                                final float dx = x - lastTouchX;
                                final float dy = y - lastTouchY;
                                moveView(NewStickerView.this, NewStickerView.this, dx, dy);
                            } else {
                                touchMode = 0;
                            }
                        }
                    }
                    break;
                }
                // There is no break here, so ACTION_UP falls through and also clears the active
                // pointer.
                case MotionEvent.ACTION_UP: {
                    if (multiTouchDetector.isInProgress()) {
                        touchMode = 0;
                    }
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    final int liftedPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(liftedPointerIndex);
                    // If the tracked finger lifts, the drag switches to the other finger (index 1
                    // if index 0 lifted, else index 0) and resets the grab point there, so the
                    // view does not jump.
                    if (pointerId == activePointerId) {
                        final int newPointerIndex = (liftedPointerIndex == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            return true;
        }else{
            if(listener != null) listener.onStickerTouched(this);
            return true;
        }
    }
}
