package com.telrania.traditionalgirl.TextSticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import stickers.IconSticker;
import stickers.StickerBase;

public class StickerView extends FrameLayout {

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("[E]");
    }

    public StickerBase getCurrentSticker() {
        throw new UnsupportedOperationException("[E]");
    }

    public StickerView addSticker(StickerBase sticker) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setIcons(List<IconSticker> icons) {
        throw new UnsupportedOperationException("[E]");
    }

    public StickerView setLocked(boolean locked) {
        throw new UnsupportedOperationException("[E]");
    }

    public StickerView setConstrained(boolean constrained) {
        throw new UnsupportedOperationException("[E]");
    }

    public StickerView setOnStickerOperationListener(StickerEventListener listener) {
        throw new UnsupportedOperationException("[E]");
    }

    public interface StickerEventListener {
        void onStickerChanged();

        void onStickerAdded(StickerBase sticker);

        void onStickerClicked(StickerBase sticker);

        void onStickerDeleted(StickerBase sticker);

        void onStickerDragFinished(StickerBase sticker);

        void onStickerTouchedDown(StickerBase sticker);

        void onStickerZoomFinished(StickerBase sticker);

        void onStickerDoubleTapped(StickerBase sticker);

        void onStickerFlipped(StickerBase sticker);
    }
}
