package touch;

import android.view.MotionEvent;
import android.view.View;

public class StickerTouchListener implements View.OnTouchListener {

    public StickerTouchListener(StickerTouchCallback callback) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        throw new UnsupportedOperationException("[D]");
    }

    public interface StickerTouchCallback {
        void onTouch(View view);
    }
}
