/*
 * Sends one-argument notification messages to AdLog at debug level under a single tag.
 */
package unnamed

import android.util.Log

/** One-argument log used by the notification code. */
object NotificationLog {
    private const val TAG = "Notification"

    @JvmStatic
    fun log(message: String) = AdLog.write(Log.DEBUG, TAG, message)
}
