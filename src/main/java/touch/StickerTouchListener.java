package touch;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.traditionalgirl.Utils.Vector2D;

import multitouch.MultiTouchDetector;

/**
 * One finger drags the touched view, two fingers scale and rotate it, all through its
 * translation, scale and rotation properties. Events arrive in the view's own coordinates, so a
 * view that follows the finger sees the same local point again: each delta is measured from the
 * touch-down point and each gesture step from its start.
 */
public class StickerTouchListener implements View.OnTouchListener {
    private final StickerTouchCallback callback;
    private final MultiTouchDetector multiTouchDetector = new MultiTouchDetector(new TransformListener());
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastTouchX, lastTouchY;

    public StickerTouchListener(StickerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first, so a two-finger gesture that has begun stops the
        // drag below.
        multiTouchDetector.onTouchEvent(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept fixed during the drag: the view moves with the finger, so the finger should
                // stay at this local point.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                // The callback may be null.
                if (callback != null) {
                    callback.onTouch(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(activePointerId);
                // Skipped while a gesture runs, and when the tracked pointer is not in this event.
                if (pointerIndex != -1 && !multiTouchDetector.isInProgress()) {
                    translate(view, event.getX(pointerIndex) - lastTouchX, event.getY(pointerIndex) - lastTouchY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the dragging finger lifts, the other finger takes over from where it is.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    // Takes index 1 if index 0 lifted, otherwise index 0.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                    activePointerId = event.getPointerId(newIndex);
                }
                break;
        }
        return true;
    }

    /** Maps a delta in the view's rotated and scaled space to its parent and moves by it. */
    private static void translate(View view, float dx, float dy) {
        float[] delta = {dx, dy};
        // mapVectors ignores translation, so only rotation and scale change the delta. At scale 2,
        // a 5 px local move shifts the view 10 px.
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    private static class TransformListener extends MultiTouchDetector.MultiTouchListener {
        /**
         * Focus and span vector at gesture start. Every step is measured from them, since onScale
         * returns false.
         */
        private float startX, startY;
        private final Vector2D startVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            startVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            // The pivot moves to the gesture's start focus without moving the view on screen.
            if (view.getPivotX() != startX || view.getPivotY() != startY) {
                // Maps the local origin before and after the pivot change; moving back by the
                // difference keeps the drawing where it was.
                float[] before = {0, 0};
                view.getMatrix().mapPoints(before);
                view.setPivotX(startX);
                view.setPivotY(startY);
                float[] after = {0, 0};
                view.getMatrix().mapPoints(after);
                view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
                view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
            }
            // Moves by the focus's drift from the start focus, in local space like a drag.
            translate(view, detector.getFocusX() - startX, detector.getFocusY() - startY);
            // Scale stays within 0.1 to 3.0: at 2.8, a factor of 1.2 gives 3.0, not 3.36.
            float scale = Math.max(0.1f, Math.min(3.0f, view.getScaleX() * detector.getScaleFactor()));
            view.setScaleX(scale);
            view.setScaleY(scale);
            float rotation = view.getRotation() + Vector2D.getAngle(startVector, detector.getCurrentSpanVector());
            // Folds the angle into -180..180, so 190 becomes -170.
            view.setRotation(rotation > 180 ? rotation - 360 : rotation < -180 ? rotation + 360 : rotation);
            // False keeps the detector's baseline at the begin span, matching the start focus and
            // vector.
            return false;
        }
    }

    public interface StickerTouchCallback {
        void onTouch(View view);
    }
}
