package imaging;

import android.view.MotionEvent;

import geometry.Vec2;

public class TouchTracker {

    public TouchTracker(int maxPointers) {
        throw new UnsupportedOperationException("[H]");
    }

    public void update(MotionEvent event) {
        throw new UnsupportedOperationException("[H]");
    }

    public int count() {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 select(int index) {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 release(int index) {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 point(int index) {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 currentDelta(int from, int to) {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 previousDelta(int from, int to) {
        throw new UnsupportedOperationException("[H]");
    }
}
