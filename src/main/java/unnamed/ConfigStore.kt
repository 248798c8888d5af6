/*
 * Reads and writes named JSON configs in one private preferences file. The private load tries the
 * saved text first, then an asset named after the key, and turns text that does not parse into
 * null with a warning. getConfig and the context-free load(key) replace null with an empty
 * JSONObject. getAdConfig passes null through, so callers can tell an absent ad config from an
 * empty one. save overwrites the key, so from then on a saved config hides the asset.
 */
package unnamed

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * Stored JSON configs by name: the last one saved (in a preferences file), else the one the app
 * ships as `assets/<name>.json`, else an empty object.
 */
object ConfigStore {
    private const val FILE_NAME = "config_store"
    private const val APP_CONFIG = "app_config"
    private const val AD_CONFIG = "ad_config"

    /** The app config (ids, keys and its sections). */
    @JvmStatic
    fun getConfig(context: Context): JSONObject = load(context, APP_CONFIG) ?: JSONObject()

    /** The per-ad settings, or null when the app has none. */
    @JvmStatic
    fun getAdConfig(context: Context): JSONObject? = load(context, AD_CONFIG)

    /** The config stored under [key] (an empty object when there is none). */
    @JvmStatic
    fun load(key: String): JSONObject =
        if (AdLog.hasContext()) load(AdLog.getContext(), key) ?: JSONObject() else JSONObject()

    /** Stores [json] as the config under [key]. */
    @JvmStatic
    fun save(context: Context, key: String, json: JSONObject) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a load right after save sees the new text.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, json.toString()).apply()
    }

    private fun load(context: Context, key: String): JSONObject? {
        val text = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null)
            ?: readAsset(context, "$key.json")
            ?: return null
        return try {
            JSONObject(text)
        } catch (e: JSONException) {
            AdLog.warning("config $key is not JSON: ${e.message}")
            null
        }
    }

    private fun readAsset(context: Context, name: String): String? =
        try {
            // Any failure, including a missing asset, gives null, and load then falls through to
            // its null case.
            context.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
}
