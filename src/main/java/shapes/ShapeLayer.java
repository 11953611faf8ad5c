package shapes;

public class ShapeLayer {

    public enum Shape { Diamond, Square, Circle }

    public static class Builder {

        public Builder(Shape shape) {
            throw new UnsupportedOperationException("[G]");
        }

        public Builder setResolution(float resolution) {
            throw new UnsupportedOperationException("[G]");
        }

        public Builder setSize(float size) {
            throw new UnsupportedOperationException("[G]");
        }

        public Builder setOffset(float offset) {
            throw new UnsupportedOperationException("[G]");
        }

        public Builder setAlpha(float alpha) {
            throw new UnsupportedOperationException("[G]");
        }

        public ShapeLayer build() {
            throw new UnsupportedOperationException("[G]");
        }
    }
}
