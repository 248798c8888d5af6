/*
 * Holds one ad's bid details and keeps an AdUnitConfig tracker built from that ad's JSON. The
 * tracker starts from the first entry of ads, and prepareTracker can switch it to adData. track
 * sends extra info to whichever tracker is current at that moment.
 */
package unnamed

import org.json.JSONObject

class AdSession(
    val adUnitId: String,
    val placement: String,
    val adFormat: AdFormat,
    val adSource: String,
    val bidId: String,
    val requestId: String,
    val adTag: String,
    val price: Double,
    private val adData: JSONObject,
    private var ads: List<JSONObject>
) : Cloneable {

    private var trackerField: AdUnitConfig? = null

    init {
        // An empty ads list gives an empty JSONObject, so the tracker is built even when there are
        // no ads.
        val adJson = if (ads.isNotEmpty()) ads[0] else JSONObject()
        trackerField = AdUnitConfig(adUnitId, placement, adSource, adJson)
    }

    fun getTracker(): AdUnitConfig {
        return trackerField ?: AdUnitConfig(adUnitId, placement, adSource, JSONObject())
    }

    fun track(map: Map<String, Any?>?) {
        // Null values are dropped, so {a=1, b=null} becomes {a=1}, and a null map is passed on as
        // null.
        getTracker().setInfoMap(map?.entries?.mapNotNull { (k, v) -> v?.let { k to it } }?.toMap())
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, so the clone shares adData, ads and the current
        // tracker object.
        return super.clone()
    }

    // Rebuilds the tracker from adData, but only when ads were supplied
    fun prepareTracker(): Boolean {
        if (ads.isEmpty()) return false
        trackerField = AdUnitConfig(adUnitId, placement, adSource, adData)
        return true
    }
}

/** The session's ad unit config, read as a property. */
val AdSession.tracker: AdUnitConfig get() = getTracker()
