/*
 * Gives a corner icon zoom-and-rotate behaviour. Dragging the icon scales and turns the current
 * sticker, and releasing it reports that the zoom has finished.
 */
package com.telrania.traditionalgirl.TextSticker;

import android.view.MotionEvent;

import stickers.StickerIconEvent;

public class ResizeAction implements StickerIconEvent {

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.listener.onStickerZoomFinished(view.getCurrentSticker());
    }
}
