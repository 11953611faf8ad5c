/*
 * Corner-icon action that calls the StickerView's flipCurrentSticker with false when the icon is
 * released; moving the icon does nothing.
 */
package stickers;

import android.view.MotionEvent;

import com.telrania.traditionalgirl.TextSticker.StickerView;

public class FlipVerticalAction implements StickerIconEvent {

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
