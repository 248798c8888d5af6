/*
 * Callback methods for one interstitial; only a load failure carries data, a code and a message.
 */
package unnamed;

/** The events of an interstitial ad as {@link InterstitialAdWrapper} passes them on. */
public interface AdCallback {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int code, String message);

    void onAdLoaded();

    void onAdOpened();
}
