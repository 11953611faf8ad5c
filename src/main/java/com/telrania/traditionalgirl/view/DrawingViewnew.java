package com.telrania.traditionalgirl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class DrawingViewnew extends View {

    public DrawingViewnew(Context context) {
        super(context);
        throw new UnsupportedOperationException("[G]");
    }

    public void setmainbitmap(Bitmap bitmap) {
        throw new UnsupportedOperationException("[G]");
    }

    public void setbackgroundbitmap(Bitmap bitmap) {
        throw new UnsupportedOperationException("[G]");
    }

    public void setstrokesize(int size) {
        throw new UnsupportedOperationException("[G]");
    }
}
