package stickers;

import android.graphics.drawable.Drawable;

public abstract class StickerBase {

    public StickerBase setDrawable(Drawable drawable) {
        throw new UnsupportedOperationException("[E]");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("[E]");
    }
}
