// Stand-in for the native AmniX skin-smoothing library (not served here). [G] fills it.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {

    public static AmniXSkinSmooth getInstance() {
        return new AmniXSkinSmooth();
    }

    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        throw new UnsupportedOperationException("[G]");
    }

    public void initSdk() {
        throw new UnsupportedOperationException("[G]");
    }

    public void startFullBeauty(float smooth, float white) {
        throw new UnsupportedOperationException("[G]");
    }

    public void startSkinSmoothness(float level) {
        throw new UnsupportedOperationException("[G]");
    }

    public void startSkinWhiteness(float level) {
        throw new UnsupportedOperationException("[G]");
    }

    public Bitmap getBitmapAndFree() {
        throw new UnsupportedOperationException("[G]");
    }

    public void unInitSdk() {
        throw new UnsupportedOperationException("[G]");
    }
}
