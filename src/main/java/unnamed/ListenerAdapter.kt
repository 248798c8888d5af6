package unnamed

/**
 * Turns the loader's events ([AdListener2]) into the show controller's events:
 * a loaded (or already cached) ad is "ready" and then "available" ([onAdImpression]),
 * a reward is [onAdRewarded], a failed load is [onAdError], a failed show is [onAdShowFailed].
 */
open class ListenerAdapter : AdListener2 {

    open fun onAdReady(adUnitId: String, meta: AdConfig3) {}
    open fun onAdSuccess(adUnitId: String, meta: AdConfig3) {}
    open fun onAdShowFailed(adUnitId: String, meta: AdConfig3, error: Described) {}
    open fun onAdRewarded(adUnitId: String, meta: AdConfig3, reward: AdImpression) {}
    open fun onAdError(adUnitId: String, meta: AdConfig3, error: Described) {}
    open fun onAdImpression(adUnitId: String, meta: AdConfig3) {}
    open fun onAdClick(adUnitId: String, meta: AdConfig3) {}

    override fun onAdStart(requestId: String, adReq: AdConfig3) {
        AdLog.log("[" + adReq.adUnitId + "] request started: " + requestId)
    }

    override fun onAdLoaded(requestId: String, adReq: AdConfig3) {
        onAdReady(requestId, adReq)
        onAdImpression(requestId, adReq)
    }

    override fun onAdReady(adReq: AdConfig3) = onAdReady(adReq.adUnitId, adReq)

    override fun onAdFailed(requestId: String, adReq: AdConfig3, errorReason: Described) =
        onAdError(requestId, adReq, errorReason)

    override fun onAdClicked(requestId: String, adReq: AdConfig3) = onAdClick(requestId, adReq)

    override fun onAdShown(requestId: String, adReq: AdConfig3) {}

    override fun onAdImpression(requestId: String, adReq: AdConfig3, impression: AdImpression) =
        onAdRewarded(requestId, adReq, impression)

    override fun onAdRequestFailed(requestId: String, adReq: AdConfig3, reason: Described) =
        onAdShowFailed(requestId, adReq, reason)

    override fun onAdCached(requestId: String, adReq: AdConfig3) = onAdLoaded(requestId, adReq)

    override fun onAdClosed(requestId: String, adReq: AdConfig3) {}
}
