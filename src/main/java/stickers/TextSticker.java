package stickers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;

public class TextSticker extends StickerBase {

    public TextSticker(Context context) {
        throw new UnsupportedOperationException("[E]");
    }

    public TextSticker setText(String text) {
        throw new UnsupportedOperationException("[E]");
    }

    public String getText() {
        throw new UnsupportedOperationException("[E]");
    }

    public TextSticker setTextColor(int color) {
        throw new UnsupportedOperationException("[E]");
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        throw new UnsupportedOperationException("[E]");
    }

    public TextSticker setTypeface(Typeface typeface) {
        throw new UnsupportedOperationException("[E]");
    }

    public TextSticker resizeText() {
        throw new UnsupportedOperationException("[E]");
    }

    public void setTextSize(float size) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setShadow(float radius) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setTextAlpha(int alpha) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setBold(boolean bold) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setSkewX(float skew) {
        throw new UnsupportedOperationException("[E]");
    }

    public void setUnderline(boolean underline) {
        throw new UnsupportedOperationException("[E]");
    }
}
