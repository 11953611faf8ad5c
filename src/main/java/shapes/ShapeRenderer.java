/*
 * Turns a bitmap into a mosaic of squares, circles or diamonds. For each ShapeLayer it walks a
 * grid, samples the input pixel nearest each grid point and paints a shape there in that colour,
 * its alpha scaled by the layer's alpha. Later layers paint over earlier ones, and the input is
 * only read.
 */
package shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** Draws the layers' shapes, in order, on a transparent bitmap the size of the input. */
public class ShapeRenderer {

    public static Bitmap render(Bitmap input, ShapeLayer... layers) {
        int width = input.getWidth();
        int height = input.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path diamond = new Path();
        for (ShapeLayer layer : layers) {
            float res = layer.resolution;
            float half = layer.size / 2f;
            // First grid point sits half a cell in, pulled back one cell so shapes reaching in
            // from the top and left edges are drawn; e.g. res 16 and offset 20 give 4 + 8 - 16 =
            // -4, then 12, 28 and so on.
            float start = layer.offset % res + res / 2f - res;
            // A row is drawn while its shapes' top edge is still above the bottom, so partial
            // shapes on the far edges are kept.
            for (float y = start; y - half < height; y += res) {
                for (float x = start; x - half < width; x += res) {
                    // Grid points outside the bitmap take the nearest edge pixel.
                    int color = input.getPixel(clamp(x, width), clamp(y, height));
                    paint.setColor(color);
                    // The layer's alpha multiplies the pixel's own alpha; e.g. alpha 255 and layer
                    // 0.5 give 128.
                    paint.setAlpha(Math.round(Color.alpha(color) * layer.alpha));
                    switch (layer.shape) {
                        case Square:
                            canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                            break;
                        case Circle:
                            canvas.drawCircle(x, y, half, paint);
                            break;
                        case Diamond:
                            // One Path is reused and rewound for each diamond.
                            diamond.rewind();
                            diamond.moveTo(x, y - half);
                            diamond.lineTo(x + half, y);
                            diamond.lineTo(x, y + half);
                            diamond.lineTo(x - half, y);
                            diamond.close();
                            canvas.drawPath(diamond, paint);
                            break;
                    }
                }
            }
        }
        return output;
    }

    private static int clamp(float v, int limit) {
        // Rounds, then clamps to 0..limit-1; e.g. -4 gives 0 and 327.6 with a limit of 320 gives
        // 319.
        return Math.max(0, Math.min(limit - 1, Math.round(v)));
    }
}
