// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus
// (play-services-ads is not served by Maven Central). The app reads nothing from it.
package com.google.android.gms.ads.initialization;

/** Status handed to the initialisation listener. */
public interface InitializationStatus {
}
