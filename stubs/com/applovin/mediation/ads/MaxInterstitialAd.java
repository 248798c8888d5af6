// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxInterstitialAd: load fills for a non-empty unit id on a started SDK; show reports displayed then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInAdServer;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private boolean destroyed;

    /**
     * The activity is dropped in this stub, which draws nothing when shown and only raises the
     * events, while MAX shows the interstitial over that activity.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.request(adUnitId, sdk);
        StandInAdServer.post(() -> {
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loadedAd = StandInAdServer.newAd(adUnitId, MaxAdFormat.INTERSTITIAL);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return !destroyed && loadedAd != null;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (ad == null || destroyed) {
                listener.onAdDisplayFailed(StandInAdServer.newAd(adUnitId, MaxAdFormat.INTERSTITIAL),
                        MaxAdapterError.AD_NOT_READY);
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }
}
