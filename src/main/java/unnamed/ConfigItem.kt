/*
 * Holds one config record (expiry, priority, app id, slot id, payload, signature) built from a
 * JSON string by fromJson. Only the payload can change after construction, and expiresAt and appId
 * have no getter. toString joins every field between fixed string pieces.
 */
package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class ConfigItem constructor(
    private val expiresAt: Long,
    private val priority: Int,
    private val appId: String,
    private val slotId: String,
    private var payload: String,
    private val signature: String
) {

    fun getSignature(): String = signature

    fun getPayload(): String = payload

    fun setPayload(value: String) {
        payload = value
    }

    fun getPriority(): Int = priority

    fun getSlotId(): String = slotId

    override fun toString(): String {
        return StringFog.decrypt("") +
            expiresAt +
            StringFog.decrypt("") +
            priority +
            StringFog.decrypt("") +
            appId +
            StringFog.decrypt("") +
            slotId +
            StringFog.decrypt("") +
            payload +
            StringFog.decrypt("") +
            signature +
            StringFog.decrypt("")
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): ConfigItem {
            // Malformed text makes JSONObject throw JSONException, so fromJson fails instead of
            // returning a partial item.
            val obj = JSONObject(json)
            // Missing keys never throw: both numbers default to -1, the last string to "" and the
            // other strings to a decoded default.
            return ConfigItem(
                obj.optLong(StringFog.decrypt(""), -1L),
                obj.optInt(StringFog.decrypt(""), -1),
                obj.optString(StringFog.decrypt(""), StringFog.decrypt("")),
                obj.optString(StringFog.decrypt(""), StringFog.decrypt("")),
                obj.optString(StringFog.decrypt(""), StringFog.decrypt("")),
                obj.optString(StringFog.decrypt(""), "")
            )
        }
    }
}
