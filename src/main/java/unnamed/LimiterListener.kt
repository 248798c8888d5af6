/*
 * The callbacks a limiter subclass implements to hear about closed windows and counted clicks.
 */
package unnamed

/** Told by a limiter when a counting window is closed and when a click is counted. */
interface LimiterListener {
    fun logEvent(format: String, showTotal: Int, clickTotal: Int, showTimes: Int, clickTimes: Int)

    fun logClick(format: String)
}
