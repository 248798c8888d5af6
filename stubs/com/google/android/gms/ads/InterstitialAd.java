// Stand-in for the legacy Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd): the ad the wrapper is made for.
package com.google.android.gms.ads;

public final class InterstitialAd {
}
