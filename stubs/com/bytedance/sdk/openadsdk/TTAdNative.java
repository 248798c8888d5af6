// Stand-in for the Pangle SDK ad loader (com.bytedance.sdk.openadsdk.TTAdNative): fills when the slot's code id is non-empty.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    static final int ERROR_CODE_INVALID_CODE_ID = 40006;
    static final int ERROR_CODE_TIMEOUT = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    /**
     * Built straight from a context in this stub; in the Pangle SDK, TTAdNative is an interface
     * obtained from TTAdManager.createAdNative.
     */
    TTAdNative(Context context) {
        this.context = context;
    }

    private String invalidRequest(AdSlot slot) {
        if (context == null) {
            return "context is null";
        }
        String codeId = slot == null ? null : slot.getCodeId();
        return codeId == null || codeId.isEmpty() ? "code id is empty" : null;
    }

    /** Loads a full-screen video: the ad, then its cached media. */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        String error = invalidRequest(slot);
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(ERROR_CODE_INVALID_CODE_ID, error);
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.getCodeId()));
            // This stub reports the media cached in the same main-thread task as the load, while
            // the Pangle SDK calls the cached callback later, once the video has downloaded.
            listener.onFullScreenVideoCached();
        });
    }

    /** Loads an app-open ad; a non-positive timeout leaves no time to load, so it fails. */
    public void loadAppOpenAd(AdSlot slot, AppOpenAdListener listener, int timeoutMillis) {
        String error = timeoutMillis <= 0 ? "timeout of " + timeoutMillis + " ms" : invalidRequest(slot);
        int code = timeoutMillis <= 0 ? ERROR_CODE_TIMEOUT : ERROR_CODE_INVALID_CODE_ID;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(code, error);
            } else {
                listener.onAppOpenAdLoaded(new TTAppOpenAd(slot.getCodeId()));
            }
        });
    }

    /** Loads a rewarded video: the ad, then its cached media. */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        String error = invalidRequest(slot);
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(ERROR_CODE_INVALID_CODE_ID, error);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getCodeId()));
            listener.onRewardVideoCached();
        });
    }

    public interface AppOpenAdListener {
        void onError(int code, String message);

        void onAppOpenAdLoaded(TTAppOpenAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
