/*
 * Turns a request's config into an ordered queue of ad sessions and maps each session's source
 * name to a network adapter. logRequest must run first: it rebuilds both the full session list and
 * the waiting queue. currentSession then takes sessions off the front until isReady turns false.
 * Instance methods that touch this state are synchronized on the loader. The companion's
 * concurrent maps are shared by all loaders and track each source's SDK start state and the
 * controllers waiting for it.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The waterfall of one ad request: the sessions built from the config's items (one per ad source
 * and network unit), handed out one at a time, and the adapter for each session's ad source.
 * The companion keeps, per ad source, whether its SDK is started or starting, and the controllers
 * waiting for that start.
 */
abstract class BaseAdLoader(private val log: AdLog, adManager: AdManager) {

    /**
     * Every session built by the last logRequest. Sessions stay here after they leave the queue,
     * so sessions() still lists them.
     */
    private val allSessions = ArrayList<AdSession>()
    /**
     * Sessions not yet handed out, in config order.
     */
    private val waiting = ArrayDeque<AdSession>()
    private var loadsDone = 0

    abstract fun requestAd(activity: Activity, callback: AdRequestListener)

    abstract fun showCachedAd(requestKey: String, controller: AdController?, activity: Activity, callback: AdRequestListener)

    abstract fun showAd(activity: Activity, callback: AdRequestListener, container: ViewGroup?)

    /** True while sessions of the waterfall are left to try. */
    @Synchronized
    fun isReady(): Boolean = waiting.isNotEmpty()

    /** Builds the waterfall from the request's config: each item maps ad sources to their ad's JSON. */
    @Synchronized
    fun logRequest(request: AdRequest) {
        // Both lists are cleared, so a second call replaces the waterfall instead of adding to it.
        allSessions.clear()
        waiting.clear()
        val items = request.callback?.items ?: emptyList()
        for (item in items) {
            // Skips items that are not maps, null keys, and values that toJson cannot turn into an
            // object.
            val sources = item as? Map<*, *> ?: continue
            // Each map entry becomes one session. For example, an item {bigo: {...}, pangle:
            // "{...}"} yields two sessions, in the map's iteration order.
            for ((key, value) in sources) {
                val source = key?.toString() ?: continue
                val ad = toJson(value) ?: continue
                val unit = AdUnitConfig(request.adUnitId, request.placement, source, ad).getValue()
                // A missing bid id becomes an empty string, and a missing or non-numeric price
                // becomes 0.0.
                allSessions.add(
                    AdSession(
                        request.adUnitId, request.placement, request.adFormat, source,
                        ad.optString(KEY_BID, ""), request.getRequestId(), unit,
                        ad.optDouble(KEY_PRICE, 0.0), ad, listOf(ad)
                    )
                )
            }
        }
        // The queue starts as a copy of the full list, so taking sessions from it leaves
        // allSessions intact.
        waiting.addAll(allSessions)
        logMessage(request, "waterfall of " + allSessions.size + " sessions: " + allSessions.map { it.adSource })
    }

    /** The next session of the waterfall (taken off it), or null when none is left. */
    @Synchronized
    fun currentSession(): AdSession? = waiting.removeFirstOrNull()

    /**
     * Both accessors return snapshot copies, so callers can iterate while the queue changes.
     */
    @Synchronized
    fun pendingSessions(): Collection<AdSession> = waiting.toList()

    @Synchronized
    fun sessions(): List<AdSession> = allSessions.toList()

    /** The adapter of the session's ad source, or null for a source this build has no adapter for. */
    fun createAdapter(log: AdLog, session: AdSession): AdAdapter? {
        // Returns the singleton as it already exists; the log's app context is used only if none
        // has been built yet.
        val context = AdapterContext.getInstance(log.getAppContext())
        // Lowercased first, so a source written Bigo or BIGO still matches.
        return when (session.adSource.lowercase()) {
            SOURCE_MINTEGRAL -> MintegralAdapter(context)
            SOURCE_APPLOVIN -> AppLovinMediationAdapter(context)
            SOURCE_PANGLE -> PangleAdAdapter(context)
            SOURCE_BIGO -> BigoAdAdapter(context)
            else -> null
        }
    }

    /**
     * Only reports onAdStart with the given id; nothing is loaded here.
     */
    fun notifyRequest(requestId: String, request: AdRequest, listener: AdRequestListener) {
        listener.onAdStart(requestId, request)
    }

    fun logError(request: AdRequest, message: String) {
        AdLog.error("[" + request.adUnitId + "] " + message)
    }

    fun logMessage(request: AdRequest, message: String) {
        AdLog.log("[" + request.adUnitId + "] " + message)
    }

    /** Counts a finished load attempt of the waterfall. */
    @Synchronized
    fun recordLoad(request: AdRequest) {
        // Counted under the loader's lock. The log line shows attempts done out of the waterfall
        // size, for example 2 of 3.
        loadsDone++
        logMessage(request, "load attempt " + loadsDone + " of " + allSessions.size + " done (session " + log.sessionId + ")")
    }

    /**
     * Returns an object as it is, parses a string (null if it is not valid JSON), wraps a map, and
     * returns null for any other value.
     */
    private fun toJson(value: Any?): JSONObject? = when (value) {
        is JSONObject -> value
        is String -> try { JSONObject(value) } catch (e: Exception) { null }
        is Map<*, *> -> JSONObject(value)
        else -> null
    }

    companion object {
        private const val SOURCE_MINTEGRAL = "mintegral"
        private const val SOURCE_APPLOVIN = "applovin"
        private const val SOURCE_PANGLE = "pangle"
        private const val SOURCE_BIGO = "bigo"

        /** Keys of an item's ad JSON that this loader reads (the network unit id is read by [AdUnitConfig]). */
        private const val KEY_PRICE = "price"
        private const val KEY_BID = "bid_id"

        /**
         * Live maps shared by every loader and returned directly by the accessors below, so writes
         * through them change the state for all loaders.
         */
        private val ready = ConcurrentHashMap<String, Boolean>()
        private val loading = ConcurrentHashMap<String, Boolean>()
        private val pending = ConcurrentHashMap<String, HashMap<String, AdController>>()

        /** Ad sources whose SDK has started. */
        fun readyFlags(): MutableMap<String, Boolean> = ready

        /** Ad sources whose SDK is starting. */
        fun loadingFlags(): MutableMap<String, Boolean> = loading

        /** Per ad source, the controllers waiting for its SDK start, by request id. */
        fun pendingControllers(): MutableMap<String, HashMap<String, AdController>> = pending
    }
}
