/*
 * Unwraps context wrappers until an Activity or a plain context is found. It then judges the
 * Activity's state or, for any other context, asks AdLog for a current Activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** Whether an Activity is there to load and show ads in. */
object ActivityValidator {

    /**
     * An Activity (or a context wrapping one) is valid while it is neither finishing nor destroyed.
     * Any other context (the application) is valid while the SDK follows a live Activity.
     */
    fun isValid(context: Context?): Boolean {
        var c: Context? = context ?: return false
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        if (c is Activity) return !c.isFinishing && !c.isDestroyed
        return AdLog.hasContext() && AdLog.instance.currentActivity() != null
    }
}
