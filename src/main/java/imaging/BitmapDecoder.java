/*
 * Both overloads decode in two passes. A bounds-only pass fills outWidth and outHeight, sampleSize
 * picks a power-of-two subsample from those, and the second pass decodes the pixels for fit to
 * scale. sampleSize is package-visible and is also used by ImageHelper.
 */
package imaging;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file or resource subsampled to about the requested size, then scales it to fit
 * inside reqWidth x reqHeight with its aspect ratio kept. Throws when the image cannot be decoded.
 */
public class BitmapDecoder {

    public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(path, options), reqWidth, reqHeight);
    }

    public Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeResource(res, resId, options), reqWidth, reqHeight);
    }

    static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // The loop doubles the subsample while halving once more still leaves both sides at or
        // above the request. For 4000x3000 with a 1000x1000 request, 2 gives 2000x1500 and passes;
        // 4 would give a height of 750, so the result is 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Unable to decode image");
        }
        // Taking the smaller ratio makes both sides fit. For example, 2000x1500 into 1000x1000
        // gives 0.5, which yields 1000x750; an image smaller than the box gets a ratio above 1 and
        // is enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is kept at least 1 pixel, because createScaledBitmap needs positive
        // dimensions.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // When the size already matches, the decoded bitmap is returned as is rather than copied.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
