/*
 * Turns raw touch events into two-finger gesture steps for a listener. onTouchEvent starts a
 * gesture when a second pointer lands, measures each move with update and ends the gesture when
 * any pointer lifts or the stream is cancelled. The listener reads the focus, span vector and
 * scale factor back from the detector inside its callbacks. A single span vector object is mutated
 * on every update, so a caller holding it sees later values.
 */
package multitouch;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.traditionalgirl.Utils.Vector2D;

/**
 * Two-finger gesture detector. In view-local coordinates it reports the focus (midpoint of the
 * first two pointers), the span vector from the first pointer to the second, and the scale factor
 * since the last step the listener accepted: when onScale returns false, the next step is measured
 * from the same earlier span.
 */
public class MultiTouchDetector {
    private final MultiTouchListener listener;
    private final Vector2D currentSpanVector = new Vector2D();
    private boolean inProgress;
    private float focusX, focusY, currentSpan, previousSpan;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A further pointer landing mid-gesture does not restart it; if onScaleBegin
                // returns false, inProgress stays false and moves are ignored until the next
                // pointer-down.
                if (!inProgress && event.getPointerCount() >= 2) {
                    update(event);
                    // With the base span equal to the current span, the first scale factor is 1.
                    previousSpan = currentSpan;
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    update(event);
                    if (listener.onScale(view, this)) {
                        // An accepted step becomes the new base; e.g. spans 100, 120, 150 give
                        // factors 1.2 then 1.25 when accepted, and 1.2 then 1.5 when not.
                        previousSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Any pointer lifting ends the gesture, even with three down; the remaining fingers
            // only resume scaling after another pointer-down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onScaleEnd(view, this);
                }
                break;
        }
        return true;
    }

    private void update(MotionEvent event) {
        // Only pointers at index 0 and 1 are measured.
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        // Two pointers on one spot give a zero span, so the factor falls back to 1 instead of
        // dividing by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    public static class MultiTouchListener {
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            return true;
        }

        public boolean onScale(View view, MultiTouchDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, MultiTouchDetector detector) {
        }
    }
}
