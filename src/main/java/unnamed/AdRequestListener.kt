/*
 * Callbacks for one request's lifecycle, from start to close. Implementers must provide ten
 * events. The three error hooks default to the two failure callbacks, so an implementer that
 * overrides nothing extra sees config and rule errors as ordinary failures.
 */
package unnamed

/**
 * Load/show events of one ad request, as the loader ([AdLoadController]) reports them.
 * The first group is what the loader's proxy passes on; the second group are the rule and
 * config errors of [AdCacheManager] and [AdRefreshManager], which fall back on the first.
 */
interface AdRequestListener {
    fun onAdStart(requestId: String, adReq: AdRequest)
    fun onAdLoaded(requestId: String, adReq: AdRequest)
    fun onAdReady(adReq: AdRequest)
    fun onAdFailed(requestId: String, adReq: AdRequest, errorReason: Described)
    fun onAdClicked(requestId: String, adReq: AdRequest)
    fun onAdShown(requestId: String, adReq: AdRequest)
    /**
     * impression carries the amount and label that a rewarded ad grants.
     */
    fun onAdImpression(requestId: String, adReq: AdRequest, impression: AdImpression)
    fun onAdRequestFailed(requestId: String, adReq: AdRequest, reason: Described)
    fun onAdCached(requestId: String, adReq: AdRequest)
    fun onAdClosed(requestId: String, adReq: AdRequest)

    /** The config for the request could not be used (wrong format, fetch failed). */
    fun onError(requestId: String, adReq: AdRequest, error: Described) = onAdFailed(requestId, adReq, error)

    /** A rule refused the show (status -1). */
    fun onLoadError(requestId: String, adReq: AdRequest, error: Described) = onAdRequestFailed(requestId, adReq, error)

    /** A rule refused the load (status 0). */
    fun onCacheMiss(requestId: String, adReq: AdRequest, error: Described) = onAdFailed(requestId, adReq, error)
}
