/*
 * Static check of whether this app holds a given permission.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/*** Permission checks. */
public class PermissionUtils {

    /*** True when this app holds the permission; an unknown or empty permission name is not held. */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null || permission == null || permission.isEmpty()) {
            return false;
        }
        try {
            // Checks against the pid and uid of the current process, meaning this app itself.
            return context.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
