/*
 * Static helpers that read version data of an installed package and this app's debuggable flag.
 * Both version getters go through getPackageInfo, which returns null when the lookup fails, and
 * then fall back to 0 or "".
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

public class PackageInfoHelper {

    private static final String TAG = "PackageInfoHelper";

    /** The version code of packageName (0 when it is not installed). */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cast keeps only the low 32 bits, so the upper part of a long version code is
            // lost; for example 0x100000005 becomes 5.
            return (int) info.getLongVersionCode();
        }
        // Before API 28 only the int field exists.
        return info.versionCode;
    }

    /** The version name of packageName ("" when it is not installed or has none). */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Whether this app is a debuggable build. */
    public static boolean isDebuggable(Context context) {
        // Tests a single bit in the flags, so other flags set on the app have no effect on the
        // result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Logger.error(TAG, "no package " + packageName);
            return null;
        }
    }
}
