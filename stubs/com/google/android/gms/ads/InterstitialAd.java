// Stand-in for the legacy Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd): load, then show once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Fills when the ad unit id is non-empty, else reports an invalid request. */
    public void loadAd() {
        boolean valid = context != null && adUnitId != null && !adUnitId.isEmpty();
        mainHandler.post(() -> {
            loaded = valid;
            AdListener l = adListener;
            if (l == null) {
                return;
            }
            if (valid) {
                l.onAdLoaded();
            } else {
                l.onAdFailedToLoad(new LoadAdError(AdError.ERROR_CODE_INVALID_REQUEST, "ad unit id is empty"));
            }
        });
    }

    /** Shows the loaded ad (once): opened, then closed. The legacy API has no show-error event, so a miss is logged. */
    public void show() {
        mainHandler.post(() -> {
            AdListener l = adListener;
            if (!loaded || l == null) {
                Log.w(TAG, "interstitial " + adUnitId + " not shown: not loaded or no listener");
                return;
            }
            loaded = false;
            l.onAdOpened();
            l.onAdClosed();
        });
    }
}
