/*
 * A process-wide ConcurrentHashMap from ad unit id to controller, shared across threads. validate
 * stores an entry, clearRequest removes it, and every lookup reads the same map.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The loaded ads: the controller holding a loaded ad, by the ad unit (placement) it was requested for. */
object AdConfigChecker {
    private val loaded = ConcurrentHashMap<String, AdController>()

    val instance: AdConfigChecker get() = this

    /** Keeps [controller] as the loaded ad of the request's ad unit. */
    fun validate(placementId: String, config: AdRequest, controller: AdController) {
        AdLog.log("[" + config.adUnitId + "] loaded ad kept: " + placementId)
        // Keyed by the request's ad unit id; placementId is only logged. A second ad for the same
        // unit replaces the first, and isPreOpen and isBlocked both answer from this same key set.
        loaded[config.adUnitId] = controller
    }

    /** True when an ad is loaded for [placement], so a load can show it at once. */
    fun isPreOpen(placement: String): Boolean = loaded.containsKey(placement)

    /** True when an ad is already loaded for [adUnitId], so no new load is needed. */
    fun isBlocked(adUnitId: String): Boolean = loaded.containsKey(adUnitId)

    fun getCachedController(adUnitId: String): AdController? = loaded[adUnitId]

    fun findController(adUnitId: String): AdController? = getCachedController(adUnitId)

    /** Forgets the loaded ad of the request's ad unit (after it was shown, or failed). */
    fun clearRequest(config: AdRequest) {
        loaded.remove(config.adUnitId)
    }
}
