/*
 * Implementers must provide these three callbacks alongside AdEventListener's own. Each carries
 * the request and the ad unit id, and onAdRewarded also carries the impression.
 */
package unnamed

/** An [AdEventListener] that also hears when the ad is ready, shown and rewarded. */
interface ExtendedAdObserver : AdEventListener {
    fun onAdReady(meta: AdRequest, adUnitId: String)
    fun onAdShown(meta: AdRequest, adUnitId: String)
    fun onAdRewarded(meta: AdRequest, reward: AdImpression, adUnitId: String)
}
