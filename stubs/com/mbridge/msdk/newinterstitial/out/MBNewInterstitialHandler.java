// Stand-in for the Mintegral SDK interstitial handler (com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /** Fills when the unit id is non-empty: campaign, then resource loaded; otherwise the resource load fails. */
    public void load() {
        mainHandler.post(() -> {
            NewInterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (context == null || unitId == null || unitId.isEmpty()) {
                ready = false;
                l.onResourceLoadFail(ids, "unit id is empty or context is null");
                return;
            }
            // Any non-empty unit id fills here; real loads depend on the ad server.
            l.onLoadCampaignSuccess(ids);
            ready = true;
            l.onResourceLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the loaded ad to its end: shown, video complete, closed; without a loaded ad the show fails. */
    public void show() {
        mainHandler.post(() -> {
            NewInterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onShowFail(ids, "no ad is ready");
                return;
            }
            // Plays through in one task and always reports a complete view; the real ad waits for
            // the user to watch and close it.
            ready = false;
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            l.onAdClose(ids, new RewardInfo(true));
        });
    }
}
