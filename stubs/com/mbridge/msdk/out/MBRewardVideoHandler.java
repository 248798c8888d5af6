// Stand-in for the Mintegral SDK rewarded-video handler (com.mbridge.msdk.out.MBRewardVideoHandler).
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBRewardVideoHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Fills when the unit id is non-empty: offer, then video loaded; otherwise the video load fails. */
    public void load() {
        mainHandler.post(() -> {
            RewardVideoListener l = listener;
            if (l == null) {
                return;
            }
            if (context == null || unitId == null || unitId.isEmpty()) {
                ready = false;
                l.onVideoLoadFail(ids, "unit id is empty or context is null");
                return;
            }
            // Any non-empty unit id fills here; real loads depend on the ad server.
            l.onLoadSuccess(ids);
            ready = true;
            l.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the loaded video to its end: shown, complete, closed with a completed view; without one the show fails. */
    public void show() {
        mainHandler.post(() -> {
            RewardVideoListener l = listener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onShowFail(ids, "no video is ready");
                return;
            }
            // Plays through in one task and always reports a complete view; the real video waits
            // for the user.
            ready = false;
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            l.onAdClose(ids, new RewardInfo(true));
        });
    }
}
