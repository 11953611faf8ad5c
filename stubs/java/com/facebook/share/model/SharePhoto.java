// Stand-in for the Facebook share SDK (not served here).
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    public static class Builder {
        /**
         * This stub drops the bitmap and caption; the Facebook SDK's builder keeps them in the
         * photo it builds.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
