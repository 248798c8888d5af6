/*
 * Formats a package's name and version for the debug text built by MediationReporter.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager

/** "package versionName (versionCode)" of an installed package, or the bare name when it is not installed. */
fun getPackageDetail(activity: Activity, packageName: String): String = try {
    // Flags 0 ask only for the basic package info, which includes the version fields used below.
    val info = activity.packageManager.getPackageInfo(packageName, 0)
    "$packageName ${info.versionName} (${info.longVersionCode})"
} catch (e: PackageManager.NameNotFoundException) {
    packageName
}
