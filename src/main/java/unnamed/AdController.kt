/*
 * Runs one ad placement from fetch to display. fetchAd gets a placement id from the session's
 * tracker and maps the ad id to it. It then binds the shared listener to the caller's callback and
 * activity and asks the adapter, cast to the loader for the session's ad format, to fetch. showAd
 * binds the listener again and asks the same loader to load. Each adapter event reaches the inner
 * listener, which stores the latest state bundles, reports an event keyed by the placement id and
 * forwards a notification to the bound callback, so bind must run before any event arrives.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.bytedance.sdk.openadsdk.core.cache.StringFog

/**
 * The adapter's runtime type must match request.adFormat, because every format except banner uses
 * a hard `as` cast and throws ClassCastException on a mismatch. The config supplies the
 * per-placement bundles and the extras attached to most reports.
 */
class AdController(
    private val config: AdRequest,
    private val request: AdSession,
    private val adapter: AdAdapter
) {

    /**
     * fetchAd assigns this from the tracker. Every report and notification made afterwards by the
     * listener carries whatever value it holds at that moment.
     */
    private var placementId: String = ""
    /**
     * Starts at -3 and is replaced only through setState, which requestAd calls with the adapter's
     * init code.
     */
    private var state: Int = -3
    /**
     * Read at fetch time by the banner loader, and at show time by the native loader when showAd
     * gets no view group.
     */
    private var container: ViewGroup? = null
    private var containerId: Int = -1

    /**
     * One listener instance serves both fetch and show. Each bind replaces its callback and
     * activity, so events always go to the most recently bound callback.
     */
    private val listener = AdEventListener()

    /**
     * The container is stored before fetchAd runs because the banner branch of fetchAd reads
     * container and containerId.
     */
    fun prepare(
        adId: String,
        activity: Activity,
        viewGroup: ViewGroup?,
        layout: Int,
        callback: AdLoadController.AdCallbackProxy
    ) {
        container = viewGroup
        containerId = layout
        fetchAd(adId, activity, callback)
    }

    /**
     * Changes the target without fetching. It affects only the next banner fetch, or the next
     * native show that passes no view group.
     */
    fun setContainer(viewGroup: ViewGroup, layout: Int) {
        container = viewGroup
        containerId = layout
    }

    fun getContainer(): ViewGroup? = container

    fun getContainerId(): Int = containerId

    /**
     * Implements all five callback interfaces so the same object can go to any loader. The five
     * bundle fields hold the latest bundle from particular events. Each event attaches one of
     * these fields to its report, so a report may carry a bundle stored by an earlier, different
     * event, or null if no such event has arrived yet.
     */
    inner class AdEventListener : InterstitialCallback, RewardCallback, SplashCallback, NativeAdCallback, BannerCallback {
        private lateinit var callback: AdLoadController.AdCallbackProxy
        private lateinit var activity: Activity
        private var createState: Bundle? = null
        private var startState: Bundle? = null
        private var resumeState: Bundle? = null
        private var pauseState: Bundle? = null
        private var saveState: Bundle? = null

        /**
         * Used by the creation-style events. Unlike the other report helpers, this one sends no
         * config.extras.
         */
        private fun trackState(state: Bundle) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build()
            )
        }

        /**
         * Besides reporting with config.extras, it writes the current time in milliseconds to
         * AdPreferences, and that needs the activity stored by bind.
         */
        private fun trackView(state: Bundle) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build(),
                config.extras
            )
            AdPreferences.getInstance(activity).putLong(StringFog.decrypt(""), System.currentTimeMillis())
        }

        /**
         * Has the same shape as trackImpression and trackLifecycle and accepts a null bundle. They
         * differ only in the event name they pass.
         */
        private fun trackReward(state: Bundle?) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build(),
                config.extras
            )
        }

        private fun trackImpression(state: Bundle?) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build(),
                config.extras
            )
        }

        /**
         * Public entry that reports a load failure with no bundle. fetchAd uses it when no
         * placement id is available.
         */
        fun trackLoadFailed(error: ErrorReason) {
            trackLoadFailed(null, error)
        }

        /**
         * An error code or message that is null falls back to the reason's default. For example,
         * errorCode null with defaultCode 0 reports 0. This load-failure report omits
         * config.extras, whereas trackShowFailed includes them.
         */
        private fun trackLoadFailed(state: Bundle?, error: ErrorReason) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putInt(StringFog.decrypt(""), error.errorCode ?: error.defaultCode)
                    .putString(StringFog.decrypt(""), error.message ?: error.defaultMessage)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build()
            )
        }

        private fun trackShowFailed(state: Bundle?, error: ErrorReason) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putInt(StringFog.decrypt(""), error.errorCode ?: error.defaultCode)
                    .putString(StringFog.decrypt(""), error.message ?: error.defaultMessage)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build(),
                config.extras
            )
        }

        private fun trackLifecycle(state: Bundle?) {
            AdEventReporter.trackEvent(
                StringFog.decrypt(""),
                AdEventReporter.createAdShowEvent(placementId, config)
                    .putAll(state)
                    .putLong(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                    )
                    .build(),
                config.extras
            )
        }

        /**
         * Order is store, then validate against the whole controller, then attach the bundle as
         * the payload of the placement's config bundle if one exists, then report, then notify.
         * onSaved, onCreateBundle, onReady and onViewBound follow the same sequence, each storing
         * into a different field.
         */
        override fun onCreate(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            createState = state
            AdConfigChecker.instance.validate(placementId, config, this@AdController)
            config.getBundle(placementId)?.setPayload(createState)
            trackState(state)
            callback.notifyCreated(placementId, config)
        }

        /**
         * Stores the bundle in createState, not in a dedicated field. Later reward, background,
         * ended and show-failure reports will therefore carry it.
         */
        override fun onShow(bundle: Bundle) {
            logInfo(StringFog.decrypt("") + bundle)
            createState = bundle
            trackView(bundle)
            callback.notifyShown(placementId, config)
        }

        /**
         * The completion-style events (onStop, onComplete, onEnded, onFinish, onPause) all notify
         * video completion. They differ only in which stored bundle they report.
         */
        override fun onStop() {
            logInfo(StringFog.decrypt(""))
            trackLifecycle(saveState)
            callback.notifyVideoCompleted(placementId, config)
        }

        /**
         * Load failures (onFailed, onFailedRender, onRevenueError, onRevenueFailed, onLoadFailed)
         * call notifyLoadFailed. The show-side errors call notifyError instead.
         */
        override fun onFailed(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackLoadFailed(startState, error)
            callback.notifyLoadFailed(placementId, config, error)
        }

        override fun onImpression(bundle: AdImpression) {
            logInfo(StringFog.decrypt("") + bundle)
            trackReward(createState)
            callback.notifyImpression(placementId, config, bundle)
        }

        /**
         * The start-style events (onDismiss, onResume, onStart, onBackground, onRestore) all
         * notify video start and differ only in the bundle reported.
         */
        override fun onDismiss() {
            logInfo(StringFog.decrypt(""))
            trackImpression(saveState)
            callback.notifyVideoStarted(placementId, config)
        }

        override fun onResume() {
            logInfo(StringFog.decrypt(""))
            trackImpression(resumeState)
            callback.notifyVideoStarted(placementId, config)
        }

        /**
         * Only stores the bundle. It makes no report and no notification, as is also true of
         * onStateSaved and onSetPauseState.
         */
        override fun onLoadBundle(state: Bundle) {
            startState = state
        }

        /**
         * Both MaxAd callbacks notify loaded with only the config. They pass no placement id and
         * make no report.
         */
        override fun onAdLoaded(ad: MaxAd) {
            logInfo(StringFog.decrypt(""))
            callback.notifyLoaded(config)
        }

        override fun onViewed(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            saveState = state
            trackView(state)
            callback.notifyShown(placementId, config)
        }

        /**
         * Dismissal makes no report, only a notification.
         */
        override fun onHidden() {
            logInfo(StringFog.decrypt(""))
            callback.notifyDismissed(placementId, config)
        }

        override fun onStart() {
            logInfo(StringFog.decrypt(""))
            trackImpression(startState)
            callback.notifyVideoStarted(placementId, config)
        }

        override fun onBackground() {
            logInfo(StringFog.decrypt(""))
            trackImpression(createState)
            callback.notifyVideoStarted(placementId, config)
        }

        override fun onTrackView(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            startState = state
            trackView(state)
            callback.notifyShown(placementId, config)
        }

        override fun onComplete() {
            logInfo(StringFog.decrypt(""))
            trackLifecycle(startState)
            callback.notifyVideoCompleted(placementId, config)
        }

        override fun onError(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackShowFailed(resumeState, error)
            callback.notifyError(placementId, config, error)
        }

        override fun onShowBundle(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            pauseState = state
            trackView(state)
            callback.notifyShown(placementId, config)
        }

        override fun onEnded() {
            logInfo(StringFog.decrypt(""))
            trackLifecycle(createState)
            callback.notifyVideoCompleted(placementId, config)
        }

        override fun onLoadError(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackShowFailed(pauseState, error)
            callback.notifyError(placementId, config, error)
        }

        /**
         * Updates the placement payload without validation, reporting or notification. onPrepared
         * does the same with resumeState.
         */
        override fun onStoreBundle(state: Bundle) {
            createState = state
            config.getBundle(placementId)?.setPayload(createState)
        }

        override fun onFinish() {
            logInfo(StringFog.decrypt(""))
            trackLifecycle(resumeState)
            callback.notifyVideoCompleted(placementId, config)
        }

        override fun onShowError(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackShowFailed(startState, error)
            callback.notifyError(placementId, config, error)
        }

        override fun onFailedRender(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackLoadFailed(saveState, error)
            callback.notifyLoadFailed(placementId, config, error)
        }

        override fun onFailedToShow(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackShowFailed(createState, error)
            callback.notifyError(placementId, config, error)
        }

        override fun onSaved(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            saveState = state
            AdConfigChecker.instance.validate(placementId, config, this@AdController)
            config.getBundle(placementId)?.setPayload(saveState)
            trackState(state)
            callback.notifyCreated(placementId, config)
        }

        override fun onRevenueError(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackLoadFailed(resumeState, error)
            callback.notifyLoadFailed(placementId, config, error)
        }

        override fun onPause() {
            logInfo(StringFog.decrypt(""))
            trackLifecycle(pauseState)
            callback.notifyVideoCompleted(placementId, config)
        }

        override fun onCreateBundle(bundle: Bundle) {
            logInfo(StringFog.decrypt("") + bundle)
            startState = bundle
            AdConfigChecker.instance.validate(placementId, config, this@AdController)
            config.getBundle(placementId)?.setPayload(startState)
            trackState(bundle)
            callback.notifyCreated(placementId, config)
        }

        /**
         * Must run before any callback event, because callback and activity are lateinit and
         * touching them earlier throws UninitializedPropertyAccessException.
         */
        fun bind(callback: AdLoadController.AdCallbackProxy, activity: Activity) {
            this.callback = callback
            this.activity = activity
        }

        override fun onPrepared(bundle: Bundle) {
            resumeState = bundle
            config.getBundle(placementId)?.setPayload(resumeState)
        }

        override fun onTrack(bundle: Bundle) {
            logInfo(StringFog.decrypt("") + bundle)
            resumeState = bundle
            trackView(bundle)
            callback.notifyShown(placementId, config)
        }

        override fun onSetPauseState(state: Bundle) {
            logInfo(StringFog.decrypt(""))
            pauseState = state
        }

        override fun onRestore() {
            logInfo(StringFog.decrypt(""))
            trackImpression(pauseState)
            callback.notifyVideoStarted(placementId, config)
        }

        override fun onStateSaved(state: Bundle) {
            saveState = state
        }

        /**
         * A click only logs and notifies. It makes no report.
         */
        override fun onClick() {
            logInfo(StringFog.decrypt(""))
            callback.notifyClicked(placementId, config)
        }

        override fun onReady(state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            resumeState = state
            AdConfigChecker.instance.validate(placementId, config, this@AdController)
            config.getBundle(placementId)?.setPayload(resumeState)
            trackState(state)
            callback.notifyCreated(placementId, config)
        }

        override fun onViewBound(view: View, state: Bundle) {
            logInfo(StringFog.decrypt("") + state)
            pauseState = state
            AdConfigChecker.instance.validate(placementId, config, this@AdController)
            config.getBundle(placementId)?.setPayload(pauseState)
            trackState(state)
            callback.notifyCreated(placementId, config)
        }

        override fun onRevenueFailed(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackLoadFailed(pauseState, error)
            callback.notifyLoadFailed(placementId, config, error)
        }

        override fun onSplashShowError(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackShowFailed(saveState, error)
            callback.notifyError(placementId, config, error)
        }

        override fun onLoadFailed(error: ErrorReason) {
            logError(StringFog.decrypt("") + error)
            trackLoadFailed(createState, error)
            callback.notifyLoadFailed(placementId, config, error)
        }

        override fun onAdReady(ad: MaxAd) {
            logInfo(StringFog.decrypt(""))
            callback.notifyLoaded(config)
        }
    }

    /**
     * Exposes the session so the extension property at the end of the file can read it.
     */
    fun getRequest(): AdSession = request

    /**
     * requestId is used only to look up the config bundle's category. The adapter is initialised
     * whatever that category is.
     */
    fun requestAd(requestId: String, activity: Activity, callback: ShowCallback?) {
        // For the matching category, the mediation SDK is initialised with the rule type, and only
        // when the whole rule chain is non-null.
        if (config.getBundle(requestId)?.category == StringFog.decrypt("")) {
            config.rule?.rule?.type?.let { type ->
                MediationReporter.initSdk(activity, type)
            }
        }
        adapter.initialize(request.tracker, activity, object : AdapterCallbacks.InitCallback {
            // The code is stored first, so getState reflects it even if the optional callback is
            // null or throws.
            override fun onInit(code: Int) {
                setState(code)
                logInfo(StringFog.decrypt("") + code)
                callback?.onShow(code)
            }
        })
    }

    /**
     * Expects fetchAd to have run for this placement, since the loaders receive the same tracker
     * and the reports use placementId.
     */
    fun showAd(
        activity: Activity,
        callback: AdLoadController.AdCallbackProxy,
        viewGroup: ViewGroup?
    ) {
        // Session tracking with the extras happens before any loader is invoked.
        request.track(config.extras)
        listener.bind(callback, activity)
        when (request.adFormat) {
            AdFormat.AdFormatType.interstitial() -> {
                (adapter as InterstitialLoader).load(request.tracker, activity, listener)
            }
            AdFormat.AdFormatType.splash() -> {
                (adapter as SplashLoader).load(request.tracker, activity, listener)
            }
            AdFormat.AdFormatType.rewardVideo() -> {
                (adapter as RewardVideoLoader).load(request.tracker, activity, listener, viewGroup)
            }
            // Native display falls back to the container from prepare or setContainer when no view
            // group is given. It may still be null.
            AdFormat.AdFormatType.nativeAd() -> {
                (adapter as NativeAdLoader).load(request.tracker, activity, listener, viewGroup ?: container)
            }
            // If the adapter is not a BannerAdLoader, or load yields null, the unavailable reason
            // goes to the listener instead.
            AdFormat.AdFormatType.banner() -> {
                (adapter as? BannerAdLoader)?.load(request.tracker, activity, listener)
                    ?: listener.onShowFailed(ErrorReason.ReasonType.unavailable())
            }
            else -> logError(StringFog.decrypt(""))
        }
        // Sent after the dispatch on every path, including unknown formats that only log an error.
        AdEventReporter.trackEvent(
            StringFog.decrypt(""),
            AdEventReporter.createAdShowEvent(placementId, config)
                .putLong(
                    StringFog.decrypt(""),
                    AdEventReporter.getDuration(placementId, StringFog.decrypt(""))
                )
                .build(),
            config.extras
        )
    }

    private fun logError(message: String) {
        AdLog.error(message)
    }

    private fun logInfo(message: String) {
        AdLog.info(message)
    }

    /**
     * The tracker supplies the placement id on each call, so repeated fetches replace placementId
     * for all later reports.
     */
    fun fetchAd(adId: String, activity: Activity, callback: AdLoadController.AdCallbackProxy) {
        placementId = request.tracker.prepareTracker()
        // Without a placement id the load is reported as failed right away.
        if (placementId.isEmpty()) {
            // The caller is notified and the failure is also reported, both with the
            // empty-placement reason.
            callback.notifyLoadFailed(placementId, config, ErrorReason.emptyPlacement())
            listener.trackLoadFailed(ErrorReason.emptyPlacement())
            return
        }
        // Maps the new placement id to the caller's ad id before any loader starts.
        ConfigLists.putMapValue(placementId, adId)
        // Records the fetch start time in AdPreferences.
        AdPreferences.getInstance(activity).putLong(
            StringFog.decrypt(""),
            System.currentTimeMillis()
        )
        // Binding precedes dispatch, so events fired synchronously by a loader already have a
        // callback.
        listener.bind(callback, activity)
        // There is no else branch, so an unrecognised format starts no fetch and produces no
        // listener event, but the report below is still sent.
        when (request.adFormat) {
            AdFormat.AdFormatType.interstitial() -> {
                (adapter as InterstitialLoader).fetch(request.tracker, activity, listener)
            }
            AdFormat.AdFormatType.splash() -> {
                (adapter as SplashLoader).fetch(request.tracker, activity, listener)
            }
            AdFormat.AdFormatType.rewardVideo() -> {
                (adapter as RewardVideoLoader).fetch(request.tracker, activity, listener)
            }
            AdFormat.AdFormatType.nativeAd() -> {
                (adapter as NativeAdLoader).fetch(request.tracker, activity, listener)
            }
            // Banner is the only format that receives the container and layout id at fetch time. A
            // missing BannerAdLoader, or a null result, becomes a load failure with the
            // unavailable reason.
            AdFormat.AdFormatType.banner() -> {
                (adapter as? BannerAdLoader)?.fetch(
                    request.tracker,
                    activity,
                    container,
                    containerId,
                    listener
                ) ?: listener.onLoadFailed(ErrorReason.ReasonType.unavailable())
            }
        }
        // This fetch report carries neither a duration nor config.extras.
        AdEventReporter.trackEvent(
            StringFog.decrypt(""),
            AdEventReporter.createAdShowEvent(placementId, config)
                .build()
        )
    }

    fun getState(): Int = state

    /**
     * Only the adapter is released. The listener, stored bundles and container references are
     * kept.
     */
    fun destroy() {
        adapter.destroy()
    }

    /**
     * Called by requestAd with the adapter's init code. Callers can also set it directly.
     */
    fun setState(state: Int) {
        this.state = state
    }
}

/** The session this controller serves (read as a property by the refresh loop). */
val AdController.request: AdSession
    get() = getRequest()
