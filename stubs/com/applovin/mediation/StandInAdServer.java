// Stand-in for the AppLovin MAX ad service behind the SDK: decides fill, makes the ads, posts events to the main looper.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public final class StandInAdServer {
    /** Revenue (USD) the stand-in pays per impression. */
    public static final double REVENUE_PER_IMPRESSION = 0.002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Integer> LOADS = new HashMap<>();

    private StandInAdServer() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Records a load request; returns null when it fills, else the error the load fails with. */
    public static MaxError request(String adUnitId, AppLovinSdk sdk) {
        synchronized (LOADS) {
            Integer n = LOADS.get(adUnitId);
            LOADS.put(adUnitId, n == null ? 1 : n + 1);
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            return MaxAdapterError.INVALID_CONFIGURATION;
        }
        if (sdk == null || !sdk.isInitialized()) {
            return MaxAdapterError.NOT_INITIALIZED;
        }
        // Every other request fills here, whereas the real MAX service can also fail a load with
        // no fill, a timeout or a network error.
        return null;
    }

    /** How many loads were requested for a unit so far. */
    public static int loadCount(String adUnitId) {
        synchronized (LOADS) {
            Integer n = LOADS.get(adUnitId);
            return n == null ? 0 : n;
        }
    }

    public static MaxAd newAd(final String adUnitId, final MaxAdFormat format) {
        return new MaxAd() {
            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getNetworkPlacement() {
                return "applovin-" + adUnitId;
            }

            @Override
            public double getRevenue() {
                // Every impression pays the same fixed amount, unlike real impressions, whose
                // revenue varies.
                return REVENUE_PER_IMPRESSION;
            }

            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public MaxAdFormat getFormat() {
                return format;
            }

            @Override
            public String toString() {
                return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", networkName=AppLovin"
                        + ", networkPlacement=applovin-" + adUnitId + ", revenue=" + REVENUE_PER_IMPRESSION + "}";
            }
        };
    }
}
