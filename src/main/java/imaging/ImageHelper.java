package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file subsampled so that its longer side is about maxSize. Returns null when
 * the file cannot be decoded.
 */
public class ImageHelper {

    public ImageHelper(Context context) {
    }

    public Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Both sides are compared to maxSize, so subsampling stops once the shorter side would
        // drop below it. No scaling follows: 4000x3000 at maxSize 1000 gives 2000x1500.
        options.inSampleSize = BitmapDecoder.sampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        // This is null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
