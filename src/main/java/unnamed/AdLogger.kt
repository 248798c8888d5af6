/*
 * Forwards error messages and plain messages unchanged to AdLog's static logging calls.
 */
package unnamed

/** Short log entry points used by the native and Bigo code; they write through [AdLog]. */
object AdLogger {
    fun error(message: String) = AdLog.error(message)

    object AdLogHelper {
        fun log(message: String) = AdLog.log(message)
    }
}
