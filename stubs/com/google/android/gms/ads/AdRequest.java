// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads is not served
// by Maven Central). Carries nothing; loads made with it never fill.
package com.google.android.gms.ads;

/** Ad request stand-in, made through its Builder. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
