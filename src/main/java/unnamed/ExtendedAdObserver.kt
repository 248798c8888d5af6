package unnamed

/** An [AdEventListener] that also hears when the ad is ready, shown and rewarded. */
interface ExtendedAdObserver : AdEventListener {
    fun onAdReady(meta: AdConfig3, adUnitId: String)
    fun onAdShown(meta: AdConfig3, adUnitId: String)
    fun onAdRewarded(meta: AdConfig3, reward: AdImpression, adUnitId: String)
}
