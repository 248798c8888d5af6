/*
 * Turns a JSON text into a RemoteConfig. parse reads the top-level fields with fallbacks, converts
 * one array into a list of sorted string maps through toMapList, and hands a nested object to
 * ConfigRule.parse, which fills every numeric limit with a default when its key is missing. config
 * and ruleConfig return the same rule instance as rule.
 */
package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog

import java.util.TreeMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * description is private and only surfaces in toString. When built by parse, items holds
 * TreeMap<String, String> entries, typed here as Any.
 */
class RemoteConfig(
    val name: String,
    val type: Int,
    val title: String,
    val url: String,
    private val description: String,
    val key: String,
    val version: String,
    val items: List<Any>,
    val rule: ConfigRule
) {

    // Second accessor for the same rule
    val config: ConfigRule
        get() = rule

    // Third name for the same rule, as the load and refresh paths read it
    val ruleConfig: ConfigRule
        get() = rule

    override fun toString(): String {
        return StringFog.decrypt("") +
                name +
                StringFog.decrypt("") +
                type +
                StringFog.decrypt("") +
                title +
                StringFog.decrypt("") +
                url +
                StringFog.decrypt("") +
                description +
                StringFog.decrypt("") +
                key +
                StringFog.decrypt("") +
                version +
                StringFog.decrypt("") +
                items +
                StringFog.decrypt("") +
                rule + "}"
    }

    /**
     * Every field is nullable with a null default, but ConfigRule.parse passes a number for every
     * Int field, so only a directly constructed rule has null limits. The four String fields stay
     * null when their keys are absent.
     */
    data class ConfigRule(
        val type: String? = null,

        val minCount: Int? = null,

        val maxCount: Int? = null,

        val startDelay: Int? = null,

        val retryCount: Int? = null,

        private val sampleRate: Int? = null,

        val limit: Int? = null,

        val interval: Int? = null,

        val duration: Int? = null,

        val maxSize: Int? = null,

        val batchSize: Int? = null,

        val timeout: Int? = null,

        val tag: String? = null,

        val scene: String? = null,

        val extra: String? = null,

        /** Seconds between automatic reloads of a placement; 0 turns refreshing off. */
        val refreshInterval: Int? = null
    ) {

        // Function forms of the limits the impression limiter reads.
        @JvmName("maxSizeValue")
        fun getMaxSize(): Int? = maxSize

        /**
         * The explicit function is renamed because the data class already generates getLimit for
         * the property, and two identical JVM signatures would not compile. The same holds for the
         * neighbouring accessors.
         */
        @JvmName("limitValue")
        fun getLimit(): Int? = limit

        @JvmName("intervalValue")
        fun getInterval(): Int? = interval

        @JvmName("durationValue")
        fun getDuration(): Int? = duration

        /**
         * Fields are emitted in declaration order between decoded separators; refreshInterval is
         * not part of the text.
         */
        override fun toString(): String {
            return StringFog.decrypt("") +
                    type +
                    StringFog.decrypt("") +
                    minCount +
                    StringFog.decrypt("") +
                    maxCount +
                    StringFog.decrypt("") +
                    startDelay +
                    StringFog.decrypt("") +
                    retryCount +
                    StringFog.decrypt("") +
                    sampleRate +
                    StringFog.decrypt("") +
                    limit +
                    StringFog.decrypt("") +
                    interval +
                    StringFog.decrypt("") +
                    duration +
                    StringFog.decrypt("") +
                    maxSize +
                    StringFog.decrypt("") +
                    batchSize +
                    StringFog.decrypt("") +
                    timeout +
                    StringFog.decrypt("") +
                    tag +
                    StringFog.decrypt("") +
                    scene +
                    StringFog.decrypt("") +
                    extra +
                    StringFog.decrypt("")
        }

        companion object {
            private const val REFRESH_INTERVAL_KEY = "refreshInterval"

            @JvmStatic
            fun parse(json: JSONObject): ConfigRule {
                // Arguments follow constructor order, so each key pairs with the parameter at the
                // same position. Missing or non-numeric keys take the listed fallbacks: an empty
                // object yields minCount 0, sampleRate 1, limit 80, interval 10, duration 30,
                // maxSize 300, batchSize 10, timeout 300 and refreshInterval 0.
                return ConfigRule(
                    json.optString(StringFog.decrypt(""), null),
                    json.optInt(StringFog.decrypt(""), 0),
                    json.optInt(StringFog.decrypt(""), 0),
                    json.optInt(StringFog.decrypt(""), 0),
                    json.optInt(StringFog.decrypt(""), 0),
                    json.optInt(StringFog.decrypt(""), 1),
                    json.optInt(StringFog.decrypt(""), 80),
                    json.optInt(StringFog.decrypt(""), 10),
                    json.optInt(StringFog.decrypt(""), 30),
                    json.optInt(StringFog.decrypt(""), 300),
                    json.optInt(StringFog.decrypt(""), 10),
                    json.optInt(StringFog.decrypt(""), 300),
                    json.optString(StringFog.decrypt(""), null),
                    json.optString(StringFog.decrypt(""), null),
                    json.optString(StringFog.decrypt(""), null),
                    json.optInt(REFRESH_INTERVAL_KEY, 0)
                )
            }
        }
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        private fun toMapList(jsonArray: JSONArray?): List<Any> {
            // Produces one entry per array position. A null array yields an empty list, and an
            // element that is not an object still adds an empty map, so positions stay aligned
            // with the source array.
            val list = ArrayList<Any>()
            for (i in 0 until (jsonArray?.length() ?: 0)) {
                // TreeMap keeps the keys sorted, so {"b":{},"a":{"x":1}} becomes {a={"x":1}, b={}}
                // regardless of source order.
                val map = TreeMap<String, String>()
                val obj = jsonArray?.optJSONObject(i)
                if (obj != null) {
                    val keys = obj.keys()
                    while (keys != null && keys.hasNext()) {
                        val key = keys.next()
                        // Each value must itself be a JSON object; a string or number here makes
                        // getJSONObject throw JSONException, which escapes through parse.
                        map[key] = obj.getJSONObject(key).toString()
                    }
                }
                list.add(map)
            }
            return list
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parse(jsonString: String): RemoteConfig {
            val json = JSONObject(jsonString)
            // The JSONObject constructor throws on malformed text. After that, absent string
            // fields become empty, an absent type becomes -1, and an absent rule object is parsed
            // as an empty one, so rule is never null.
            return RemoteConfig(
                json.optString(StringFog.decrypt(""), ""),
                json.optInt(StringFog.decrypt(""), -1),
                json.optString(StringFog.decrypt(""), ""),
                json.optString(StringFog.decrypt(""), ""),
                json.optString(StringFog.decrypt(""), ""),
                json.optString(StringFog.decrypt(""), ""),
                json.optString(StringFog.decrypt(""), ""),
                toMapList(json.optJSONArray(StringFog.decrypt(""))),
                ConfigRule.parse(json.optJSONObject(StringFog.decrypt("")) ?: JSONObject())
            )
        }
    }

}
