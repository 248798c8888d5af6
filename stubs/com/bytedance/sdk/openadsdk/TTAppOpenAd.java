// Stand-in for the Pangle SDK app-open ad (com.bytedance.sdk.openadsdk.TTAppOpenAd): shown once, then counted down.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAppOpenAd {
    private static final String TAG = "TTAppOpenAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private AppOpenAdInteractionListener listener;
    private boolean shown;

    TTAppOpenAd(String codeId) {
        this.codeId = codeId;
    }

    public void setOpenAdInteractionListener(AppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Shows the ad (once): shown, then its countdown reaches zero. The SDK has no show-error event, so a repeat is logged. */
    public void showAppOpenAd(Activity activity) {
        mainHandler.post(() -> {
            AppOpenAdInteractionListener l = listener;
            if (shown || activity == null || l == null) {
                Log.w(TAG, "app-open ad " + codeId + " not shown: already shown, no activity or no listener");
                return;
            }
            // No ad is drawn in this stub: the show and countdown-end events come in the same
            // task, while Pangle shows the ad before its countdown ends.
            shown = true;
            l.onAdShow();
            l.onAdCountdownToZero();
        });
    }

    @Override
    public String toString() {
        return "TTAppOpenAd{codeId=" + codeId + "}";
    }

    public interface AppOpenAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdCountdownToZero();
    }
}
