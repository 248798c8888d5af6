/*
 * Binds one AdListener3 and one ad id to an observer of the ad layer. Each event becomes the
 * matching game callback with that id and, for failures, the error's code and label. Success and
 * impression events are only logged and are not passed on to the game.
 */
package unnamed

/** Passes one ad id's events from the ad layer's observers on to the game's [AdListener3]. */
class AdListenerWrapper private constructor(private val listener: AdListener3, val adId: Int) :
    ExtendedAdObserver {

    override fun onAdReady(meta: AdRequest, adUnitId: String) = listener.onAdReady(adId)

    override fun onAdShown(meta: AdRequest, adUnitId: String) = listener.onAdShown(adId)

    override fun onAdRewarded(meta: AdRequest, reward: AdImpression, adUnitId: String) =
        listener.onAdRewarded(adId, reward.amount, reward.label)

    override fun onAdSuccess(meta: AdRequest, adUnitId: String) =
        AdLog.log("[$adId] ad ok: $adUnitId")

    override fun onAdShowFailed(meta: AdRequest, error: Described, adUnitId: String) =
        listener.onAdShowFailed(adId, error.code, error.label)

    override fun onAdClosed(meta: AdRequest, adUnitId: String) = listener.onAdClosed(adId)

    /**
     * onAdError counts as a load failure here, unlike AdEventCallback.onAdError, which is a show
     * failure.
     */
    override fun onAdError(meta: AdRequest, error: Described, adUnitId: String) =
        listener.onAdLoadFailed(adId, error.code, error.label)

    override fun onAdImpression(meta: AdRequest, adUnitId: String) =
        AdLog.log("[$adId] ad available: $adUnitId")

    override fun onAdClick(meta: AdRequest, adUnitId: String) = listener.onAdClicked(adId)

    /**
     * The constructor is private, so instances come only from create.
     */
    companion object {
        @JvmStatic
        fun create(listener: AdListener3, adId: Int): AdListenerWrapper = AdListenerWrapper(listener, adId)
    }
}
