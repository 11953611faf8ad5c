package com.telrania.traditionalgirl.TextSticker;

import android.view.MotionEvent;

import stickers.StickerIconEvent;

public class ResizeAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        throw new UnsupportedOperationException("[E]");
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        throw new UnsupportedOperationException("[E]");
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        throw new UnsupportedOperationException("[E]");
    }
}
