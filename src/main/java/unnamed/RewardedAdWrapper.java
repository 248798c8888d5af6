/*
 * Adapts Google Mobile Ads rewarded-ad callbacks to a RewardedAdListener. The load callback
 * reports the result and, on success, attaches the full-screen callback to the ad, hands the ad to
 * the RewardedAdManager and notifies adLoadCallback if it is set. The reward listener and
 * full-screen callback forward reward, dismiss, show failure, impression and open events to the
 * same listener.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdWrapper extends BaseAdWrapper {

    private final RewardedAdListener callback;
    private final RewardedAdManager adManager;

    public RewardedAdWrapper(RewardedAdListener callback, RewardedAdManager adManager) {
        this.callback = callback;
        this.adManager = adManager;
    }

    public OnUserEarnedRewardListener getRewardListener() {
        return rewardListener;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Errors are forwarded as the numeric code plus the error's full toString text.
            callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            callback.onAdLoaded();
            // The full-screen callback is attached before the ad is stored, so every later show
            // reports its events through callback.
            rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            adManager.setRewardedAd(rewardedAd);
            // adLoadCallback comes from BaseAdWrapper and may be null; it is read once into a
            // local so the check and the call use the same value.
            AdLoadListener adLoadListener = adLoadCallback;
            if (adLoadListener != null) {
                adLoadListener.onAdLoaded();
            }
        }
    };

    private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // The RewardItem is dropped; only the fact that a reward was earned is forwarded.
            callback.onUserEarnedReward();
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            callback.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            callback.onAdFailedToShow(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            callback.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            callback.onAdOpened();
        }
    };

}
