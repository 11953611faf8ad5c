package stickers;

import android.graphics.drawable.Drawable;

public class IconSticker extends StickerBase {

    public IconSticker(Drawable drawable, int position) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setIconEvent(StickerIconEvent event) {
        throw new UnsupportedOperationException("[E]");
    }
}
