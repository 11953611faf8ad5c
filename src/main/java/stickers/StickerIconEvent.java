package stickers;

import android.view.MotionEvent;

import com.telrania.traditionalgirl.TextSticker.StickerView;

public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
