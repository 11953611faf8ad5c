package shapes;

/**
 * One pass of shape pixelation: a grid every resolution px, shifted by offset, with a shape of
 * the given size (the resolution by default) at each grid point in the colour of the pixel there.
 */
public class ShapeLayer {

    public enum Shape { Diamond, Square, Circle }

    /**
     * Package-private so ShapeRenderer reads them directly; fixed once built.
     */
    final Shape shape;
    final float resolution;
    final float size;
    final float offset;
    /**
     * Multiplies each sampled pixel's own alpha; 1 keeps it unchanged.
     */
    final float alpha;

    ShapeLayer(Builder builder) {
        shape = builder.shape;
        resolution = builder.resolution;
        // A size of 0 or less, the builder's default, means shapes as wide as the grid spacing.
        size = builder.size > 0 ? builder.size : builder.resolution;
        offset = builder.offset;
        alpha = builder.alpha;
    }

    public static class Builder {
        private final Shape shape;
        /**
         * Defaults: a 16 px grid, no offset, full alpha.
         */
        private float resolution = 16f;
        private float size;
        private float offset;
        private float alpha = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder setResolution(float resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public ShapeLayer build() {
            return new ShapeLayer(this);
        }
    }
}
