// Stand-in for the Mintegral SDK splash handler (com.mbridge.msdk.out.MBSplashHandler): preload, then show in a container.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MBSplashHandler {
    private static final int REQUEST_TYPE_PRELOAD = 1;
    private static final int DISMISS_TYPE_COUNTDOWN = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final int countdownSeconds;
    private final MBridgeIds ids;
    private boolean supportZoomOut;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private View adView;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countdownSeconds) {
        // canSkip is ignored here; the real handler uses it to offer a skip button.
        this.unitId = unitId;
        this.countdownSeconds = countdownSeconds;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setSupportZoomOut(boolean supportZoomOut) {
        this.supportZoomOut = supportZoomOut;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    /** Fills when the unit id is non-empty; otherwise the load fails. */
    public void preLoad() {
        mainHandler.post(() -> {
            MBSplashLoadListener l = loadListener;
            if (l == null) {
                return;
            }
            if (unitId == null || unitId.isEmpty()) {
                ready = false;
                l.onLoadFailed(ids, "unit id is empty", REQUEST_TYPE_PRELOAD);
                return;
            }
            ready = true;
            l.onLoadSuccessed(ids, REQUEST_TYPE_PRELOAD);
            l.isSupportZoomOut(ids, supportZoomOut);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the splash in the container, counts down and dismisses it; without a loaded splash the show fails. */
    public void show(ViewGroup container) {
        mainHandler.post(() -> {
            MBSplashShowListener l = showListener;
            if (l == null) {
                return;
            }
            if (!ready || container == null) {
                l.onShowFailed(ids, "no splash is ready or no container");
                return;
            }
            ready = false;
            // A blank View fills the container here; the real handler shows the splash creative.
            adView = new View(container.getContext());
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            l.onShowSuccessed(ids);
            // One tick with the full countdown, then dismissal at once; the real splash ticks as
            // time runs down.
            l.onAdTick(ids, countdownSeconds * 1000L);
            l.onDismiss(ids, DISMISS_TYPE_COUNTDOWN);
        });
    }

    public void onDestroy() {
        ready = false;
        loadListener = null;
        showListener = null;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
