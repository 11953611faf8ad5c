// Stand-in for the Facebook share SDK (not served here).
package com.facebook.share.model;

public class SharePhotoContent {

    public static class Builder {
        /**
         * The photo is dropped here; the Facebook SDK's builder adds it to the content.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
