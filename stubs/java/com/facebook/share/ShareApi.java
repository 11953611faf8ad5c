// Stand-in for the Facebook share SDK (not served here): the app's direct share call does
// nothing; its share intent to the Facebook app still runs.
package com.facebook.share;

import com.facebook.share.model.SharePhotoContent;

public class ShareApi {

    public static void share(SharePhotoContent content, Object callback) {
    }
}
