// Stand-in for the native AmniX skin-smoothing library (not served here): the calls BeautyActivity
// makes, done in Java. Smoothing pulls skin-tone pixels towards their local mean, less where the
// local variance is high (edges); whitening lifts every channel along a log curve.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {
    private int width, height;
    private int[] pixels, result;
    private float smoothLevel, whiteLevel;

    public static AmniXSkinSmooth getInstance() {
        return new AmniXSkinSmooth();
    }

    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void initSdk() {
        result = pixels.clone();
        smoothLevel = 0;
        whiteLevel = 0;
    }

    public void startFullBeauty(float smooth, float white) {
        smoothLevel = smooth;
        whiteLevel = white;
        apply();
    }

    public void startSkinSmoothness(float level) {
        smoothLevel = level;
        apply();
    }

    public void startSkinWhiteness(float level) {
        whiteLevel = level;
        apply();
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = result == null ? null : Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
        pixels = null;
        result = null;
        return bitmap;
    }

    public void unInitSdk() {
        pixels = null;
        result = null;
    }

    /** Redoes both effects from the stored pixels with the current levels. */
    private void apply() {
        int r = Math.max(2, Math.min(width, height) / 50);
        double noise = smoothLevel * smoothLevel / 10.0;
        double logBase = Math.log1p(whiteLevel);
        // Per column, the sum of each channel and of its square over rows y-r..y+r; then the same
        // summed along the row, so each window's sums are a difference of two entries.
        long[] column = new long[width * 6];
        long[] prefix = new long[(width + 1) * 6];
        for (int y = -r; y < height; y++) {
            addRow(column, y + r, 1);
            addRow(column, y - r - 1, -1);
            if (y < 0) {
                continue;
            }
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 6; k++) {
                    prefix[(x + 1) * 6 + k] = prefix[x * 6 + k] + column[x * 6 + k];
                }
            }
            int rows = Math.min(height, y + r + 1) - Math.max(0, y - r);
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int x0 = Math.max(0, x - r) * 6;
                int x1 = Math.min(width, x + r + 1) * 6;
                int n = rows * (x1 - x0) / 6;
                boolean skin = isSkin(p);
                int out = p & 0xff000000;
                for (int k = 0; k < 3; k++) {
                    int shift = 16 - 8 * k;
                    double v = (p >> shift) & 255;
                    if (skin && noise > 0) {
                        double mean = (double) (prefix[x1 + k] - prefix[x0 + k]) / n;
                        double variance = Math.max(0, (double) (prefix[x1 + k + 3] - prefix[x0 + k + 3]) / n - mean * mean);
                        v = mean + variance / (variance + noise) * (v - mean);
                    }
                    if (whiteLevel > 0) {
                        v = 255 * Math.log1p(whiteLevel * v / 255) / logBase;
                    }
                    out |= Math.max(0, Math.min(255, (int) Math.round(v))) << shift;
                }
                result[y * width + x] = out;
            }
        }
    }

    private void addRow(long[] column, int y, int sign) {
        if (y < 0 || y >= height) {
            return;
        }
        for (int x = 0; x < width; x++) {
            int p = pixels[y * width + x];
            for (int k = 0; k < 3; k++) {
                long c = (p >> (16 - 8 * k)) & 255;
                column[x * 6 + k] += sign * c;
                column[x * 6 + k + 3] += sign * c * c;
            }
        }
    }

    /** The usual skin range in YCbCr. */
    private static boolean isSkin(int p) {
        int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}
