/*
 * Holds the loaded rewarded ad, which is null until one is set.
 */
package unnamed;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** Keeps the rewarded ad that {@link RewardedAdWrapper} hands over once it has loaded. */
public class RewardedAdManager {
    private RewardedAd rewardedAd;

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }
}
