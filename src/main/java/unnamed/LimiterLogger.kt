/*
 * Persists a limiter's counters in a preferences store named "limiter_" plus its name, and writes
 * its log lines prefixed with that name.
 */
package unnamed

import android.content.Context
import android.util.Log

/** A limiter's record book: its counters persist in a preferences file named after it, and it logs its decisions. */
class LimiterLogger(context: Context, private val name: String) {

    /**
     * A distinct name per limiter keeps their counter keys apart.
     */
    private val prefs = PrefStore(context, "limiter_$name")

    fun readInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun has(key: String): Boolean = prefs.contains(key)

    fun writeInt(key: String, value: Int) = prefs.putInt(key, value)

    fun remove(vararg keys: String) = prefs.remove(*keys)

    /**
     * An empty tag falls back to "Limiter".
     */
    fun log(tag: String, message: String) = AdLog.write(Log.DEBUG, tag.ifEmpty { "Limiter" }, "[$name] $message")
}
