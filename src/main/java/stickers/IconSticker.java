package stickers;

import android.graphics.drawable.Drawable;

/**
 * A corner icon of the current sticker: position 0 left-top, 1 right-top, 2 left-bottom,
 * 3 right-bottom. Its event acts on the StickerView while the icon is dragged or tapped.
 */
public class IconSticker extends StickerBase {
    private final int position;
    private StickerIconEvent iconEvent;

    /**
     * The drawable's intrinsic size sets the icon's box.
     */
    public IconSticker(Drawable drawable, int position) {
        setDrawable(drawable);
        this.position = position;
    }

    /**
     * Corner index 0 to 3, in the same order as getCorners.
     */
    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /**
     * Stays null until set.
     */
    public void setIconEvent(StickerIconEvent event) {
        iconEvent = event;
    }
}
