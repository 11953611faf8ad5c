/*
 * The JPEG write runs in doInBackground and the result is reported in onPostExecute. The file is
 * IMG_<millis>.jpg at quality 100. On API 29+ the code inserts a MediaStore row with a relative
 * path and writes through the returned Uri. Earlier versions write a file under public external
 * storage and ask the media scanner to index it. Either an IOException or a null insert Uri
 * becomes a null result.
 */
package imaging;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.telrania.traditionalgirl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as a JPEG in the device's gallery (Pictures/<app name>) and hands the callback,
 * on the main thread, a MediaStore content Uri string on API 29+ or the file path before that.
 * A failed save shows a toast and calls nothing.
 */
public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
    private final Context context;
    private final SaveCallback callback;

    public SaveImageTask(Activity activity, SaveCallback callback) {
        // The application context, not the activity, is kept for the background work; the strings,
        // resolver and toast need only a context.
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        String folder = Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name);
        // The millisecond timestamp keeps names distinct unless two saves start within the same
        // millisecond.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when no row could be created, and null here leads to the
                // failure toast.
                if (uri == null) {
                    return null;
                }
                // try-with-resources closes the stream even when compress throws.
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // Only the first bitmap passed to execute is saved.
                    bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                return uri.toString();
            }
            File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
            // This creates Pictures/<app_name> if it is missing. The boolean result is ignored, so
            // a directory that cannot be made surfaces as an IOException from the stream below.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The scan lets the gallery list the new file; no completion callback is passed.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            // onPostExecute runs on the main thread, so the callback may touch views.
            callback.onSaved(path);
        } else {
            Toast.makeText(context, "Unable to save image", Toast.LENGTH_SHORT).show();
        }
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
