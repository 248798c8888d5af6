package unnamed

/** An observer of one ad format's events, registered on a [ListenerRegistry]. */
interface AdEventListener {
    fun onAdSuccess(meta: AdConfig3, adUnitId: String)
    fun onAdShowFailed(meta: AdConfig3, error: Described, adUnitId: String)
    fun onAdClosed(meta: AdConfig3, adUnitId: String)
    fun onAdError(meta: AdConfig3, error: Described, adUnitId: String)
    fun onAdImpression(meta: AdConfig3, adUnitId: String)
    fun onAdClick(meta: AdConfig3, adUnitId: String)
}
