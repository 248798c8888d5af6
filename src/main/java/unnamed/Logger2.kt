package unnamed

import android.util.Log

/** One-argument log used by the notification code. */
object Logger2 {
    private const val TAG = "Notification"

    @JvmStatic
    fun log(message: String) = AdLog.write(Log.DEBUG, TAG, message)
}
