/*
 * Typed wrapper over one private SharedPreferences file, with getters that take defaults and
 * putters that each apply their own edit. Subclasses can reach the prefs field to do more than
 * these methods offer.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** A SharedPreferences file behind typed getters and putters (writes are applied asynchronously). */
open class PrefStore(context: Context, name: String) : KeyValueStore {

    /**
     * Falling back to the given context handles a null application context; using the application
     * context otherwise avoids holding on to an activity.
     */
    protected val prefs: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(name, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = prefs.contains(key)

    override fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    /**
     * apply writes to memory at once and to disk later, so a value put here can be read back right
     * away even if the process dies before it is saved.
     */
    override fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * All keys are removed in one editor and one apply, so they disappear together.
     */
    fun remove(vararg keys: String) {
        val editor = prefs.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }
}
