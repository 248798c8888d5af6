/*
 * Declares the game-side ad events, each keyed by the integer ad id that AdListenerWrapper
 * supplies.
 */
package unnamed;

/**
 * The game's ad listener (the engine implements it), told about one ad id's events.
 * Codes and messages of failures are the ad layer's error codes (negative) and labels.
 */
public interface AdListener3 {
    void onAdReady(int adId);

    void onAdShown(int adId);

    void onAdClosed(int adId);

    void onAdRewarded(int adId, int amount, String label);

    void onAdClicked(int adId);

    /**
     * Receives load errors, which AdListenerWrapper takes from onAdError.
     */
    void onAdLoadFailed(int adId, int code, String message);

    void onAdShowFailed(int adId, int code, String message);
}
