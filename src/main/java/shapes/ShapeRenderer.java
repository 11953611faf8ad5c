package shapes;

import android.graphics.Bitmap;

public class ShapeRenderer {

    public static Bitmap render(Bitmap input, ShapeLayer... layers) {
        throw new UnsupportedOperationException("[G]");
    }
}
