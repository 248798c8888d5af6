/*
 * Drives one ad placement from config fetch through load, show and timed refresh. startAd or
 * startRefreshingAd stores the placement, format, activity and callback. requestAd then either
 * serves a cached RemoteConfig or fetches one through loadAd, and both paths end in an
 * AdResultListener. That listener copies the config into the shared requestState, arms the refresh
 * scheduler and hands loading to a lazily built AdLoadController, which tryShowAd later uses to
 * show and then drops. Refresh ticks call requestAd again from a scheduler thread using the fields
 * stored by startAd, so startAd must run before any tick fires.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import android.text.TextUtils
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AdRefreshManager(
    private val showController: AdShowController,
    private val logger: AdLog
) : EmptyMarker() {

    /**
     * Single-thread refresh scheduler; null means no refresh is running, and scheduleRefresh only
     * creates one while this is null.
     */
    private var refreshExecutor: ScheduledExecutorService? = null
    private var displayController: AdLoadController? = null
    /**
     * Refresh gate: setRefreshEnabled stores 2 for enabled and 0 for disabled, and a tick does
     * work only when the value is 2.
     */
    private var refreshState = 0
    private var activity: Activity? = null
    private var placementId: String? = null
    private var adFormat: AdFormat? = null
    private var adCallback: AdRequestListener? = null
    /**
     * Passed with container to loadIntoContainer for interstitial-matching formats; stays -1
     * unless startRefreshingAd sets it.
     */
    private var layoutId = -1
    /**
     * Shared request record, seeded from showController in init and overwritten by startAd and by
     * each config result; AdCacheManager checks and error callbacks receive it.
     */
    val requestState = AdRequest()
    private var container: ViewGroup? = null

    init {
        requestState.setAdUnitId(showController.placement)
        requestState.setAdFormat(showController.format)
    }

    interface AdResultListener {
        fun onAdResult(remoteConfig: RemoteConfig)
    }

    fun startAd(placement: String, format: AdFormat, activity: Activity, callback: AdRequestListener) {
        placementId = placement
        adFormat = format
        this.activity = activity
        adCallback = callback
        // Cleared so the next load builds a fresh AdLoadController.
        displayController = null
        AdEventReporter.trackEvent(
            StringFog.decrypt(""),
            AdEventReporter.createBasicEvent(placement, format).bundle
        )
        val prefs = AdPreferences.getInstance(activity)
        prefs.putLong(StringFog.decrypt(""), System.currentTimeMillis())
        requestState.setAdUnitId(placement)
        requestState.setAdFormat(format)
        // State 0 marks a caller-started request; refresh ticks pass 2 and tryShowAd checks with
        // -1.
        requestAd(placement, format, activity, callback, 0)
    }

    /**
     * Returns true once the show is posted to the main thread, not when the ad appears, and false
     * when AdCacheManager refuses requestState. The placement argument is not read.
     */
    fun tryShowAd(placement: String, activity: Activity, callback: AdRequestListener, group: ViewGroup?): Boolean {
        if (!AdCacheManager.canLoadAd(requestState, callback, -1)) {
            return false
        }
        TaskExecutor.runOnMainThread((Runnable {
            getDisplayController().showAd(activity, callback, group)
            // Cleared after showing so a shown controller is not reused by the next load.
            displayController = null
        }))
        return true
    }

    fun requestAd(placement: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int) {
        if (placement.isEmpty()) {
            AdLog.warning(StringFog.decrypt(""))
            return
        }
        // Shared end point of the cached and network paths. It arms or stops refresh, copies
        // title, key and version into requestState and reports the rule, and only then asks
        // AdCacheManager whether loading may proceed for this state.
        val listener = object : AdResultListener {
            override fun onAdResult(remoteConfig: RemoteConfig) {
                scheduleRefresh(remoteConfig)
                AdCacheManager.logEvent(
                    placement,
                    format,
                    StringFog.decrypt("") + remoteConfig.ruleConfig
                )
                requestState.setPlacement(remoteConfig.title)
                requestState.setAdTag(remoteConfig.key)
                requestState.setRequestId(remoteConfig.version)
                requestState.setCallback(remoteConfig)
                CipherUtil.getStats().reportRule(activity, placement, remoteConfig.rule)
                if (!AdCacheManager.canLoadAd(requestState, callback, state)) return
                // A substring test: any format whose value contains the interstitial value loads
                // into the stored container and layoutId, and every other format uses plain load.
                if (format.value.contains(AdFormat.AdFormatType.getInterstitial().value)) {
                    getDisplayController().loadIntoContainer(activity, container, layoutId, callback)
                } else {
                    getDisplayController().load(activity, callback)
                }
            }
        }
        AdEventReporter.trackEvent(
            StringFog.decrypt(""),
            AdEventReporter.createBasicEvent(placement, format).putInt(StringFog.decrypt(""), state).bundle
        )
        val cachedModel = AdCacheManager.getCachedResponse(placement, format)
        if (cachedModel != null) {
            // A cached config whose url maps to another format is rejected with error 11012, and
            // nothing loads.
            if (AdFormat.AdFormatType.fromValue(cachedModel.url) != format) {
                callback.onError("", requestState, ErrorCode.getError11012())
                return
            }
            // On a stale cache, a fetch with isNew false only updates the cache, while the cached
            // config is delivered at once below.
            if (!AdCacheManager.isLoadedRecently(requestState)) {
                loadAd(activity, placement, format, false, callback, listener)
            }
            listener.onAdResult(cachedModel)
        } else {
            loadAd(activity, placement, format, true, callback, listener)
        }
    }

    /**
     * Container and layoutId are set before startAd because the result listener reads them when it
     * loads.
     */
    fun startRefreshingAd(placement: String, adFormat: AdFormat, activity: Activity, adContainer: ViewGroup?, index: Int, adListener: AdRequestListener) {
        this.container = adContainer
        this.layoutId = index
        startAd(placement, adFormat, activity, adListener)
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshState = if (enabled) 2 else 0
        AdLog.warning(StringFog.decrypt("") + enabled + StringFog.decrypt("") + refreshState + " " + this)
    }

    /**
     * Banner configs, and intervals that are null or not positive, stop any running scheduler.
     * Otherwise a scheduler is created only when none exists, so later calls keep the first
     * interval and remoteConfig. For example, refreshInterval 30 gives a first tick 30 seconds
     * after scheduling and another every 30 seconds.
     */
    fun scheduleRefresh(remoteConfig: RemoteConfig) {
        val interval = remoteConfig.ruleConfig.refreshInterval ?: 0
        if (remoteConfig.url == AdFormat.AdFormatType.getBanner().value) {
            AdLog.info(StringFog.decrypt(""))
            refreshExecutor?.shutdown()
            refreshExecutor = null
            return
        }
        if (interval <= 0) {
            AdLog.info(StringFog.decrypt("") + interval + StringFog.decrypt(""))
            refreshExecutor?.shutdown()
            refreshExecutor = null
            return
        }
        AdLog.info(StringFog.decrypt("") + interval + StringFog.decrypt(""))
        if (refreshExecutor == null) {
            refreshExecutor = Executors.newScheduledThreadPool(1)
            // Every interval seconds while refresh is enabled, request the ad again when no controller holds this placement;
            // the scheduler ends with its activity (a new load starts it again)
            refreshExecutor?.scheduleAtFixedRate({
                // The task shuts down its own scheduler once the activity is no longer valid.
                if (!ActivityValidator.isValid(activity)) {
                    refreshExecutor?.shutdown()
                    refreshExecutor = null
                    return@scheduleAtFixedRate
                }
                if (refreshState != 2) {
                    // Disabled ticks only log the duration divided by 1000, so 45500 becomes 45.
                    val elapsed = AdEventReporter.getDuration(remoteConfig.name, StringFog.decrypt("")) / 1000
                    AdLog.info(StringFog.decrypt("") + interval + StringFog.decrypt("") + elapsed + StringFog.decrypt(""))
                    return@scheduleAtFixedRate
                }
                // Looked up by the config name captured at scheduling, not by the current
                // placementId.
                val controller: AdController? = AdConfigChecker.findController(remoteConfig.name)
                val hasController = controller != null

                AdLog.info(StringFog.decrypt("") + interval + StringFog.decrypt("") + hasController + StringFog.decrypt("") + controller?.request?.requestId + " " + controller?.request?.adTag + "]")
                if (!hasController) {
                    // Fields are read at tick time; a null format falls back to the default type.
                    val placement = placementId ?: ""
                    val format = adFormat ?: AdFormat.AdFormatType.getDefault()
                    requestAd(placement, format, activity!!, adCallback!!, 2)
                }
            }, interval.toLong(), interval.toLong(), TimeUnit.SECONDS)
        }
    }

    /**
     * Lazily created; its AdManager hook ignores every argument except the activity, which it
     * forwards to showController.onActivityReady.
     */
    fun getDisplayController(): AdLoadController {
        if (displayController == null) {
            displayController = AdLoadController(
                requestState, logger,
                object : AdManager {
                    override fun onRequest(adUnitId: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int) {
                        showController.onActivityReady(activity)
                    }
                })
        }
        return displayController!!
    }

    /**
     * Fetches a RemoteConfig; all callbacks tag their events with the one requestId made per call,
     * so the events of a fetch can be matched.
     */
    private fun loadAd(context: Context, placement: String, format: AdFormat, isNew: Boolean, callback: AdRequestListener, resultListener: AdResultListener) {
        AdLog.info("" + placement + StringFog.decrypt(""))
        val request = ConfigRequest(logger.requestTag, placement, format.value)
        request.setExtras(logger.logExtras)
        var requestId = UUID.randomUUID().toString()
        val prefs = AdPreferencesProvider.getPreferences(context, StringFog.decrypt(""))
        val endpoint = StringFog.decrypt("")
        AdLoader.load(endpoint, request, RemoteConfig::class.java, object : AdLoadCallback<RemoteConfig>(context) {
            override fun onAdLoaded(response: RemoteConfig, id: String) {
                logger.isLoaded = true
                val resolvedId = AdIdResolver.resolveId(prefs, placement)
                // 1 only when the returned id is non-empty and equals the id resolved from
                // preferences; "a" against "a" gives 1, while an empty id or "a" against "b" gives
                // 0.
                val sameId = if (TextUtils.isEmpty(id) || id != resolvedId) 0 else 1
                val bundle = AdEventReporter.newRequestEvent(placement, format, response.key, response.version)
                    .putString(StringFog.decrypt(""), requestId)
                    .putString(StringFog.decrypt(""), resolvedId)
                    .putInt(StringFog.decrypt(""), sameId)
                    .putString(StringFog.decrypt(""), getTrackingId() ?: "")
                    .putInt(StringFog.decrypt(""), counters()[StringFog.decrypt("")] ?: 0)
                    .putLong(StringFog.decrypt(""), AdEventReporter.getDuration(placement, StringFog.decrypt("")))
                    .bundle
                AdEventReporter.trackEvent(StringFog.decrypt(""), bundle)
                // A matching id keeps the stored config and only refreshes its load time;
                // otherwise the response replaces the cache entry.
                if (sameId == 1) {
                    AdCacheManager.recordLoadTime(placement)
                } else {
                    AdCacheManager.cacheResponse(placement, format, response)
                }
                // Background fetches (isNew false) stop after caching, since requestAd already
                // delivered the cached copy.
                if (isNew) {
                    resultListener.onAdResult(response)
                }
            }

            override fun onRequestStarted(context: Context, event: String) {
                val resolvedId = AdIdResolver.resolveId(prefs, placement)
                val bundle = AdEventReporter.createBasicEvent(placement, format)
                    .putString(StringFog.decrypt(""), requestId)
                    .putString(StringFog.decrypt(""), getTrackingId() ?: "")
                    .putInt(StringFog.decrypt(""), counters()[StringFog.decrypt("")] ?: 0)
                    .putString(StringFog.decrypt(""), resolvedId)
                    .bundle
                AdEventReporter.trackEvent(event, bundle)
            }

            // Only this failure reaches the caller's callback; the two hooks below just report
            // events.
            override fun onAdError(error: Described) {
                callback.onError("", requestState, error)
            }

            override fun onRequestFailed(url: String, error: Described) {
                val eventName = StringFog.decrypt("")
                val bundle = AdEventReporter.createBasicEvent(placement, format)
                    .putString(StringFog.decrypt(""), requestId)
                    .putString(StringFog.decrypt(""), getTrackingId() ?: "")
                    .putInt(StringFog.decrypt(""), counters()[StringFog.decrypt("")] ?: 0)
                    .putLong(StringFog.decrypt(""), AdEventReporter.getDuration(placement, StringFog.decrypt("")))
                    .putInt(StringFog.decrypt(""), error.code)
                    .putString(StringFog.decrypt(""), error.label)
                    .bundle
                AdEventReporter.trackEvent(eventName, bundle)
            }

            override fun onAdLoadFailed(error: Described) {
                // Base handling runs before the failure event is reported.
                super.onAdLoadFailed(error)
                val eventName = StringFog.decrypt("")
                val bundle = AdEventReporter.createBasicEvent(placement, format)
                    .putString(StringFog.decrypt(""), requestId)
                    .putString(StringFog.decrypt(""), getTrackingId() ?: "")
                    .putInt(StringFog.decrypt(""), counters()[StringFog.decrypt("")] ?: 0)
                    .putLong(StringFog.decrypt(""), AdEventReporter.getDuration(placement, StringFog.decrypt("")))
                    .putInt(StringFog.decrypt(""), error.code)
                    .putString(StringFog.decrypt(""), error.label)
                    .bundle
                AdEventReporter.trackEvent(eventName, bundle)
            }
        })
    }
}
