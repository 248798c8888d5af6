/*
 * Connects an ad-mediation layer to the MBridge SDK for interstitial, splash and rewarded-video
 * ads, while native ad requests always fail as unavailable. initialize reads an app id and key
 * from the data source extras, starts SDK init once, and keeps the result in a flag. Each load
 * method builds a Bundle of request metadata, wraps the format's callback in an inner listener,
 * stores a fresh SDK handler in a field and starts loading. The matching show method checks that
 * same stored handler for readiness. The inner listeners turn SDK events into mediation callbacks
 * and share the adapter's handler and container fields, so a new load of a format replaces the
 * handler a later show will use.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.RequiresApi

import com.bytedance.sdk.openadsdk.core.cache.StringFog
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * One instance keeps at most one handler per format at a time. Loads overwrite these fields, and
 * destroy clears them.
 */
class MintegralAdapter(adapterContext: AdapterContext) :
    AdAdapter(adapterContext), InterstitialLoader, SplashLoader, RewardVideoLoader,
    NativeAdLoader {
    /**
     * Set by loadSplash and read by showSplash. SplashLoadListener attaches the show listener to
     * it after a successful load, and destroys and nulls it when the splash fails to show or is
     * dismissed.
     */
    private var splashHandler: MBSplashHandler? = null
    /**
     * Replaced on every loadRewardVideo. showRewardVideo shows only if this handler reports ready.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Lets initialize skip SDK init on repeat calls. Only the SDK success callback sets it to
     * true; a failure or missing credentials set it to false.
     */
    private var initialized = false
    /**
     * Replaced on every loadInterstitial, so only the most recently loaded interstitial can be
     * shown.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null
    /**
     * Full-screen container that showSplash adds to the activity's decor view. removeSplashView
     * detaches it again.
     */
    private var splashContainer: ViewGroup? = null
    /**
     * Error code used in every ErrorReason built from an SDK failure string, so all such failures
     * from this adapter share one code.
     */
    private val platformCode = -1
    /**
     * Keys used to read the app key, app id and placement id from extras Bundles.
     */
    private val appKeyName: String? = StringFog.decrypt("")
    private val appIdName: String? = StringFog.decrypt("")
    private val placementIdName: String? = StringFog.decrypt("")
    /**
     * The result may be null and is passed unchanged, together with the network unit id, to each
     * handler constructor.
     */
    private fun getPlacementId(config: AdUnit): String? {
        return config.getExtras()
            .getString(placementIdName)
    }

    /**
     * Results arrive through InterstitialListener, which reports load start to the callback as
     * soon as it is constructed, before the handler exists.
     */
    override fun loadInterstitial(
        config: AdUnit, activity: Activity,
        callback: InterstitialCallback
    ) {
        // A missing network unit id becomes an empty string, so the handler and log lines still
        // receive a String.
        val unitId = config.getNetworkUnitId() ?: ""
        // The Bundle carries the ad unit id, request id, price string and network unit id. The
        // listener reads these back in its property initializers and then passes this same Bundle
        // to the callbacks.
        val extras: Bundle = Bundle()
        extras.putString(StringFog.decrypt(""), config.getAdUnitId())
        extras.putString(StringFog.decrypt(""), config.getRequestId())
        // config must be an AdUnitConfig, because any other AdUnit makes this cast throw
        // ClassCastException.
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)
        val listener =
            InterstitialListener(callback, extras)
        listener.setReady(false)
        listener.logEvent(StringFog.decrypt("") + unitId + StringFog.decrypt("") + activity)
        log(StringFog.decrypt("") + getPlacementId(config) + StringFog.decrypt("") + unitId)
        // The handler is bound to this load-time activity. showInterstitial later ignores its own
        // activity argument.
        interstitialHandler =
            MBNewInterstitialHandler(activity, getPlacementId(config), unitId)
        // The listener is attached before load() so every load event from this handler reaches the
        // callback.
        interstitialHandler!!.setInterstitialVideoListener(listener)
        if (interstitialHandler != null) {
            interstitialHandler!!.load()
        }
    }

    /**
     * Only the splash handler gets onDestroy. The reward and interstitial handlers are simply
     * dropped, and splashContainer is left unchanged.
     */
    override fun destroy() {
        rewardVideoHandler = null
        interstitialHandler = null
        if (splashHandler != null) {
            splashHandler!!.onDestroy()
        }
        splashHandler = null
    }

    /**
     * Splash ads are only preloaded here. Showing is a separate step in showSplash, which checks
     * readiness and supplies a container view.
     */
    override fun loadSplash(config: AdUnit, activity: Activity, callback: SplashCallback) {
        val unitId = config.getNetworkUnitId() ?: ""
        val extras: Bundle = Bundle()
        extras.putString(StringFog.decrypt(""), config.getAdUnitId())
        extras.putString(StringFog.decrypt(""), config.getRequestId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)
        val splashLoadListener =
            SplashLoadListener(callback, extras)
        // Replaces any earlier splash handler held in the field.
        splashHandler = MBSplashHandler(getPlacementId(config), unitId, true, 5)
        splashHandler!!.setSupportZoomOut(false)
        log(StringFog.decrypt("") + getPlacementId(config) + StringFog.decrypt("") + unitId)
        splashLoadListener.logEvent(StringFog.decrypt("") + activity)
        // Only the load listener is attached now. The show listener is attached later, from
        // SplashLoadListener.onLoadSuccessed.
        splashHandler!!.setSplashLoadListener(splashLoadListener)
        splashHandler!!.preLoad()
    }

    /**
     * No SDK call is made: every native request fails at once with the unavailable reason.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun loadNativeAd(config: AdUnit, context: Activity, callback: NativeAdCallback) {
        log(StringFog.decrypt(""))
        callback.onAdLoadFailed(ErrorReason.reasonType.unavailable())
    }

    /**
     * Reports 1 for success and 0 for failure. The report is synchronous when already initialized
     * or when credentials are missing, and comes from the SDK listener otherwise.
     */
    override fun initialize(
        dataSource: AdDataSource, activity: Activity?,
        callback: AdapterCallbacks.InitCallback
    ) {
        if (initialized) {
            callback.onInitResult(1)
        } else {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            // Uses the activity's application context when an activity is given and
            // getAppContext() otherwise. The value is cast to Application for sdk.init, so a
            // non-null context of any other type makes the cast throw.
            val context: Context? =
                if (activity != null) activity.applicationContext else getAppContext()
            val config = dataSource.getExtras()
            // Absent credentials become empty strings, so the single isNotEmpty check below covers
            // both absent and empty values.
            val applicationId = config.getString(appIdName) ?: ""
            val key = config.getString(appKeyName) ?: ""
            // For example, an app id with no key skips init, logs, and reports 0 synchronously
            // without touching the SDK.
            if (key.isNotEmpty() && applicationId.isNotEmpty()) {
                val map: MutableMap<String?, String?> = sdk.getMBConfigurationMap(key, applicationId)
                log(StringFog.decrypt("") + key + "]")
                sdk.init(
                    map, context as Application?,
                    object : SDKInitStatusListener {
                        override fun onInitSuccess() {
                            // The flag is set before the callback runs, so an initialize call made
                            // from inside the callback already takes the fast path.
                            setInitialized(true)
                            callback.onInitResult(1)
                            log(StringFog.decrypt(""))
                        }

                        override fun onInitFail(s: String?) {
                            setInitialized(false)
                            callback.onInitResult(0)
                            log(StringFog.decrypt("") + s)
                        }
                    })
            } else {
                log(StringFog.decrypt(""))
                initialized = false
                callback.onInitResult(0)
            }
        }
    }

    /**
     * Called from the anonymous SDK init listener to record the init outcome.
     */
    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Shows the splash only when a handler exists and reports ready. It then builds a full-screen
     * FrameLayout, adds it to the activity's decor view and renders the ad into it. Otherwise it
     * reports a show failure with the unavailable reason.
     */
    override fun showSplash(config: AdUnit, activity: Activity, callback: SplashCallback) {
        val unitId = config.getNetworkUnitId() ?: ""
        val adUnitId = config.getAdUnitId() ?: ""
        log(
            "[" + adUnitId + StringFog.decrypt("") + unitId
                    + StringFog.decrypt("")
        )
        log(StringFog.decrypt(""))
        if (splashHandler != null && splashHandler!!.isReady()) {
            // A new container is created for every show and kept in splashContainer so
            // removeSplashView can detach it later.
            splashContainer = FrameLayout(activity)
            splashContainer!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val decorView = activity.window.decorView as ViewGroup
            decorView?.addView(splashContainer)
            if (splashHandler != null) {
                splashHandler!!.show(splashContainer!!)
            }
        } else {
            log(
                "["
                        + adUnitId + StringFog.decrypt("")
            )
            callback.onAdShowFailed(ErrorReason.reasonType.unavailable())
        }
    }

    /**
     * The handler is built with the application context rather than the activity. Load and show
     * events go to RewardedListener.
     */
    override fun loadRewardVideo(config: AdUnit, activity: Activity, callback: RewardCallback) {
        val unitId = config.getNetworkUnitId() ?: ""
        val extras: Bundle = Bundle()
        extras.putString(StringFog.decrypt(""), config.getAdUnitId())
        extras.putString(StringFog.decrypt(""), config.getRequestId())
        // As in the other loads, config must be an AdUnitConfig, or this cast throws.
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), unitId)
        val listener =
            RewardedListener(callback, extras)
        listener.logEvent(StringFog.decrypt("") + activity)
        log(StringFog.decrypt("") + getPlacementId(config) + StringFog.decrypt("") + unitId)
        rewardVideoHandler = MBRewardVideoHandler(
            activity.applicationContext, getPlacementId(config),
            unitId
        )
        rewardVideoHandler!!.setRewardVideoListener(listener)
        rewardVideoHandler!!.load()
    }

    /**
     * Shows the stored handler only if it reports ready, and otherwise fails with the unavailable
     * reason.
     */
    override fun showInterstitial(
        config: AdUnit,
        activity: Activity,
        callback: InterstitialCallback
    ) {
        val unitId = config.getNetworkUnitId() ?: ""
        val adUnitId = config.getAdUnitId() ?: ""
        log(
            "[" + adUnitId + StringFog.decrypt("") + unitId
                    + StringFog.decrypt("")
        )
        if (interstitialHandler != null
            && interstitialHandler!!.isReady()
        ) {
            if (interstitialHandler != null) {
                interstitialHandler!!.show()
            }
        } else {
            log(
                "["
                        + adUnitId + StringFog.decrypt("")
            )
            callback.onAdShowFailed(ErrorReason.reasonType.unavailable())
        }
    }

    /**
     * Same readiness rule as the other show methods, applied to the handler created by the last
     * loadRewardVideo.
     */
    override fun showRewardVideo(
        config: AdUnit, activity: Activity,
        callback: RewardCallback
    ) {
        val unitId = config.getNetworkUnitId() ?: ""
        val adUnitId = config.getAdUnitId() ?: ""
        log(
            "[" + adUnitId + StringFog.decrypt("") + unitId
                    + StringFog.decrypt("")
        )
        isRewardReady(config)
        if (rewardVideoHandler != null && rewardVideoHandler!!.isReady()) {
            log(
                "["
                        + adUnitId + StringFog.decrypt("")
            )
            if (rewardVideoHandler != null) {
                rewardVideoHandler!!.show()
            }
        } else {
            log(StringFog.decrypt(""))
            callback.onAdShowFailed(ErrorReason.reasonType.unavailable())
        }
    }

    /**
     * Like loadNativeAd, this always fails with the unavailable reason and never uses view.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun showNativeAd(
        config: AdUnit,
        context: Activity,
        callback: NativeAdCallback,
        view: ViewGroup?
    ) {
        log(StringFog.decrypt(""))
        callback.onAdShowFailed(ErrorReason.reasonType.unavailable())
    }

    /**
     * Turns interstitial SDK events into InterstitialCallback calls and logs each event tagged
     * with the request metadata.
     */
    inner class InterstitialListener(
        private val callback: InterstitialCallback,
        private val extras: Bundle
    ) : NewInterstitialListener {
        private var ready:Boolean=false
        /**
         * These are captured once at construction, so the log prefix does not change even when the
         * Bundle gains an entry in init.
         */
        private var adUnitId: String? =
            extras.getString(StringFog.decrypt(""))
        private var sessionId: String? =
            extras.getString(StringFog.decrypt(""))
        private var extraData: String? =
            extras.getString(StringFog.decrypt(""))
        private var adSourceId: String? =
            extras.getString(StringFog.decrypt(""))

        /**
         * The Bundle gets a ConfigLists lookup entry before onLoadStart, so the callback and every
         * later event see it. extraData!! throws if that entry was absent from the Bundle.
         */
        init {
            extras.putString(
                StringFog.decrypt(""),
                ConfigLists.Companion.lookup(extraData!!)
            )
            callback.onLoadStart(extras)
        }

        /**
         * Every message carries the same identifiers and format, so all events of one request can
         * be matched in the log.
         */
        fun logEvent(message: String) {
            log(
                "[" + sessionId +
                        StringFog.decrypt("") + adUnitId +
                        StringFog.decrypt("") + AdFormatType.interstitialType() +
                        StringFog.decrypt("") + extraData +
                        StringFog.decrypt("") + message
            )
        }

        fun setReady(ready: Boolean) {
            this.ready = ready
        }

        /**
         * Only logged: the campaign alone does not count as loaded.
         */
        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
        }

        /**
         * Loaded is reported only here, once the ad resources have loaded, not when the campaign
         * arrives.
         */
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
            callback.onAdLoaded(extras)
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, s: String) {
            logEvent(StringFog.decrypt("") + s)
            callback.onAdLoadFailed(ErrorReason(
                platformCode, s))
        }

        override fun onAdShow(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
            callback.onAdShown(extras)
        }

        override fun onShowFail(ids: MBridgeIds?, s: String) {
            logEvent(StringFog.decrypt(""))
            callback.onAdShowFailed(ErrorReason(platformCode, s))
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
            callback.onAdClicked()
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
        }

        /**
         * rewardInfo is ignored for interstitials, and the close is forwarded as is.
         */
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            logEvent(StringFog.decrypt(""))
            callback.onAdClosed()
        }

        /**
         * Only logged, so no reward callback exists for interstitials.
         */
        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            logEvent(StringFog.decrypt(""))
        }
    }

    /**
     * Handles splash load events and owns the show listener, which it attaches to splashHandler
     * only after a successful load. Show failure and dismissal both tear down the view and handler
     * through removeSplashView.
     */
    inner class SplashLoadListener (
        private val callback: SplashCallback,
        private val extras: Bundle
    ) :
        MBSplashLoadListener {
        private var requestId: String? = extras.getString(StringFog.decrypt(""))
        private var adUnitId: String? = extras.getString(StringFog.decrypt(""))
        private var adSourceId: String? = extras.getString(StringFog.decrypt(""))
        private var appInfo: String? = extras.getString(StringFog.decrypt(""))
        /**
         * Built once in init and reused for whichever handler is current when the load succeeds.
         */
        private val showListener: MBSplashShowListener

        init {
            extras.putString(
                StringFog.decrypt(""),
                ConfigLists.Companion.lookup(appInfo!!)
            )
            callback.onLoadStart(extras)
            showListener = object : MBSplashShowListener {
                // Tick events are only logged; the remaining time is not forwarded.
                override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {
                    logEvent(StringFog.decrypt(""))
                }

                override fun onShowSuccessed(ids: MBridgeIds?) {
                    logEvent(StringFog.decrypt(""))
                    callback.onAdShown(extras)
                }

                // The view is removed before the failure is reported, while onDismiss reports the
                // close first and removes the view afterwards.
                override fun onShowFailed(ids: MBridgeIds?, s: String) {
                    logEvent(StringFog.decrypt(""))
                    removeSplashView()
                    callback.onAdShowFailed(ErrorReason(
                        platformCode, s))
                }

                override fun onAdClicked(ids: MBridgeIds?) {
                    logEvent(StringFog.decrypt(""))
                    callback.onAdClicked()
                }

                override fun onDismiss(ids: MBridgeIds?, type: Int) {
                    logEvent(StringFog.decrypt(""))
                    callback.onAdClosed()
                    removeSplashView()
                }

                override fun onZoomOutPlayStart(ids: MBridgeIds?) {
                    logEvent(StringFog.decrypt(""))
                }

                override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
                    logEvent(StringFog.decrypt(""))
                }
            }
        }

        fun logEvent(message: String) {
            log(
                "[" + adUnitId +
                        StringFog.decrypt("") + requestId +
                        StringFog.decrypt("") + AdFormatType.defaultType() +
                        StringFog.decrypt("") + appInfo +
                        StringFog.decrypt("") + message
            )
        }

        /**
         * splashHandler is read from the adapter when the event fires. If another loadSplash has
         * replaced it, the show listener goes to that newer handler.
         */
        override fun onLoadSuccessed(id: MBridgeIds?, i: Int) {
            logEvent(StringFog.decrypt(""))
            callback.onAdLoaded(extras)
            if (splashHandler != null) {
                splashHandler!!.setSplashShowListener(showListener)
            }
        }

        /**
         * A failed load leaves splashHandler in place, so a later showSplash finds it not ready
         * and fails with the unavailable reason.
         */
        override fun onLoadFailed(id: MBridgeIds?, s: String, i: Int) {
            logEvent(StringFog.decrypt("") + s)
            callback.onAdLoadFailed(ErrorReason(
                platformCode, s))
        }

        override fun isSupportZoomOut(ids: MBridgeIds?, supportZoomOut: Boolean) {
            logEvent(StringFog.decrypt("") + supportZoomOut)
        }

        /**
         * Detaches the container from its current parent, destroys the handler and clears
         * splashHandler. After this, showSplash fails until loadSplash runs again.
         */
        private fun removeSplashView() {
            if (splashContainer?.parent != null) {
                (splashContainer?.parent as ViewGroup).removeView(splashContainer)
            }
            if (splashHandler != null) {
                splashHandler!!.onDestroy()
            }
            splashHandler = null
        }
    }

    /**
     * Turns rewarded-video SDK events into RewardCallback calls. Loaded is reported on
     * onVideoLoadSuccess, and the reward decision is made on close.
     */
    inner class RewardedListener(
        private val callback: RewardCallback,
        private val extras: Bundle
    ) :
        RewardVideoListener {
        private var placementName: String? = extras.getString(StringFog.decrypt(""))
        private var adUnitId: String? = extras.getString(StringFog.decrypt(""))
        private var requestId: String? = extras.getString(StringFog.decrypt(""))
        private var adSourceId: String? = extras.getString(StringFog.decrypt(""))

        /**
         * adSourceId!! throws if that entry was absent from the Bundle, before onLoadStart is ever
         * reported.
         */
        init {
            extras.putString(
                StringFog.decrypt(""),
                ConfigLists.Companion.lookup(adSourceId!!)
            )
            callback.onLoadStart(extras)
        }

        fun logEvent(message: String) {
            log(
                "[" + adUnitId +
                        StringFog.decrypt("") + placementName +
                        StringFog.decrypt("") + AdFormatType.defaultType() +
                        StringFog.decrypt("") + adSourceId +
                        StringFog.decrypt("") + message
            )
        }

        /**
         * Only logged. Readiness is signalled later by onVideoLoadSuccess.
         */
        override fun onLoadSuccess(ids: MBridgeIds) {
            logEvent(StringFog.decrypt(""))
        }

        override fun onVideoLoadSuccess(ids: MBridgeIds) {
            logEvent(StringFog.decrypt(""))
            callback.onAdLoaded(extras)
        }

        override fun onVideoLoadFail(ids: MBridgeIds, s: String) {
            logEvent(StringFog.decrypt("") + s)
            callback.onAdLoadFailed(ErrorReason(
                platformCode, s))
        }

        override fun onAdShow(ids: MBridgeIds) {
            logEvent(StringFog.decrypt(""))
            callback.onAdShown(extras)
        }

        override fun onShowFail(ids: MBridgeIds?, s: String) {
            logEvent(StringFog.decrypt("") + s)
            callback.onAdShowFailed(ErrorReason(
                platformCode, s))
        }

        override fun onVideoAdClicked(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
            callback.onAdClicked()
        }

        /**
         * Completion is forwarded as soon as playback ends, independent of the reward decided in
         * onAdClose.
         */
        override fun onVideoComplete(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
            callback.onVideoCompleted()
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logEvent(StringFog.decrypt(""))
        }

        /**
         * For example, if the user closes before the end, isCompleteView is false and only
         * onAdClosed fires. A full view yields onRewarded, built with 0 and a fixed string, then
         * onAdClosed.
         */
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo) {
            logEvent(StringFog.decrypt(""))
            if (rewardInfo.isCompleteView) {
                callback.onRewarded(
                    AdReward(
                        0,
                        StringFog.decrypt("")
                    )
                )
                logEvent(StringFog.decrypt(""))
            }
            callback.onAdClosed()
        }
    }
}
