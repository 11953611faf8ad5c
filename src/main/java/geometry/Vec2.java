package geometry;

public class Vec2 {

    public Vec2 setOrigin(float x, float y) {
        throw new UnsupportedOperationException("[H]");
    }

    public float x() {
        throw new UnsupportedOperationException("[H]");
    }

    public float y() {
        throw new UnsupportedOperationException("[H]");
    }

    public Vec2 set(Vec2 other) {
        throw new UnsupportedOperationException("[H]");
    }

    public float length() {
        throw new UnsupportedOperationException("[H]");
    }

    public static float angleBetween(Vec2 a, Vec2 b) {
        throw new UnsupportedOperationException("[H]");
    }
}
