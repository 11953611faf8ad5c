package com.telrania.traditionalgirl.Utils;

import android.content.Context;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
        throw new UnsupportedOperationException("[H]");
    }
}
