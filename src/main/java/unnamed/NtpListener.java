/*
 * Callback that receives the synced server time in milliseconds.
 */
package unnamed;

/** The engine's listener for the synced time (implemented on the Unity side). */
public interface NtpListener {
    void onTimeSynced(long serverTimeMillis);
}
