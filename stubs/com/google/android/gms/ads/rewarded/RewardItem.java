// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.rewarded.RewardItem): the earned reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
