/*
 * Declares the six events one ad format reports to its observers, each with its request and ad
 * unit id; failures also carry a Described error.
 */
package unnamed

/** An observer of one ad format's events, registered on a [ListenerRegistry]. */
interface AdEventListener {
    fun onAdSuccess(meta: AdRequest, adUnitId: String)
    fun onAdShowFailed(meta: AdRequest, error: Described, adUnitId: String)
    fun onAdClosed(meta: AdRequest, adUnitId: String)
    fun onAdError(meta: AdRequest, error: Described, adUnitId: String)
    fun onAdImpression(meta: AdRequest, adUnitId: String)
    fun onAdClick(meta: AdRequest, adUnitId: String)
}
