// Part of the Bigo Ads SDK stand-in: a full-screen ad that is shown once, then expired.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

abstract class ShowOnceAd<L extends AdInteractionListener> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private L listener;
    private boolean shown;
    private boolean destroyed;

    ShowOnceAd(String slotId) {
        this.slotId = slotId;
    }

    public boolean isExpired() {
        return destroyed || shown;
    }

    public void setAdInteractionListener(L listener) {
        this.listener = listener;
    }

    /** Plays the ad: opened, impression, [played], closed; an expired ad reports an error instead. */
    public void show() {
        mainHandler.post(() -> {
            L l = listener;
            if (l == null) {
                return;
            }
            if (isExpired()) {
                l.onAdError(new AdError(AdError.ERROR_CODE_AD_EXPIRED, "ad " + slotId + " is expired or already shown"));
                return;
            }
            // Opened to closed runs in one task here with nothing on screen; the real ad closes
            // only when the user dismisses it.
            shown = true;
            l.onAdOpened();
            l.onAdImpression();
            played(l);
            l.onAdClosed();
        });
    }

    /** What the ad reports once it has played, before it closes. */
    void played(L listener) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{slotId=" + slotId + "}";
    }
}
