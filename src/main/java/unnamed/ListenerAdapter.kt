/*
 * Adapts loader callbacks to the show controller's open methods, which subclasses override. Shown
 * and closed events go nowhere.
 */
package unnamed

/**
 * Turns the loader's events ([AdRequestListener]) into the show controller's events:
 * a loaded (or already cached) ad is "ready" and then "available" ([onAdImpression]),
 * a reward is [onAdRewarded], a failed load is [onAdError], a failed show is [onAdShowFailed].
 */
open class ListenerAdapter : AdRequestListener {

    open fun onAdReady(adUnitId: String, meta: AdRequest) {}
    open fun onAdSuccess(adUnitId: String, meta: AdRequest) {}
    open fun onAdShowFailed(adUnitId: String, meta: AdRequest, error: Described) {}
    open fun onAdRewarded(adUnitId: String, meta: AdRequest, reward: AdImpression) {}
    open fun onAdError(adUnitId: String, meta: AdRequest, error: Described) {}
    open fun onAdImpression(adUnitId: String, meta: AdRequest) {}
    open fun onAdClick(adUnitId: String, meta: AdRequest) {}

    override fun onAdStart(requestId: String, adReq: AdRequest) {
        AdLog.log("[" + adReq.adUnitId + "] request started: " + requestId)
    }

    override fun onAdLoaded(requestId: String, adReq: AdRequest) {
        // Ready is always reported before impression.
        onAdReady(requestId, adReq)
        onAdImpression(requestId, adReq)
    }

    /**
     * Here the request's unit id fills the first argument. The two-argument callbacks pass their
     * requestId there.
     */
    override fun onAdReady(adReq: AdRequest) = onAdReady(adReq.adUnitId, adReq)

    override fun onAdFailed(requestId: String, adReq: AdRequest, errorReason: Described) =
        onAdError(requestId, adReq, errorReason)

    override fun onAdClicked(requestId: String, adReq: AdRequest) = onAdClick(requestId, adReq)

    override fun onAdShown(requestId: String, adReq: AdRequest) {}

    override fun onAdImpression(requestId: String, adReq: AdRequest, impression: AdImpression) =
        onAdRewarded(requestId, adReq, impression)

    override fun onAdRequestFailed(requestId: String, adReq: AdRequest, reason: Described) =
        onAdShowFailed(requestId, adReq, reason)

    /**
     * A cached ad takes the same path as a freshly loaded one.
     */
    override fun onAdCached(requestId: String, adReq: AdRequest) = onAdLoaded(requestId, adReq)

    override fun onAdClosed(requestId: String, adReq: AdRequest) {}
}
