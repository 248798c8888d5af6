// Stand-in for AppLovin MAX's com.applovin.mediation.nativeAds.MaxNativeAdLoader: fills a native ad (into the given view) for a non-empty unit id on a started SDK; pays revenue once the view is on screen.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInAdServer;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final Set<MaxAd> live = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    /**
     * The context is dropped in this stub, while AppLovin's loader uses it to build and render
     * native ad views.
     */
    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final MaxNativeAdView view) {
        // Fill or failure is decided by StandInAdServer here, not by an ad request over the
        // network as in AppLovin's SDK.
        final MaxError error = StandInAdServer.request(adUnitId, sdk);
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
                return;
            }
            final MaxAd ad = StandInAdServer.newAd(adUnitId, MaxAdFormat.NATIVE);
            live.add(ad);
            if (view != null) {
                view.render(ad, v -> {
                    if (live.contains(ad) && listener != null) listener.onNativeAdClicked(ad);
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (live.contains(ad) && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            listener.onNativeAdLoaded(view, ad);
        });
    }

    public void destroy(MaxAd ad) {
        live.remove(ad);
    }

    /** Ends the loader: a load still under way reports nothing. */
    public void destroy() {
        live.clear();
        listener = null;
    }
}
