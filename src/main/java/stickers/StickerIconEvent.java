package stickers;

import android.view.MotionEvent;

import com.telrania.traditionalgirl.TextSticker.StickerView;

/** What a corner icon does while it is dragged and when it is let go. */
public interface StickerIconEvent {
    void onActionMove(StickerView view, MotionEvent event);

    /**
     * Called when the icon is let go; the delete and flip actions act only here.
     */
    void onActionUp(StickerView view, MotionEvent event);
}
