/*
 * Caches one AdPreferences per name and adds the ad_ prefix to each name to get its file name. The
 * default file is handed out separately.
 */
package unnamed

import android.content.Context

/** Named ad preferences files, one instance per name (per process, like the caches that keep them). */
object AdPreferencesProvider {
    private const val PREFIX = "ad_"

    private val named = HashMap<String, AdPreferences>()

    @Synchronized
    fun getNamed(context: Context, name: String): AdPreferences =
        named.getOrPut(name) { AdPreferences(context, PREFIX + name) }

    fun getPreferences(context: Context, name: String): AdPreferences = getNamed(context, name)

    fun getDefault(context: Context): AdPreferences = AdPreferences.getInstance(context)
}
