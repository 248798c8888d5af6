package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/** A limiter's record book: its counters persist in a preferences file named after it, and it logs its decisions. */
class LimiterLogger(context: Context, private val name: String) {

    private val prefs: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences("limiter_$name", Context.MODE_PRIVATE)

    fun readInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun has(key: String): Boolean = prefs.contains(key)

    fun writeInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun remove(vararg keys: String) {
        val editor = prefs.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    fun log(tag: String, message: String) {
        if (AdLog.debugLog.isEnabled) Log.d(tag.ifEmpty { "Limiter" }, "[$name] $message")
    }
}
