package geometry;

/** A mutable 2D point or vector. */
public class Vec2 {
    private float x;
    private float y;

    /**
     * Returns this, so calls chain, as in new Vec2().setOrigin(x, y).
     */
    public Vec2 setOrigin(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public Vec2 set(Vec2 other) {
        return setOrigin(other.x, other.y);
    }

    public float length() {
        // Euclidean length: (3, 4) gives 5.
        return (float) Math.hypot(x, y);
    }

    /** Signed angle in radians that turns a onto b, in (-pi, pi]. */
    public static float angleBetween(Vec2 a, Vec2 b) {
        // atan2 of the cross product over the dot product: a = (1, 0) and b = (0, 1) give pi/2,
        // and swapping them gives -pi/2.
        return (float) Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
    }
}
