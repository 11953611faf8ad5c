// Stand-in for Google Mobile Ads (not served here): no native ad is ever made.
package com.google.android.gms.ads.formats;

public interface UnifiedNativeAd {
}
