package com.telrania.traditionalgirl.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("[H]");
    }

    public void setMask(Drawable drawable) {
        throw new UnsupportedOperationException("[H]");
    }

    public Bitmap getMaskBitmap() {
        throw new UnsupportedOperationException("[H]");
    }
}
