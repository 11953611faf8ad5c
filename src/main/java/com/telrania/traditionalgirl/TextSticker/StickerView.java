/*
 * Keeps stickers in drawing order, last added on top, with one current sticker that carries the
 * border and icons. Touches are handled in two steps. onInterceptTouchEvent decides on ACTION_DOWN
 * whether the gesture is an icon, a sticker or neither, and records that in mode. onTouchEvent
 * then acts on mode for the rest of the gesture. Each move rebuilds the sticker matrix from
 * downMatrix, so changes do not pile up event by event. The listener is called without a null
 * check, so it must be set before stickers are added or touched.
 */
package com.telrania.traditionalgirl.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stickers.IconSticker;
import stickers.StickerBase;

/**
 * Draws its stickers over its children. A touch that starts on a sticker (or on a corner icon of
 * the current one) is the view's own: one finger drags, two zoom and rotate, a tap clicks and two
 * quick taps double-tap. Any other touch goes to the children. Locked, it draws no border or
 * icons and takes no touches.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture states. mode is chosen on ACTION_DOWN and goes back to NONE on ACTION_UP, or when a
     * finger lifts during a two-finger zoom.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    /**
     * Drawing order. Hit tests walk it backwards so that the topmost sticker wins.
     */
    private final List<StickerBase> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current sticker's matrix at the start of the gesture, or of the zoom. drag and
     * zoomAndRotate apply their totals on top of it.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * A one-finger gesture that ends closer than this many pixels to where it began counts as a
     * tap.
     */
    private final int touchSlop;
    private List<IconSticker> icons = new ArrayList<>();
    /**
     * lastClicked, together with lastClickTime, is what click uses to detect a double tap.
     */
    private StickerBase currentSticker, lastClicked;
    private IconSticker touchedIcon;
    private boolean locked, constrained;
    StickerEventListener listener;
    private int mode = NONE;
    /**
     * midX and midY are the pivot for scaling and rotation. downDistance and downAngle are the
     * finger spread and direction when the zoom started.
     */
    private float downX, downY, midX, midY, downDistance, downAngle;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public StickerBase getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker centred in the view and makes it the current one. */
    public StickerView addSticker(StickerBase sticker) {
        // Sets a plain translation, replacing any earlier matrix, and uses the view's current
        // size. For example, a 1000x800 view and a 200x100 sticker give an offset of (400, 350).
        // Before layout the size is 0, so the offset is negative half the sticker's size.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        listener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    /**
     * With no current sticker, the remove finds nothing and the listener is passed null.
     */
    public void removeCurrentSticker() {
        StickerBase sticker = currentSticker;
        stickers.remove(sticker);
        currentSticker = null;
        listener.onStickerDeleted(sticker);
        invalidate();
    }

    /**
     * Precondition: there is a current sticker.
     */
    public void flipCurrentSticker(boolean horizontal) {
        currentSticker.flip(horizontal);
        listener.onStickerFlipped(currentSticker);
        invalidate();
    }

    /** Scales and turns the current sticker about its centre as the icon moves away from it. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Uses the centre and starting values saved on the icon's ACTION_DOWN. A finger twice as
        // far from the centre doubles the size.
        zoomAndRotate(distance(midX, midY, event.getX(), event.getY()), angle(midX, midY, event.getX(), event.getY()));
    }

    public void setIcons(List<IconSticker> icons) {
        // The list is kept as given. Each icon's getPosition picks the corner it sits on in
        // placeIcon.
        this.icons = icons;
        invalidate();
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /** Constrained, a dragged sticker's centre stays inside the view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(StickerEventListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (StickerBase sticker : stickers) {
            sticker.draw(canvas);
        }
        // When locked or with nothing selected, only the stickers are drawn.
        if (locked || currentSticker == null) {
            return;
        }
        float[] corners = currentSticker.getCorners();
        // getCorners gives four points as x,y pairs. The edges run point 0→1→3→2→0, so points 0
        // and 3 are opposite each other. That is why the centre is taken elsewhere as the midpoint
        // of corners[0..1] and corners[6..7].
        canvas.drawLines(new float[]{corners[0], corners[1], corners[2], corners[3],
                corners[2], corners[3], corners[6], corners[7], corners[6], corners[7], corners[4],
                corners[5], corners[4], corners[5], corners[0], corners[1]}, borderPaint);
        for (IconSticker icon : icons) {
            // Icons are repositioned on every frame, so they follow the sticker without being
            // tracked separately.
            placeIcon(icon, corners);
            icon.draw(canvas);
        }
    }

    /**
     * getPosition is a corner index from 0 to 3, and the icon is centred on that corner. For
     * example, position 2 uses corners[4] and corners[5].
     */
    private static void placeIcon(IconSticker icon, float[] corners) {
        icon.getMatrix().setTranslate(corners[icon.getPosition() * 2] - icon.getWidth() / 2f,
                corners[icon.getPosition() * 2 + 1] - icon.getHeight() / 2f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the down event decides. Returning true takes the whole gesture from the children,
        // while false lets the later events reach them.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Reset before the lock check so that onTouchEvent sees NONE for a locked view or a miss.
        mode = NONE;
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (currentSticker != null) {
            float[] corners = currentSticker.getCorners();
            // Icons are tested before stickers, so an icon overlapping another sticker wins. Each
            // one is placed first because its matrix may be stale if the sticker moved since the
            // last draw.
            for (IconSticker icon : icons) {
                placeIcon(icon, corners);
                if (icon.contains(x, y)) {
                    touchedIcon = icon;
                    mode = ICON;
                    return true;
                }
            }
        }
        // Searches from the top of the drawing order down. The hit sticker becomes current even if
        // the gesture turns out to be a tap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                currentSticker = stickers.get(i);
                mode = DRAG;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == NONE) {
                    // Reached only when no child took the touch. Returning false declines the rest
                    // of the gesture.
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                // Saved in both modes. A drag or an icon gesture starts from it, and a second
                // finger saves it again.
                downMatrix.set(currentSticker.getMatrix());
                if (mode == ICON) {
                    float[] corners = currentSticker.getCorners();
                    // The centre is the midpoint of diagonal points 0 and 3; icon gestures scale
                    // and turn about it.
                    midX = (corners[0] + corners[6]) / 2;
                    midY = (corners[1] + corners[7]) / 2;
                    downDistance = distance(midX, midY, downX, downY);
                    downAngle = angle(midX, midY, downX, downY);
                } else {
                    // Icon touches do not report a touch-down.
                    listener.onStickerTouchedDown(currentSticker);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG) {
                    // Only a drag can become a zoom. The matrix is saved again so the zoom starts
                    // where the drag left off.
                    mode = ZOOM;
                    downMatrix.set(currentSticker.getMatrix());
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    // For example, fingers at (100,100) and (300,100) give a pivot of (200,100), a
                    // spread of 200 and an angle of 0.
                    downDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    drag(event.getX() - downX, event.getY() - downY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // The pointer-count check ensures getX(1) has a second pointer to read.
                    zoomAndRotate(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                } else if (mode == ICON) {
                    touchedIcon.getIconEvent().onActionMove(this, event);
                } else {
                    // A move with no active gesture skips the change callback and the redraw.
                    break;
                }
                listener.onStickerChanged();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    // Lifting either finger ends the zoom. The remaining finger then does nothing
                    // until a new ACTION_DOWN, because mode is NONE, not DRAG.
                    mode = NONE;
                    listener.onStickerZoomFinished(currentSticker);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == ICON) {
                    touchedIcon.getIconEvent().onActionUp(this, event);
                } else if (mode == DRAG) {
                    // Measured from the down point. If the slop is 16 px, a finger that ends 10 px
                    // away is a click, and the 10 px the sticker was dragged stay applied.
                    if (distance(downX, downY, event.getX(), event.getY()) < touchSlop) {
                        click(event.getEventTime());
                    } else {
                        listener.onStickerDragFinished(currentSticker);
                    }
                }
                mode = NONE;
                break;
        }
        // Every event is consumed except a down with mode NONE.
        return true;
    }

    private void click(long time) {
        listener.onStickerClicked(currentSticker);
        // A double tap is a second click on the same sticker within the system double-tap timeout.
        // If that timeout is 300 ms, clicks at 1000 and 1200 ms make a double tap, and
        // onStickerClicked has fired for both.
        boolean doubleTap = currentSticker == lastClicked && time - lastClickTime < ViewConfiguration.getDoubleTapTimeout();
        // Clearing lastClicked after a double tap makes a third quick tap start a new pair instead
        // of another double tap.
        lastClicked = doubleTap ? null : currentSticker;
        lastClickTime = time;
        if (doubleTap) {
            listener.onStickerDoubleTapped(currentSticker);
        }
    }

    private void drag(float dx, float dy) {
        Matrix matrix = currentSticker.getMatrix();
        // Rebuilt from downMatrix on every move, so dx and dy are totals since the down, not
        // per-event steps.
        matrix.set(downMatrix);
        matrix.postTranslate(dx, dy);
        if (constrained) {
            float[] corners = currentSticker.getCorners();
            float x = (corners[0] + corners[6]) / 2, y = (corners[1] + corners[7]) / 2;
            // Clamps the centre into [0, width] × [0, height]. For example, with width 500 and a
            // centre x of 520 after the drag, the sticker shifts back 20 px.
            matrix.postTranslate(Math.max(0, Math.min(getWidth(), x)) - x, Math.max(0, Math.min(getHeight(), y)) - y);
        }
    }

    private void zoomAndRotate(float distance, float angle) {
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        // Scales by current spread over starting spread: a spread going from 200 to 300 scales by
        // 1.5 about the pivot. The change in angle is then added as a rotation.
        matrix.postScale(distance / downDistance, distance / downDistance, midX, midY);
        matrix.postRotate(angle - downAngle, midX, midY);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from -180 to 180. Screen y grows downward, so positive angles turn clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * None of these methods has a default, so every implementer must supply all of them.
     */
    public interface StickerEventListener {
        void onStickerChanged();

        void onStickerAdded(StickerBase sticker);

        void onStickerClicked(StickerBase sticker);

        void onStickerDeleted(StickerBase sticker);

        void onStickerDragFinished(StickerBase sticker);

        void onStickerTouchedDown(StickerBase sticker);

        void onStickerZoomFinished(StickerBase sticker);

        void onStickerDoubleTapped(StickerBase sticker);

        void onStickerFlipped(StickerBase sticker);
    }
}
