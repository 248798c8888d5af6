/*
 * Returns the full display height in pixels, including the system bars. Android 11 and later read
 * the window manager's maximum metrics; older versions fill a DisplayMetrics from the real display
 * size.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class ScreenInfo {

    /** The full height of the activity's display in pixels (0 without an activity). */
    public static int getHeight(Activity activity) {
        if (activity == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Maximum window metrics span the whole display, not just the app's current window.
            return activity.getWindowManager().getMaximumWindowMetrics().getBounds().height();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the size without subtracting decorations, which matches the API 30
        // branch.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
