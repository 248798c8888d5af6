/*
 * Turns a server timestamp string into the offset between the server clock and the device clock.
 * sync parses and checks the text, scales seconds to milliseconds, and stores the difference from
 * System.currentTimeMillis() in one volatile static field. Text that is empty, unparsable or not
 * positive leaves the stored offset as it was.
 */
package unnamed;

import android.text.TextUtils;

/*** Keeps the offset between the server clock (from prefetch responses) and the device clock. */
public class ServerTimeSync {
    private static final String TAG = "ServerTimeSync";

    /**
     * Server time minus device time, in milliseconds; 0 until a valid sync. It is volatile, so a
     * write from one thread is seen by readers on others.
     */
    private static volatile long offsetMillis = 0;

    /*** serverTime: the server's time in milliseconds (or seconds) since the epoch; other values are ignored. */
    public static void sync(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return;
        }
        long time;
        try {
            // Surrounding whitespace is trimmed first, so " 42 " parses as 42.
            time = Long.parseLong(serverTime.trim());
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "not a server time: " + serverTime);
            return;
        }
        if (time <= 0) {
            return;
        }
        // Ten digits or fewer: seconds.
        if (time < 100_000_000_000L) {
            // For example 1_000_000_000 becomes 1_000_000_000_000; any value below 100_000_000_000
            // is taken as seconds.
            time *= 1000;
        }
        offsetMillis = time - System.currentTimeMillis();
        Logger.debug(TAG, "server clock offset " + offsetMillis + " ms");
    }
}
