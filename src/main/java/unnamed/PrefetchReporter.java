/*
 * Sends prefetch analytics events under one category; failures are also logged.
 */
package unnamed;

/*** Analytics of the prefetch requests: the server's return code and failures. */
public class PrefetchReporter {
    private static final String TAG = "PrefetchReporter";
    private static final String CATEGORY = "prefetch";

    public static void reportRetCode(int retCode) {
        send("ret_code", retCode);
    }

    public static void reportFailure(String msg, String slotIds, String errorMsg) {
        Logger.error(TAG, "prefetch failed for " + slotIds + ": " + msg + " (" + errorMsg + ")");
        send("failure", 1);
    }

    /**
     * An exception from the event logger is logged and swallowed, so reporting never breaks the
     * prefetch flow.
     */
    private static void send(String action, int value) {
        try {
            EventLogger.logEvent(CATEGORY, action, value);
        } catch (RuntimeException e) {
            Logger.error(TAG, "prefetch event not sent: " + e);
        }
    }
}
