package com.telrania.traditionalgirl.Utils;

import android.content.Context;
import android.widget.FrameLayout;

/** The holder of a masked photo; its caller gives it its (square or group) size. */
public class SquareLayout extends FrameLayout {

    /**
     * There is no (Context, AttributeSet) constructor, so it can only be created in code, not
     * inflated from XML.
     */
    public SquareLayout(Context context) {
        super(context);
    }
}
