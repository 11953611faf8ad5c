package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView by its matrix (local box 0..width x 0..height). Flips mirror
 * the drawing around the box centre and leave the matrix, so the corners keep their places.
 */
public abstract class StickerBase {
    private final Matrix matrix = new Matrix();
    private Drawable drawable;
    private boolean flippedHorizontally, flippedVertically;

    public StickerBase setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds start at 0,0 so the drawable fills the local box that the matrix maps. A drawable
        // with no intrinsic size (-1) gives an empty box.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return this;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /**
     * Each call toggles, so two flips restore the original.
     */
    public void flip(boolean horizontal) {
        if (horizontal) {
            flippedHorizontally = !flippedHorizontally;
        } else {
            flippedVertically = !flippedVertically;
        }
    }

    /** The box corners on screen: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    public float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, as at scale 0, inverse stays the identity and the raw
        // point is tested.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points on the edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Mirrors after the matrix, about the box centre, so a flipped sticker stays in place.
        canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
