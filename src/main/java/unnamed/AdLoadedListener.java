/*
 * Declares one no-argument callback that runs when an interstitial has loaded.
 */
package unnamed;

/** Told when an interstitial has loaded (see {@link InterstitialAdWrapper#setListener}). */
public interface AdLoadedListener {
    void onAdLoaded();
}
