package com.telrania.traditionalgirl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class BeautyView extends View {

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("[G]");
    }

    public void setBitmap(Bitmap bitmap) {
        throw new UnsupportedOperationException("[G]");
    }

    public Bitmap getBitmap() {
        throw new UnsupportedOperationException("[G]");
    }

    public void setColor(int colorRes) {
        throw new UnsupportedOperationException("[G]");
    }

    public void setNoneShader() {
        throw new UnsupportedOperationException("[G]");
    }

    public void removeColor() {
        throw new UnsupportedOperationException("[G]");
    }
}
