/*
 * Declares one no-argument callback that runs when a wrapped ad has loaded.
 */
package unnamed;

/** Told when a wrapped ad has loaded (see {@link BaseAdWrapper#setAdLoadCallback}). */
public interface AdLoadListener {
    void onAdLoaded();
}
