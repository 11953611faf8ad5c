package imaging;

import android.view.MotionEvent;

import geometry.Vec2;

/**
 * Keeps the current and previous positions of up to maxPointers fingers from a stream of touch
 * events. Any event but a move with the same fingers starts the previous positions afresh.
 */
public class TouchTracker {
    private final Vec2[] current;
    private final Vec2[] previous;
    private int count;

    public TouchTracker(int maxPointers) {
        current = new Vec2[maxPointers];
        previous = new Vec2[maxPointers];
        for (int i = 0; i < maxPointers; i++) {
            current[i] = new Vec2();
            previous[i] = new Vec2();
        }
    }

    public void update(MotionEvent event) {
        // Fingers beyond maxPointers are ignored.
        int n = Math.min(event.getPointerCount(), current.length);
        // A move counts only if the finger count has not changed. Otherwise previous is set equal
        // to current, so the next deltas start at zero instead of jumping when a finger is added
        // or lifted.
        boolean moved = event.getActionMasked() == MotionEvent.ACTION_MOVE && n == count;
        for (int i = 0; i < n; i++) {
            previous[i].set(current[i]);
            current[i].setOrigin(event.getX(i), event.getY(i));
            if (!moved) {
                previous[i].set(current[i]);
            }
        }
        // Slots at or above count() keep positions from earlier events.
        count = n;
    }

    public int count() {
        return count;
    }

    /** The finger's current position; nothing changes. */
    public Vec2 select(int index) {
        return current[index];
    }

    /** The finger's previous position; nothing changes. */
    public Vec2 release(int index) {
        return previous[index];
    }

    /**
     * The same as select: the finger's current position.
     */
    public Vec2 point(int index) {
        return current[index];
    }

    /**
     * A new vector from finger from to finger to: (100, 200) and (400, 600) give (300, 400), with
     * length 500.
     */
    public Vec2 currentDelta(int from, int to) {
        return delta(current, from, to);
    }

    public Vec2 previousDelta(int from, int to) {
        return delta(previous, from, to);
    }

    private static Vec2 delta(Vec2[] points, int from, int to) {
        return new Vec2().setOrigin(points[to].x() - points[from].x(), points[to].y() - points[from].y());
    }
}
