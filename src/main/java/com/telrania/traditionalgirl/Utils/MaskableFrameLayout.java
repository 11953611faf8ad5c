/*
 * Masks its children with a drawable. Each draw renders the children into an offscreen layer,
 * composites a bitmap of the mask over them with a Porter-Duff mode, and restores the layer so
 * that only the result reaches the screen. The mask bitmap is rendered lazily at the view's size
 * and dropped whenever the mask or the size changes.
 */
package com.telrania.traditionalgirl.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telrania.traditionalgirl.R;

/**
 * Draws its children, then the mask stretched over its size with the porterduffxfermode
 * attribute's mode (DST_IN: children show only where the mask is opaque).
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable mask;
    private Bitmap maskBitmap;

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskableLayout);
        mask = a.getDrawable(R.styleable.MaskableLayout_mask);
        // The attribute is an index into PorterDuff.Mode.values(), 6 by default. An index outside
        // the enum throws.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[a.getInt(R.styleable.MaskableLayout_porterduffxfermode, 6)]));
        a.recycle();
    }

    public void setMask(Drawable drawable) {
        mask = drawable;
        // Dropped so that the next draw renders the new mask.
        maskBitmap = null;
        invalidate();
    }

    /** The mask drawn at this view's size, or null before layout or without a mask. */
    public Bitmap getMaskBitmap() {
        // Before layout the width or height is 0, which createBitmap rejects. Null is returned
        // instead, and the draw skips the mask.
        if (maskBitmap == null && mask != null && getWidth() > 0 && getHeight() > 0) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, getWidth(), getHeight());
            mask.draw(new Canvas(maskBitmap));
        }
        return maskBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap stretched for the old size would no longer line up, so it is rebuilt on the
        // next draw.
        maskBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer makes the children's pixels the only destination for the xfermode, so the mask
        // does not cut through to what lies behind this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        Bitmap bitmap = getMaskBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        canvas.restoreToCount(layer);
    }
}
