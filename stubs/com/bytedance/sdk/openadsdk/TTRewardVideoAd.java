// Stand-in for the Pangle SDK rewarded video ad (com.bytedance.sdk.openadsdk.TTRewardVideoAd): played once, reward verified.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "reward";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Plays the video (once): shown, complete, reward verified, closed; a repeat or a missing activity is a video error. */
    public void showRewardVideoAd(Activity activity) {
        mainHandler.post(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            if (shown || activity == null) {
                l.onVideoError();
                return;
            }
            shown = true;
            l.onAdShow();
            l.onVideoComplete();
            // Nothing plays in this stub, and the reward is always the same fixed one, while
            // Pangle plays the video and reports the reward set up for the placement.
            l.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
            l.onAdClose();
        });
    }

    @Override
    public String toString() {
        return "TTRewardVideoAd{codeId=" + codeId + "}";
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMessage);

        void onSkippedVideo();
    }
}
