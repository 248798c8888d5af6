/*
 * Reports clicks and impressions of mediated ads, starts an ad SDK and builds debug text about an
 * ad. reportClick and reportImpression both go through reportAdEvent. It normalizes the ad's
 * network name with normalizeNetworkName and compares it with the two networks held in
 * CipherUtil.Stats: a match goes to that object's tracker, and anything else is stored as a
 * key/value entry. getAdField pulls one field out of the ad's toString text through
 * parseKeyValuePairs, and buildDebugInfo joins that field with package, account, network-type and
 * carrier details. initSdk sets a key through KeyUtil before starting the SDK, and the init
 * callback sets one again.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.util.Locale
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

object MediationReporter {


    private fun reportAdEvent(
        ad: MaxAd,
        id: String,
        event: String
    ) {
        // Normalizing first lets names that differ in case, or carry extra text around a known
        // fragment, compare equal with the names held in the stats.
        val adNetwork = normalizeNetworkName(ad.networkName)

        val counters = CipherUtil.Stats


        when {

            // Only the two configured networks reach the tracker, and only the two event strings
            // matched below are recorded; any other event for these networks is dropped with no
            // trace.
            counters.primaryNetwork == adNetwork || counters.secondaryNetwork == adNetwork -> {
                when (event) {
                    StringFog.decrypt("") -> {
                        counters.tracker.recordClick(id, adNetwork)
                    }

                    StringFog.decrypt("") -> {
                        counters.tracker.recordImpression(id, adNetwork)
                    }
                }
            }

            else -> {
                // For every other network the event string is appended to a fixed prefix, so each
                // kind of event is stored as its own value under the same key.
                counters.store(StringFog.decrypt(""), StringFog.decrypt("") + event)
            }
        }
    }




    /**
     * Takes the text between two markers of [input] and splits it into trimmed key/value pairs.
     */
    fun parseKeyValuePairs(input: String): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            // When the start marker is missing, indexOf gives -1 and the +1 makes startIndex 0, so
            // parsing starts at the beginning of the input.
            val startIndex = input.indexOf(StringFog.decrypt("")) + 1
            val endIndex = input.indexOf(StringFog.decrypt(""))
            // A missing end marker (-1), or an end marker placed before the start, makes substring
            // throw; the outer catch then returns the empty map.
            val content = input.substring(startIndex, endIndex)
            val pairs = content.split(StringFog.decrypt(""))

            for (pair in pairs) {
                try {
                    // A pair without the separator gives a one-element list, so keyValue[1] throws
                    // and the inner catch skips only that pair. Only the first two parts are used,
                    // and a repeated key keeps its last value.
                    val keyValue = pair.split(StringFog.decrypt(""))
                    // The predicate trims spaces and also every control character, since all of
                    // them are at or below ' '.
                    val key = keyValue[0].trim { it <= ' ' }
                    val value = keyValue[1].trim { it <= ' ' }
                    map[key] = value
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }


    private fun onSdkInitialized() {
        // Runs in the SDK's init callback, so the key is set a second time once initialization has
        // finished.
        KeyUtil.setKey(StringFog.decrypt(""))
    }


    fun initSdk(context: Context, adAppId: String) {
        val config = AdConfig.Builder()
            .setAppId(adAppId)
            .setDebug(AdLog.debugLog.isEnabled)
            .build()
        // The key is set before initialize is called, so it is already in place when the callback
        // can run.
        val listener = BigoAdSdk.InitListener { onSdkInitialized() }
        val key = StringFog.decrypt("")
        KeyUtil.setKey(key)
        BigoAdSdk.initialize(context.applicationContext, config, listener)
    }


    fun normalizeNetworkName(networkName: String?): String {
        // A null name becomes a fixed fallback string before matching. Lowercasing uses the device
        // locale, so the matching can differ between locales.
        val lowercased = networkName?.lowercase(Locale.getDefault()) ?: StringFog.decrypt("")
        // Branches are tried from top to bottom and the first hit wins, so their order decides the
        // result when a name contains more than one fragment. A name that matches nothing falls to
        // else.
        return when {
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) || lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt(
                ""
            )

            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) || lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt(
                ""
            )

            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            lowercased.contains(StringFog.decrypt("")) -> StringFog.decrypt("")
            else -> StringFog.decrypt("")
        }
    }

    fun getAdField(ad: MaxAd?): String? {
        // A null ad gives an empty string, while an ad whose text lacks the field gives null, so
        // callers can see two different "missing" results.
        if (ad == null) {
            return ""
        }
        val adInfoMap = parseKeyValuePairs(ad.toString())
        return adInfoMap[StringFog.decrypt("")]
    }

    fun buildDebugInfo(ad: MaxAd?, placementId: String, activity: Activity): String {
        val adMessage = getAdField(ad)
        val packageInfo = getPackageDetail(activity, activity.packageName)
        val appId = EventRegistry.sdk.settings.account.id
        val networkType = ConnectionInfo.getNetworkType(activity.applicationContext)
        val carrier = ConnectionInfo.getCarrierName(activity.applicationContext)
        // Parts are joined in a fixed order with a label in front of each. A null adMessage is
        // written as the text "null" by string concatenation.
        return StringFog.decrypt("") + adMessage + StringFog.decrypt("") + placementId +
                StringFog.decrypt("") + packageInfo + StringFog.decrypt("") +
                appId + StringFog.decrypt("") + networkType + StringFog.decrypt("") + carrier
    }

    fun reportClick(ad: MaxAd, placementId: String) {
        // The click and impression entry points differ only in the event string they pass to
        // reportAdEvent.
        reportAdEvent(ad, placementId, StringFog.decrypt(""))
    }

    fun reportImpression(ad: MaxAd, placementId: String) {
        reportAdEvent(ad, placementId, StringFog.decrypt(""))
    }
}
