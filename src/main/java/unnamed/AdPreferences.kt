/*
 * Wraps a named preferences store with getters that take no default value. It also keeps one
 * shared default instance, which is created lazily under a lock.
 */
package unnamed

import android.content.Context

/** The ad layer's SharedPreferences files; missing numbers read as 0 and missing strings as null. */
class AdPreferences(context: Context, name: String) : PrefStore(context, name) {

    fun getString(key: String): String? = getString(key, null)

    fun getInt(key: String): Int = getInt(key, 0)

    fun getLong(key: String): Long = getLong(key, 0L)

    companion object {
        private const val DEFAULT_NAME = "ad_preferences"

        @Volatile
        private var default: AdPreferences? = null

        /** The default ad preferences file (one per process, like the caches that keep it). */
        @JvmStatic
        fun getInstance(context: Context): AdPreferences =
            default ?: synchronized(this) {
                default ?: AdPreferences(context, DEFAULT_NAME).also { default = it }
            }
    }
}
