/*
 * Routes tagged log lines to AdLog at a fixed priority. Also keeps string values in a
 * ConcurrentHashMap for this run, optionally persisted to SharedPreferences once AdLog has a
 * Context.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Tag + message log facade for the Java side (bridge, prefetcher, version checker), and the small
 * key-value store the key helpers use: [put] keeps a value for this run, [set] also persists it,
 * [get] reads it back.
 */
object Logger {
    private const val STORE_NAME = "logger_values"

    private val values = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun isDebugEnabled(): Boolean = AdLog.debugLog.isEnabled

    @JvmStatic
    fun log(tag: String, message: String) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun verbose(tag: String, message: String) = write(Log.VERBOSE, tag, message)

    @JvmStatic
    fun info(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    @JvmStatic
    fun error(tag: String, message: String) = write(Log.ERROR, tag, message)

    @JvmStatic
    fun infoWithData(tag: String, message: String, data: String?) = write(Log.INFO, tag, "$message $data")

    @JvmStatic
    fun errorWithData(tag: String, message: String, data: String?) = write(Log.ERROR, tag, "$message $data")

    /** Keeps [value] under [key] for this run. */
    @JvmStatic
    fun put(key: String, value: String) {
        values[key] = value
    }

    /** Keeps [value] under [key] and persists it for later runs. */
    @JvmStatic
    fun set(key: String, value: String) {
        values[key] = value
        // When AdLog has no Context, the value is kept only in memory. apply writes to disk in the
        // background.
        prefs()?.edit()?.putString(key, value)?.apply()
    }

    /** The value under [key] (this run's, else the persisted one), or [defaultValue]. */
    @JvmStatic
    fun get(key: String, defaultValue: String): String {
        // This run's value wins over the persisted one. A value only persisted is found after a
        // restart if AdLog has a Context by then.
        values[key]?.let { return it }
        return prefs()?.getString(key, null) ?: defaultValue
    }

    private fun prefs() =
        if (AdLog.hasContext()) AdLog.getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE) else null

    /**
     * An empty tag falls back to "Logger".
     */
    private fun write(priority: Int, tag: String, message: String) = AdLog.write(priority, tag.ifEmpty { "Logger" }, message)
}
