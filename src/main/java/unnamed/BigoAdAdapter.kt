/*
 * Connects an ad SDK to the app's loader interfaces for interstitial, splash and rewarded video
 * ads, while banner requests are refused at once with no_ad_error. Each load method packs the
 * request's identifiers into a Bundle, builds an SDK request for the slot id and passes a listener
 * made for that request to a new SDK loader. The listener's onAdLoaded stores the ad in an adapter
 * field, and the matching show method later reads that field. Show therefore works only after a
 * successful load and before destroyAds or the splash cleanup clears the field. Listener callbacks
 * forward request, load, impression, click, close and failure events to the caller's callback.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.util.concurrent.atomic.AtomicBoolean
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

class BigoAdAdapter(context: AdapterContext) : BaseAdapter(context), InterstitialLoader, SplashLoader,
    NativeAdLoader, RewardVideoLoader {
    /**
     * Loaded ads and their loaders are held one per format, so a new load replaces the previous ad
     * of that format. The show methods and destroyAds read these fields.
     */
    private var splashAd: SplashAd? = null
    private var rewardVideoLoader: RewardVideoAdLoader? = null
    /**
     * Full-screen frame that showSplash creates and adds to the window's decor view.
     * SplashListener.cleanupAd removes it from its parent.
     */
    private var splashContainer: ViewGroup? = null
    private var rewardVideoRequest: RewardVideoAdRequest? = null
    private var interstitialAd: InterstitialAd? = null
    private var interstitialLoader: InterstitialAdLoader? = null
    private var interstitialRequest: InterstitialAdRequest? = null
    private var rewardVideoAd: RewardVideoAd? = null

    override fun getSdkVersion(): String = BigoAdSdk.getSDKVersion()

    /**
     * Reports 1 at once when the SDK is already initialized, and 0 when the app id extra is
     * missing or empty. Otherwise it reports 1 only through the SDK's initialization callback, so
     * the result may arrive after this method returns.
     */
    override fun initSdk(params: AdDataSource, activity: Activity?, callback: InitCallback) {
        if (BigoAdSdk.isInitialized()) {
            callback.onResult(1)
            return
        }

        val appId = params.extras.getString(StringFog.decrypt("")).orEmpty()
        if (appId.isEmpty()) {
            log(StringFog.decrypt(""))
            callback.onResult(0)
            return
        }

        log(StringFog.decrypt("") + appId + "]")

        // With an activity, its application context is passed on rather than the activity itself;
        // without one, fallbackContext supplies the context.
        val ctx = if (activity != null) activity.applicationContext else fallbackContext()
        val config = AdConfig.Builder()
            .setAppId(appId)
            .setDebug(isDebug())
            .setChannel(DeviceInfo.from(ctx).channel)
            .build()

        // The lambda hands the caller's callback to onSdkInitialized, which the SDK invokes when
        // initialization completes.
        BigoAdSdk.initialize(ctx, config) { onSdkInitialized(callback) }
    }

    private fun onSdkInitialized(callback: InitCallback) {
        log(StringFog.decrypt("") + getSdkVersion())
        callback.onResult(1)
    }

    /**
     * Banners are not supported: both loadBanner and showBanner fail at once with no_ad_error.
     */
    override fun loadBanner(request: AdUnit, activity: Activity, callback: NativeAdCallback) {
        log(StringFog.decrypt(""))
        callback.onLoadFailed(ReasonType.no_ad_error)
    }

    /**
     * A missing slot id becomes an empty string. The request must be an AdUnitConfig, because the
     * price is read through a cast that throws for any other AdUnit.
     */
    override fun loadRewardVideo(request: AdUnit, activity: Activity, callback: RewardCallback) {
        val unitId = request.slotId.orEmpty()
        val extras = Bundle()

        extras.putString(StringFog.decrypt(""), request.adUnitId)
        extras.putString(StringFog.decrypt(""), request.adType)
        extras.putString(StringFog.decrypt(""), (request as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)

        // The request and the loader are kept in fields and replace any left from an earlier load.
        rewardVideoRequest = RewardVideoAdRequest.Builder().withSlotId(unitId).build()
        // Constructing the listener already calls callback.onRequest with the extras, before
        // loadAd runs. setErrorReported(false) re-arms the one-time load-failure report.
        val listener = RewardedListener(callback, extras).apply { setErrorReported(false) }

        rewardVideoLoader = RewardVideoAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()

        listener.logEvent(StringFog.decrypt("") + activity)
        rewardVideoLoader?.loadAd(rewardVideoRequest)
    }

    /**
     * Fails with no_ad_error when no ad has loaded or the SDK marks the stored ad expired.
     * Otherwise show is called on the stored ad, and later events reach the interaction listener
     * attached at load time.
     */
    override fun showRewardVideo(request: AdUnit, activity: Activity, callback: RewardCallback) {
        val unitId = request.slotId.orEmpty()
        val adUnitId = request.adUnitId
        log("[" + (adUnitId ?: "") + StringFog.decrypt("") + unitId + StringFog.decrypt(""))
        logRequest(request)

        val ad = rewardVideoAd
        if (ad == null || ad.isExpired) {
            log(StringFog.decrypt(""))
            callback.onShowFailed(ReasonType.no_ad_error)
        } else {
            rewardVideoAd?.show() ?: {
                log(StringFog.decrypt(""))
                callback.onShowFailed(ReasonType.no_ad_error)
            }
        }
    }

    override fun showBanner(request: AdUnit, activity: Activity, callback: NativeAdCallback, container: ViewGroup) {
        log(StringFog.decrypt(""))
        callback.onShowFailed(ReasonType.no_ad_error)
    }

    /**
     * Follows the same steps as loadRewardVideo: an extras bundle, an SDK request for the slot, a
     * listener that calls onRequest when constructed, and a new loader kept in interstitialLoader.
     */
    override fun loadInterstitial(request: AdUnit, activity: Activity, callback: InterstitialCallback) {
        val unitId = request.slotId.orEmpty()
        val extras = Bundle()

        extras.putString(StringFog.decrypt(""), request.adUnitId)
        extras.putString(StringFog.decrypt(""), request.adType)
        extras.putString(StringFog.decrypt(""), (request as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)

        interstitialRequest = InterstitialAdRequest.Builder().withSlotId(unitId).build()
        val listener = InterstitialListener(callback, extras).apply { setErrorReported(false) }
        listener.logEvent(StringFog.decrypt("") + activity)

        interstitialLoader = InterstitialAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()

        interstitialLoader?.loadAd(interstitialRequest)
    }

    /**
     * Same checks as showRewardVideo. A null or expired interstitial fails with no_ad_error, and a
     * live one is shown.
     */
    override fun showInterstitial(request: AdUnit, activity: Activity, callback: InterstitialCallback) {
        val unitId = request.slotId.orEmpty()
        val adUnitId = request.adUnitId.orEmpty()
        log("[$adUnitId" + StringFog.decrypt("") + unitId + StringFog.decrypt(""))
        log(StringFog.decrypt(""))

        val ad = interstitialAd
        if (ad == null || ad.isExpired) {
            log("[$adUnitId" + StringFog.decrypt(""))
            callback.onShowFailed(ReasonType.no_ad_error)
        } else {
            interstitialAd?.show() ?: {
                log("[$adUnitId" + StringFog.decrypt(""))
                callback.onShowFailed(ReasonType.no_ad_error)
            }
        }
    }

    /**
     * Splash requests also carry the app logo and name, read from the application context. The
     * loader is not kept; SplashListener.onAdLoaded stores only the loaded ad.
     */
    override fun loadSplash(request: AdUnit, activity: Activity, callback: SplashCallback) {
        val unitId = request.slotId.orEmpty()
        val extras = Bundle()

        extras.putString(StringFog.decrypt(""), request.adUnitId)
        extras.putString(StringFog.decrypt(""), request.adType)
        extras.putString(StringFog.decrypt(""), (request as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)

        val ctx = activity.applicationContext
        val req = SplashAdRequest.Builder()
            .withSlotId(unitId)
            .withAppLogo(getAppLogo(ctx))
            .withAppName(getAppName(ctx, ctx.packageName))
            .build()

        val listener = SplashListener(callback, extras)
        SplashAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()
            .also {
                listener.logEvent(StringFog.decrypt("") + activity)
                it.loadAd(req)
            }
    }

    /**
     * For a live ad, a new match-parent FrameLayout is added over the activity's decor view and
     * the ad is rendered into it. The splash listener removes that frame when the ad errors, is
     * skipped or finishes.
     */
    override fun showSplash(request: AdUnit, activity: Activity, callback: SplashCallback) {
        val unitId = request.slotId.orEmpty()
        val adUnitId = request.adUnitId.orEmpty()
        log("[$adUnitId" + StringFog.decrypt("") + unitId + StringFog.decrypt(""))
        log(StringFog.decrypt(""))

        val ad = splashAd
        if (ad == null || ad.isExpired) {
            log("[$adUnitId" + StringFog.decrypt(""))
            callback.onShowFailed(ReasonType.no_ad_error)
        } else {
            // Each show creates a new frame and overwrites splashContainer.
            splashContainer = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            (activity.window.decorView as ViewGroup?)?.addView(splashContainer)
            // splashContainer was assigned just above, so the non-null assertion holds here.
            splashAd?.showInAdContainer(splashContainer!!)
        }
    }

    /**
     * Destroys and clears all three stored ads. Loaders, requests and splashContainer are not
     * touched.
     */
    override fun destroyAds() {
        rewardVideoAd?.destroy()
        rewardVideoAd = null

        interstitialAd?.destroy()
        interstitialAd = null

        splashAd?.destroy()
        splashAd = null
    }

    /**
     * Passes the SDK's load and interaction events for one rewarded request to the caller's
     * callback. As an inner class, it writes the loaded ad into the adapter's rewardVideoAd field.
     */
    inner class RewardedListener(
        private val callback: RewardCallback,
        private val extras: Bundle,
    ) : AdLoadListener<RewardVideoAd> {
        /**
         * These identifiers are read back from the extras bundle that loadRewardVideo filled in.
         */
        private val adUnitId: String? = extras.getString(StringFog.decrypt(""))
        private val placementId: String? = extras.getString(StringFog.decrypt(""))
        private val adSource: String? = extras.getString(StringFog.decrypt(""))
        private val slotId: String? = extras.getString(StringFog.decrypt(""))

        /**
         * Makes onError report a load failure at most once for this listener.
         */
        private var errorReported = false
        /**
         * These flags make onRewarded and onClosed fire only once. compareAndSet lets the first
         * event through and blocks any repeat from the SDK.
         */
        val rewardedFlag = AtomicBoolean(false)
        val closedFlag = AtomicBoolean(false)

        /**
         * Adds a value that DataEncoder derives from slotId to the extras, then signals the
         * request. slotId!! relies on the load method having put the slot id into the bundle.
         */
        init {
            extras.putString(
                StringFog.decrypt(""),
                DataEncoder.getMapValue(slotId!!)
            )

            callback.onRequest(extras)

            rewardedFlag.set(false)
            closedFlag.set(false)
        }

        /**
         * Every error is logged, but only the first one reaches onLoadFailed, mapped through
         * ReasonType.getError.
         */
        override fun onError(adError: AdError) {
            logEvent(StringFog.decrypt("") + adError.message)
            if (!errorReported) {
                val error = ReasonType.getError(adError.code, adError.message)
                log(StringFog.decrypt("") + error)
                callback.onLoadFailed(error)
                errorReported = true
            }
        }

        /**
         * The interaction listener is attached before onLoaded fires, so a show that the caller
         * starts in response already has a receiver for its events.
         */
        override fun onAdLoaded(ad: RewardVideoAd) {
            rewardVideoAd = ad
            logEvent(StringFog.decrypt("") + rewardVideoAd)
            rewardVideoAd?.setAdInteractionListener(interactionListener)
            reportLoaded()
            callback.onLoaded(extras)
        }

        /**
         * Although declared after init and onAdLoaded, this property is initialized during
         * construction. It is therefore ready before loadAd can lead to onAdLoaded.
         */
        private val interactionListener = object : RewardAdInteractionListener {
            override fun onAdClicked() {
                logEvent(StringFog.decrypt("") + rewardVideoAd)
                callback.onClicked()
            }

            override fun onAdClosed() {
                logEvent(StringFog.decrypt("") + rewardVideoAd)
                notifyClosed()
            }

            // An open event is only logged; callers receive no callback for it.
            override fun onAdOpened() {
                logEvent(StringFog.decrypt("") + rewardVideoAd)
            }

            override fun onAdImpression() {
                logEvent(StringFog.decrypt("") + rewardVideoAd)
                callback.onImpression(extras)
            }

            // Errors at show time go to onShowFailed, apart from the load path, and errorReported
            // does not guard them.
            override fun onAdError(adError: AdError) {
                logEvent(StringFog.decrypt(""))
                callback.onShowFailed(ReasonType.getError(adError.code, adError.message))
            }

            // onAdRewarded takes no arguments, so the reward is built here with amount 0.
            override fun onAdRewarded() {
                val reward = AdReward(0, StringFog.decrypt(""))
                logEvent(StringFog.decrypt("") + reward + " " + rewardVideoAd)
                notifyRewarded(reward)
            }

            private fun notifyRewarded(reward: RewardItem) {
                if (rewardedFlag.compareAndSet(false, true)) {
                    callback.onRewarded(reward)
                }
            }

            private fun notifyClosed() {
                if (closedFlag.compareAndSet(false, true)) {
                    callback.onClosed()
                }
            }
        }

        fun reportLoaded() {
            StringFog.decrypt("")
        }

        /**
         * Prefixes each message with the placement, unit, format and slot identifiers. A null
         * identifier prints as "null" in the template.
         */
        fun logEvent(message: String) {
            log("[${placementId}" + StringFog.decrypt("") + "${adUnitId}"
                    + StringFog.decrypt("") + "${AdFormat.getRewardFormat()}" + StringFog.decrypt("")
                    + "${slotId}" + StringFog.decrypt("") + message)
        }

        fun setErrorReported(enabled: Boolean) {
            errorReported = enabled
        }
    }

    /**
     * Plays the same role as RewardedListener for interstitials and writes into the adapter's
     * interstitialAd field, but it has no one-time guards on click, impression or close.
     */
    inner class InterstitialListener(
        private val callback: InterstitialCallback,
        private val extras: Bundle,
    ) : AdLoadListener<InterstitialAd> {

        private val adUnitId = extras.getString(StringFog.decrypt(""))
        private val placementId = extras.getString(StringFog.decrypt(""))
        private val adSource = extras.getString(StringFog.decrypt(""))
        private val slotId = extras.getString(StringFog.decrypt(""))

        init {
            extras.putString(
                StringFog.decrypt(""),
                DataEncoder.getMapValue(slotId!!)
            )
            callback.onRequest(extras)
        }

        /**
         * Unlike the rewarded listener, only the first error is logged here, together with its
         * mapped reason.
         */
        override fun onError(adError: AdError) {
            if (!errorReported) {
                val error = ReasonType.getError(adError.code, adError.message)
                logEvent(StringFog.decrypt("") + error)
                callback.onLoadFailed(error)
                errorReported = true
            }
        }

        /**
         * Here onLoaded fires before the interaction listener is attached, the reverse of the
         * order used for rewarded ads.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            interstitialAd = ad
            logEvent(StringFog.decrypt("") + interstitialAd)
            callback.onLoaded(extras)
            interstitialAd?.setAdInteractionListener(interactionListener)
        }

        /**
         * Declared below onError but initialized during construction, so the first error sees
         * false.
         */
        private var errorReported = false

        private val interactionListener = object : AdInteractionListener {
            override fun onAdClicked() {
                logEvent(StringFog.decrypt("") + interstitialAd)
                callback.onClicked()
            }

            override fun onAdOpened() {
                logEvent(StringFog.decrypt("") + interstitialAd)
            }

            override fun onAdImpression() {
                logEvent(StringFog.decrypt("") + interstitialAd)
                callback.onImpression(extras)
            }

            // Each close event is passed straight to onClosed, with no guard against repeats.
            override fun onAdClosed() {
                logEvent(StringFog.decrypt("") + interstitialAd)
                callback.onClosed()
            }

            override fun onAdError(adError: AdError) {
                logEvent(StringFog.decrypt(""))
                callback.onShowFailed(ReasonType.getError(adError.code, adError.message))
            }
        }

        fun logEvent(message: String) {
            log("[${placementId}" + StringFog.decrypt("") + "${adUnitId}"
                    + StringFog.decrypt("") + "${AdFormat.getInterstitialFormat()}" + StringFog.decrypt("")
                    + "${slotId}" + StringFog.decrypt("") + message)
        }

        fun setErrorReported(enabled: Boolean) {
            errorReported = enabled
        }
    }

    /**
     * Handles one splash request. On a load failure, or when a shown ad errors, is skipped or
     * finishes, it removes the shown frame and destroys the stored splash ad.
     */
    inner class SplashListener(
        private val callback: SplashCallback,
        private val extras: Bundle,
    ) : AdLoadListener<SplashAd> {
        private val adUnitId = extras.getString(StringFog.decrypt(""))
        private val placementId = extras.getString(StringFog.decrypt(""))
        private val adSource = extras.getString(StringFog.decrypt(""))
        private val slotId = extras.getString(StringFog.decrypt(""))

        private var errorReported = false

        init {
            extras.putString(
                StringFog.decrypt(""),
                DataEncoder.getMapValue(slotId!!)
            )
            callback.onRequest(extras)
        }

        /**
         * Every load error runs cleanupAd, which also destroys any splash ad stored by an earlier
         * load, since splashAd is an adapter-wide field.
         */
        override fun onError(adError: AdError) {
            logEvent(StringFog.decrypt("") + adError.code + StringFog.decrypt("") + adError.message)
            if (!errorReported) {
                val error = ReasonType.getError(adError.code, adError.message)
                callback.onLoadFailed(error)
                errorReported = true
            }
            cleanupAd()
        }

        /**
         * Logs through AdLogger directly, without logEvent's identifier prefix, then stores the ad
         * before reporting onLoaded.
         */
        override fun onAdLoaded(ad: SplashAd) {
            AdLogger.AdLogHelper.log(StringFog.decrypt("") + slotId + " " + ad)
            splashAd = ad
            callback.onLoaded(extras)

            // Errors, skips and finishes all end in cleanupAd. Skip and finish also report
            // onClosed, whereas onAdClosed reports onClosed without cleaning up.
            ad.setAdInteractionListener(object : SplashAdInteractionListener {
                override fun onAdImpression() {
                    logEvent(StringFog.decrypt("") + splashAd)
                    callback.onImpression(extras)
                }

                override fun onAdClicked() {
                    logEvent(StringFog.decrypt("") + splashAd)
                    callback.onClicked()
                }

                override fun onAdOpened() {
                    logEvent(StringFog.decrypt("") + splashAd)
                }

                override fun onAdClosed() {
                    logEvent(StringFog.decrypt("") + splashAd)
                    callback.onClosed()
                }

                override fun onAdError(adError: AdError) {
                    logEvent(StringFog.decrypt("") + adError.code + StringFog.decrypt("") + adError.message)
                    callback.onShowFailed(ReasonType.getError(adError.code, adError.message))
                    cleanupAd()
                }

                override fun onAdSkipped() {
                    logEvent(StringFog.decrypt("") + splashAd)
                    callback.onClosed()
                    cleanupAd()
                }

                override fun onAdFinished() {
                    logEvent(StringFog.decrypt("") + splashAd)
                    callback.onClosed()
                    cleanupAd()
                }
            })
        }

        /**
         * Removes splashContainer from its parent if it is attached, then destroys and clears the
         * adapter's splashAd. splashContainer still refers to the detached frame afterwards.
         */
        private fun cleanupAd() {
            if (splashContainer?.parent != null) {
                (splashContainer?.parent as ViewGroup).removeView(splashContainer)
            }
            splashAd?.destroy()
            splashAd = null
        }

        /**
         * Same log prefix as the other listeners, with the splash format in place of the rewarded
         * or interstitial one.
         */
        fun logEvent(message: String) {
            log("[${placementId}" + StringFog.decrypt("") + "${adUnitId}"
                    + StringFog.decrypt("") + "${AdFormat.getSplashFormat()}" + StringFog.decrypt("")
                    + "${slotId}" + StringFog.decrypt("") + message)
        }
    }
}
