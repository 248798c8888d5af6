// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxRewardedAd: one per unit id; show reports displayed, video start, reward, video end, hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInAdServer;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** What the stand-in grants per watched ad. */
    private static final MaxReward REWARD = new MaxReward() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getLabel() {
            return "reward";
        }
    };

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null || ad.sdk != sdk) {
            ad = new MaxRewardedAd(adUnitId, sdk);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.request(adUnitId, sdk);
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loadedAd = StandInAdServer.newAd(adUnitId, MaxAdFormat.REWARDED);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(StandInAdServer.newAd(adUnitId, MaxAdFormat.REWARDED),
                        MaxAdapterError.AD_NOT_READY);
                return;
            }
            // Nothing is drawn in this stub: every show raises these events back to back in one
            // task and grants the same fixed reward of one, while MAX plays the ad and grants the
            // reward that is set up for it.
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onUserRewarded(ad, REWARD);
            listener.onRewardedVideoCompleted(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(adUnitId);
        }
        loadedAd = null;
        listener = null;
    }
}
