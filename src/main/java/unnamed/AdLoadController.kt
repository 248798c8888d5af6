/*
 * Loads and shows ads for one ad request by working through the sessions supplied by the base
 * loader, moving on to the next session when one cannot be used. load or loadIntoContainer sets
 * the display mode and calls startLoad, which calls requestAd. requestAd builds or reuses an
 * AdController for the session, then either shows it at once or queues it until its ad source
 * reports that it has loaded. Queued controllers and the per-source ready and loading flags live
 * in maps reached through BaseAdLoader and keyed by ad source, so other loaders see them too.
 * AdCallbackProxy sits between the controllers and the caller's listener, adding counting,
 * reporting and a fall-through to the next session on failure, and showAd later picks a cached
 * controller to display.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.util.UUID

class AdLoadController(
    private val adRequest: AdRequest,
    private val tracker: AdLog,
    private val adManager: AdManager
) : BaseAdLoader(tracker, adManager) {

    /**
     * Set while a source load started here has not yet reported back, so startLoad returns early
     * instead of starting a second load; it is cleared when sessions run out, when the load
     * succeeds, or when a failure is reported.
     */
    private var isPending = false
    private var container: ViewGroup? = null
    /**
     * A value of -1 means no container was given, and requestAd then passes no container to the
     * controller.
     */
    private var containerIndex: Int = -1
    /**
     * Decides in showCachedAd whether the controller gets prepare, with its container, or plain
     * fetchAd.
     */
    private var containerMode: Boolean = false
    /**
     * Holds the adTag of the latest session and is empty until one is found, so an early failure
     * reports an empty id.
     */
    private var requestId: String = ""

    /**
     * One proxy serves every request, and each request rebinds its delegate through setCallback.
     */
    private val listener = AdCallbackProxy()
    /**
     * Controllers are keyed by ad source followed directly by the request id, so source s1 with
     * tag t7 gives key s1t7, and a repeat request for that pair reuses the same controller.
     */
    private var adCache: LinkedHashMap<String, AdController> =
        LinkedHashMap()

    private fun startLoad(activity: Activity, callback: AdRequestListener) {
        if (isPending) {
            AdLog.logDebug(
                StringFog.decrypt("") + adRequest.adUnitId + StringFog.decrypt("")
            )
            return
        }
        // Allows this new load to report one failure again.
        listener.reported = false
        if (!isReady()) {
            logRequest(adRequest)
        }
        requestAd(activity, callback)
    }

    fun load(activity: Activity, callback: AdRequestListener) {
        // Container fields from an earlier loadIntoContainer stay set, so requestAd still hands
        // them to the controller, and only the show path differs.
        containerMode = false
        startLoad(activity, callback)
    }

    fun loadIntoContainer(activity: Activity, container: ViewGroup?, containerId: Int, callback: AdRequestListener) {
        containerMode = true
        this.container = container
        this.containerIndex = containerId
        startLoad(activity, callback)
    }

    /**
     * Each call takes the next session from currentSession(), and when no adapter can be made it
     * calls itself again, walking the sessions until one works or none are left.
     */
    override fun requestAd(activity: Activity, callback: AdRequestListener) {
        val session = currentSession()
        // No session left: clear the pending flag and fail with 11003.
        if (session == null) {
            isPending = false
            logError(adRequest, StringFog.decrypt(""))
            callback.onAdFailed(requestId, adRequest, ErrorCode.error11003)
            return
        }

        // Rebinding comes first so that every proxy event from this request reaches this callback.
        listener.setCallback(activity, callback)
        requestId = session.adTag
        // A blocked unit is reported as cached at once, with no controller or load.
        if (AdConfigChecker.isBlocked(adRequest.adUnitId)) {
            logMessage(adRequest, "" + session.bidId + StringFog.decrypt(""))
            callback.onAdCached(requestId,adRequest)
            return
        }

        adCache.let {
            val sessionKey = session.adSource + requestId

            var adHelper = it[sessionKey]
            val extra = AdRequest.Extra(requestId, session.adSource, session.bidId, session.price, Bundle())

            // The extra is stored under adTag, the same value as requestId, so the onResult
            // callback and showCachedAd can look up its category and payload later.
            adRequest.putBundle(session.adTag, extra)

            if (adHelper == null) {
                val adapter = createAdapter(tracker, session)
                if (adapter == null) {
                    logMessage(adRequest, "" + session.bidId + StringFog.decrypt(""))
                    // If more sessions remain, the next one is tried, and otherwise the request
                    // fails with 11005.
                    if (pendingSessions().isNotEmpty()) {
                        requestAd(activity, callback)
                    } else {
                        callback.onAdFailed(requestId, adRequest, ErrorCode.error11005)
                    }
                    return
                }
                adHelper = AdController(adRequest, session, adapter)
                it[sessionKey] = adHelper
            }

            container?.takeIf { containerIndex != -1 }
                ?.let { adHelper.setContainer(it, containerIndex) }

            // The request is announced to the proxy before any load begins.
            notifyRequest(requestId, adRequest, listener)

            // A controller in state 1, or a source already flagged ready, skips the queue and goes
            // straight to showCachedAd at the end of this block.
            if (adHelper.getState() != 1 && BaseAdLoader.readyFlags()[session.adSource] != true) {
                logMessage(
                    adRequest,
                    StringFog.decrypt("")
                )

                // Queue this controller until the ad source has finished loading
                val pendingMap = BaseAdLoader.pendingControllers()[session.adSource] ?: HashMap()
                // Every request that waits on the same source joins one map keyed by request id,
                // and a later request with the same id replaces the earlier entry.
                pendingMap[requestId] = adHelper
                BaseAdLoader.pendingControllers()[session.adSource] = pendingMap

                // Another load for this source is already running, and its onResult will serve the
                // entry just queued, so no second load starts.
                if (BaseAdLoader.loadingFlags()[session.adSource] == true) {
                    return
                }
                BaseAdLoader.loadingFlags()[session.adSource] = true
                isPending = true

                adHelper.requestAd(requestId, activity, object : ShowCallback {
                    // The id is copied now because the requestId field may be overwritten by later
                    // requests before this callback runs.
                    private val outerRequestId = requestId

                    // 1: the ad source is loaded, 0: loading failed
                    override fun onResult(state: Int) {
                        // Only states 1 and 0 are handled, and any other value does nothing.
                        when (state) {
                            1 -> {
                                val additionalAdInfo = adRequest.getBundle(outerRequestId)
                                val source = additionalAdInfo?.category
                                logMessage(
                                    adRequest,
                                    "[" + source + StringFog.decrypt("")
                                )
                                // The source is flagged ready before the queue is drained, so
                                // later requests go straight to showing; loadingFlags stays set
                                // after success and is removed only on failure.
                                BaseAdLoader.readyFlags()[session.adSource] = true
                                isPending = false
                                val pending = BaseAdLoader.pendingControllers()[session.adSource]
                                pending?.let { items ->
                                    items.forEach { (key, adController) ->
                                        logMessage(adRequest, StringFog.decrypt("") + key + StringFog.decrypt(""))
                                        // Each queued controller is shown with this loader's
                                        // activity and callback, including entries queued by other
                                        // loaders for the same source.
                                        showCachedAd(key, adController, activity, callback)
                                    }
                                    BaseAdLoader.pendingControllers().remove(session.adSource)
                                }
                            }

                            0 -> {
                                val source = adRequest.getBundle(outerRequestId)?.category
                                logMessage(adRequest, "[" + source + StringFog.decrypt(""))
                                // Both maps are cleared so the next request starts a fresh load;
                                // the proxy's onAdFailed may then move on to the next session.
                                BaseAdLoader.loadingFlags().remove(session.adSource)
                                BaseAdLoader.pendingControllers().remove(session.adSource)
                                listener.onAdFailed(outerRequestId, adRequest,
                                    ErrorReason.ReasonType.primary())
                            }
                        }
                    }
                })

                return
            }

            showCachedAd(requestId, adHelper, activity, callback)
        }
    }

    /**
     * Each show gets a fresh random id written into the request's payload, then the controller
     * either prepares into its container or fetches, depending on containerMode.
     */
    override fun showCachedAd(requestKey: String, controller: AdController?, activity: Activity, callback: AdRequestListener) {
        logMessage(adRequest, StringFog.decrypt(""))
        val adId = UUID.randomUUID().toString()
        adRequest.getBundle(requestKey)?.apply {
            payload?.putString(StringFog.decrypt(""), adId)
        }
        if (containerMode) {
            controller?.prepare(adId, activity, controller.getContainer(), controller.getContainerId(), listener)
        } else {
            controller?.fetchAd(adId, activity, listener)
        }
    }

    override fun showAd(
        activity: Activity,
        callback: AdRequestListener,
        container: ViewGroup?
    ) {
        listener.setCallback(activity, callback)

        var controller: AdController? = null
        val adUnitId = adRequest.adUnitId
        if (sessions().isNotEmpty()) {
            val groupMax: MutableList<String> = mutableListOf()
            val groupO: MutableList<String> = mutableListOf()

            sessions().forEach {
                val adSource = it.adSource
                // Sessions are sorted by matching requestId against two tags, with a match ending
                // the search and any other tag kept as a fallback; every lookup here and below
                // passes adUnitId, so each one returns the same controller for this unit.
                when (it.requestId) {
                    StringFog.decrypt("") -> controller = AdConfigChecker.getCachedController(adUnitId)
                    StringFog.decrypt("") -> {
                        controller = AdConfigChecker.getCachedController(adUnitId)
                        groupMax.add(adSource)
                    }
                    else -> groupO.add(adSource)
                }
            }

            if (controller == null) {
                if (groupMax.isNotEmpty()) {
                    var maxPrice = 0.0
                    groupMax.forEach { service ->
                        val value = AdConfigChecker.getCachedController(adUnitId)
                            ?.getRequest()?.getTracker()?.getPrice() ?: 0.0

                        // Only a positive price counts, so if the price is 0.0 the controller
                        // stays null and the fallback group is tried.
                        if (value > 0 && value >= maxPrice) {
                            maxPrice = value
                            controller = AdConfigChecker.getCachedController(adUnitId)
                        }
                    }
                }

                if (controller == null) {
                    if (groupO.isNotEmpty()) {
                        for (service in groupO) {
                            controller = AdConfigChecker.getCachedController(adUnitId)
                            if (controller != null) break
                        }
                    }
                }
            }
        } else {
            controller = AdConfigChecker.getCachedController(adUnitId)
        }

        if (controller != null) {
            controller!!.showAd(activity, listener, container)
            // The stored request is cleared after showing unless the format is the default one.
            if (adRequest.adFormat != AdFormatType.default) {
                AdConfigChecker.clearRequest(adRequest)
            }
        } else {
            // With no cached controller the caller gets the secondary failure reason.
            callback.onAdRequestFailed(requestId, adRequest, ErrorReason.ReasonType.secondary())
        }
    }

    open inner class AdCallbackProxy : AdRequestListener {

        private var delegate: AdRequestListener? = null
        private lateinit var activity: Activity
        /**
         * Limits each load to one reported failure; startLoad clears it, and onAdFailed and
         * onAdCached set it.
         */
        internal var reported = false

        fun setCallback(activity: Activity, callback: AdRequestListener) {
            this.delegate = callback
            this.activity = activity
        }

        override fun onAdStart(requestId: String, adReq: AdRequest) {
            delegate?.onAdStart(requestId, adReq)
        }

        override fun onAdLoaded(requestId: String, adReq: AdRequest) {
            delegate?.onAdLoaded(requestId, adReq)
            AdCacheManager.incrementLoadCount(adReq.adUnitId)

            AdReporter().reportRequest(adReq.adUnitId, adReq.adFormat.name)
        }

        override fun onAdReady(adReq: AdRequest) {
            delegate?.onAdReady(adReq)
        }

        override fun onAdFailed(requestId: String, adReq: AdRequest, errorReason: Described) {
            recordLoad(adReq)

            val adUnit = adReq.adUnitId
            // Moving on is allowed only while no cached controller exists for the unit.
            val transferEnabled = AdConfigChecker.getCachedController(adUnit) == null

            if (isReady() && transferEnabled) {
                logMessage(adRequest, StringFog.decrypt(""))
                // Tries the next session; delegate is never null here because requestAd calls
                // setCallback before any controller can report.
                requestAd(activity, delegate!!)
            } else {
                isPending = false
                // Later failures for the same load are dropped after the first report.
                if (reported) return
                reported = true
                delegate?.onAdFailed(requestId, adReq, ErrorCode.error11003)
            }
        }

        override fun onAdClicked(requestId: String, adReq: AdRequest) {
            delegate?.onAdClicked(requestId, adReq)
        }

        override fun onAdShown(requestId: String, adReq: AdRequest) {
            AdCacheManager.recordRequestTime(adReq.adUnitId)
            delegate?.onAdShown(requestId, adReq)

            val cb = adRequest.callback
            val config = cb?.ruleConfig
            val retry = config?.retryCount

            // A retry count of exactly 1 on a non-default format starts a new load through
            // adManager.retryLoad with count 1, and all other cases just log the show.
            if (cb != null && config != null && retry == 1) {
                if (adReq.adFormat.name == AdFormatType.default.name) {
                    AdLog.logDebug(StringFog.decrypt(""))
                } else {
                    AdLog.logEvent(
                        StringFog.decrypt(""),
                        adReq,
                        requestId
                    )
                    adManager.retryLoad(adReq.adUnitId, adReq.adFormat, activity, delegate!!, 1)
                }
            } else {
                AdLog.logEvent(
                    StringFog.decrypt(""),
                    adReq,
                    requestId
                )
            }
        }

        override fun onAdImpression(requestId: String, adReq: AdRequest, impression: AdImpression) {
            delegate?.onAdImpression(requestId, adReq, impression)
        }

        override fun onAdRequestFailed(requestId: String, adReq: AdRequest, reason: Described) {
            // Clears the stored request before the caller hears about the failure.
            AdConfigChecker.clearRequest(adReq)
            delegate?.onAdRequestFailed(requestId, adReq, reason)
        }

        override fun onAdCached(requestId: String, adReq: AdRequest) {
            recordLoad(adReq)

            // Throws if requestAd stored no extra for this id or its source is null; otherwise it
            // marks the source ready so later requests show directly.
            BaseAdLoader.readyFlags()[adReq.getBundle(requestId)?.adSource!!] = true
            delegate?.onAdCached(requestId, adReq)
            reported = true
        }

        override fun onAdClosed(requestId: String, adReq: AdRequest) {
            delegate?.onAdClosed(requestId, adReq)

            // Each close is reported with the unit and format name.
            AdReporter().reportResult(adReq.adUnitId, adReq.adFormat.name)
        }

        // What the ad controller reports, passed on as the listener events above.

        fun notifyCreated(requestId: String, adReq: AdRequest) = onAdLoaded(requestId, adReq)

        fun notifyLoaded(adReq: AdRequest) = onAdReady(adReq)

        fun notifyShown(requestId: String, adReq: AdRequest) = onAdShown(requestId, adReq)

        fun notifyClicked(requestId: String, adReq: AdRequest) = onAdClicked(requestId, adReq)

        fun notifyDismissed(requestId: String, adReq: AdRequest) = onAdClosed(requestId, adReq)

        fun notifyImpression(requestId: String, adReq: AdRequest, impression: AdImpression) =
            onAdImpression(requestId, adReq, impression)

        /**
         * A load failure goes through onAdFailed, so it may start a fall-through to the next
         * session instead of reaching the caller.
         */
        fun notifyLoadFailed(requestId: String, adReq: AdRequest, error: ErrorReason) = onAdFailed(requestId, adReq, error)

        /**
         * A request error goes through onAdRequestFailed, which clears the stored request first.
         */
        fun notifyError(requestId: String, adReq: AdRequest, error: ErrorReason) = onAdRequestFailed(requestId, adReq, error)

        /** The ad's video started playing. */
        fun notifyVideoStarted(requestId: String, adReq: AdRequest) = AdLog.logEvent("video started", adReq, requestId)

        /** The ad's video played to its end. */
        fun notifyVideoCompleted(requestId: String, adReq: AdRequest) = AdLog.logEvent("video completed", adReq, requestId)
    }
}
