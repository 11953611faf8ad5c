/*
 * A sticker that draws text over a transparent background drawable, whose intrinsic size fixes the
 * text box. Setters change one shared TextPaint, and most return this for chaining; resizeText
 * then shrinks the size until the wrapped lines fit. Each draw rebuilds a StaticLayout from the
 * current text and paint.
 */
package stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.telrania.traditionalgirl.R;

/** Text laid out across the width of its drawable's box and centred in it vertically. */
public class TextSticker extends StickerBase {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    public TextSticker(Context context) {
        // The drawable's intrinsic size becomes the box that getWidth and getHeight report, so
        // text wraps at that width.
        setDrawable(ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background));
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    /** The largest text size (from the box height down, at least 1 px) whose lines fit the box. */
    public TextSticker resizeText() {
        float size = getHeight();
        paint.setTextSize(size);
        // Shrinks 1 px at a time, rebuilding the layout on each step; text too tall even at 1 px
        // stops there and overflows the box.
        while (size > 1 && layout().getHeight() > getHeight()) {
            paint.setTextSize(--size);
        }
        return this;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setShadow(float radius) {
        // The grey shadow sits half the radius down and right; e.g. radius 8 gives an offset of 4,
        // 4.
        paint.setShadowLayer(radius, radius / 2, radius / 2, Color.GRAY);
    }

    public void setTextAlpha(int alpha) {
        // setColor also sets the paint's alpha, so a later setTextColor replaces the alpha set
        // here.
        paint.setAlpha(alpha);
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    public void setSkewX(float skew) {
        paint.setTextSkewX(skew);
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    private StaticLayout layout() {
        // Line spacing is the font's own (multiplier 1, extra 0), with no extra font padding.
        return new StaticLayout(text, paint, getWidth(), alignment, 1f, 0f, false);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        StaticLayout layout = layout();
        // Centres the text block vertically; e.g. box 100 and text 60 move it down 20, and taller
        // text gives a negative offset that spills above and below.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
