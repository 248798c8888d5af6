// Stand-in for the Pangle SDK full-screen video ad (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd): played once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTFullScreenVideoAd {
    private static final String TAG = "TTFullScreenVideoAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Plays the video (once): shown, complete, closed. The SDK has no show-error event, so a repeat is logged. */
    public void showFullScreenVideoAd(Activity activity) {
        mainHandler.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (shown || activity == null || l == null) {
                Log.w(TAG, "video " + codeId + " not shown: already shown, no activity or no listener");
                return;
            }
            // No video plays in this stub: show, completion and close come in the same task, while
            // Pangle plays the video between show and completion.
            shown = true;
            l.onAdShow();
            l.onVideoComplete();
            l.onAdClose();
        });
    }

    @Override
    public String toString() {
        return "TTFullScreenVideoAd{codeId=" + codeId + "}";
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
