// Stand-in for the Bigo Ads SDK interstitial ad (sg.bigo.ads.api.InterstitialAd): shown once, then expired.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private AdInteractionListener listener;
    private boolean shown;
    private boolean destroyed;

    InterstitialAd(String slotId) {
        this.slotId = slotId;
    }

    public boolean isExpired() {
        return destroyed || shown;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Plays the ad: opened, impression, closed; an expired ad reports an error instead. */
    public void show() {
        mainHandler.post(() -> {
            AdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            if (isExpired()) {
                l.onAdError(new AdError(AdError.ERROR_CODE_AD_EXPIRED, "ad " + slotId + " is expired or already shown"));
                return;
            }
            shown = true;
            l.onAdOpened();
            l.onAdImpression();
            l.onAdClosed();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    public String toString() {
        return "InterstitialAd{slotId=" + slotId + "}";
    }
}
