package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a new PNG file in the app's cache (alpha kept) and hands its absolute path
 * to the callback on the main thread, or null when the write fails.
 */
public class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {
    private final File directory;
    private final SaveCallback callback;

    public BitmapSaveTask(Context context, SaveCallback callback) {
        // The system may clear the cache directory, so the saved file is temporary.
        this.directory = context.getCacheDir();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        try {
            // createTempFile adds a unique part to the name, so saves never overwrite each other.
            File file = File.createTempFile("IMG_", ".png", directory);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Only the first bitmap is written. PNG is lossless, so quality 100 has no effect.
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The path is returned only after the stream has closed.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        callback.onSaveFinish(path);
    }

    public interface SaveCallback {
        void onSaveFinish(String path);
    }
}
