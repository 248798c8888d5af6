// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxAdView: a banner view; displayed once attached to a window, clicked on tap, reloaded while auto refresh runs.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInAdServer;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    /** How often a banner reloads while auto refresh runs (ms). */
    private static final long REFRESH_INTERVAL_MS = 30_000L;

    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean displayed;
    /**
     * Starts false, so this stub reloads only after startAutoRefresh is called, unlike MAX, where
     * banners refresh on their own by default.
     */
    private boolean autoRefresh;
    private boolean destroyed;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (autoRefresh && !destroyed && isAttachedToWindow()) {
                loadAd();
            }
        }
    };

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.request(adUnitId, sdk);
        StandInAdServer.post(() -> {
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            ad = StandInAdServer.newAd(adUnitId, MaxAdFormat.BANNER);
            displayed = false;
            listener.onAdLoaded(ad);
            if (isAttachedToWindow()) display();
            scheduleRefresh();
        });
    }

    private void display() {
        if (displayed || ad == null || destroyed || listener == null) return;
        displayed = true;
        listener.onAdDisplayed(ad);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && !destroyed) handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInAdServer.post(this::display);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
        ad = null;
    }
}
