/*
 * Logs the message first, so it is kept even when sending fails. A RuntimeException from
 * EventLogger is caught and logged, so a failed send does not reach the caller. The event goes out
 * under the "error" category with value 1.
 */
package unnamed;

/*** Reports an error of the prefetch module: logged, and sent as an analytics event. */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final String CATEGORY = "error";

    public static void report(String message) {
        Logger.error(TAG, message);
        try {
            EventLogger.logEvent(CATEGORY, message, 1);
        } catch (RuntimeException e) {
            Logger.error(TAG, "error event not sent: " + e);
        }
    }
}
