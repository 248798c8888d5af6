/*
 * Static helpers for the app's icon and label and for PendingIntent flags.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.os.Build

/** The app's icon and label, and PendingIntent flags made valid for the running Android version. */
object AppInfo {

    /** The app's icon resource (the system's default app icon when the app has none). */
    @JvmStatic
    fun getAppIcon(context: Context): Int {
        val icon = context.applicationInfo.icon
        // An icon of 0 means the manifest sets none, so the system default app icon is used
        // instead.
        return if (icon != 0) icon else android.R.drawable.sym_def_app_icon
    }

    @JvmStatic
    fun getAppName(context: Context): CharSequence =
        context.applicationInfo.loadLabel(context.packageManager)

    /** flags plus FLAG_IMMUTABLE, which Android 12 and later require a PendingIntent to state. */
    @JvmStatic
    fun getPendingIntentFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /**
     * Same result as getPendingIntentFlags, under a second name.
     */
    @JvmStatic
    fun getPendingFlags(flags: Int): Int = getPendingIntentFlags(flags)
}
