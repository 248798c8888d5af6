/*
 * Callbacks for the life cycle of a rewarded ad.
 */
package unnamed;

/** The events of a rewarded ad as {@link RewardedAdWrapper} passes them on. */
public interface RewardedAdListener {
    void onAdFailedToLoad(int code, String message);

    void onAdLoaded();

    void onUserEarnedReward();

    void onAdClosed();

    void onAdFailedToShow(int code, String message);

    void onAdImpression();

    void onAdOpened();
}
