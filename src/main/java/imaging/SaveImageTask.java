package imaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

    public SaveImageTask(Activity activity, SaveCallback callback) {
        throw new UnsupportedOperationException("[C]");
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        throw new UnsupportedOperationException("[C]");
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
