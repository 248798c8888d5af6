package unnamed

/**
 * Load/show events of one ad request, as the loader ([AdLoadController]) reports them.
 * The first group is what the loader's proxy passes on; the second group are the rule and
 * config errors of [AdCacheManager] and [AdRefreshManager], which fall back on the first.
 */
interface AdListener2 {
    fun onAdStart(requestId: String, adReq: AdConfig3)
    fun onAdLoaded(requestId: String, adReq: AdConfig3)
    fun onAdReady(adReq: AdConfig3)
    fun onAdFailed(requestId: String, adReq: AdConfig3, errorReason: Described)
    fun onAdClicked(requestId: String, adReq: AdConfig3)
    fun onAdShown(requestId: String, adReq: AdConfig3)
    fun onAdImpression(requestId: String, adReq: AdConfig3, impression: AdImpression)
    fun onAdRequestFailed(requestId: String, adReq: AdConfig3, reason: Described)
    fun onAdCached(requestId: String, adReq: AdConfig3)
    fun onAdClosed(requestId: String, adReq: AdConfig3)

    /** The config for the request could not be used (wrong format, fetch failed). */
    fun onError(requestId: String, adReq: AdConfig3, error: Described) = onAdFailed(requestId, adReq, error)

    /** A rule refused the show (status -1). */
    fun onLoadError(requestId: String, adReq: AdConfig3, error: Described) = onAdRequestFailed(requestId, adReq, error)

    /** A rule refused the load (status 0). */
    fun onCacheMiss(requestId: String, adReq: AdConfig3, error: Described) = onAdFailed(requestId, adReq, error)
}
