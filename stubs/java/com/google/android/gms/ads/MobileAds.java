// Stand-in for Google Mobile Ads (not served here): lets the app's ad calls run; shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
