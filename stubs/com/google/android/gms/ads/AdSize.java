// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (play-services-ads is not served by
// Maven Central). Only the size constant the app uses.
package com.google.android.gms.ads;

/** Banner size stand-in. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
