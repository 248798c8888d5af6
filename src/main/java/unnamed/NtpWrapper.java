/*
 * Turns engine NtpListener objects into time-sync listeners, keeping one wrapper per listener in a
 * static map. wrap returns the same wrapper each time for a given listener, so the listener can be
 * registered and later unregistered with that same object. lookup takes the entry out of the map.
 * onTimeSynced forwards the time and only logs failures, so a listener that throws never breaks
 * the sync code.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Adapts the engine's NtpListener to the time sync; keeps one wrapper per listener so it can be removed again. */
public class NtpWrapper implements AbTestManager.TimeSync.Listener {

    /**
     * Lookups use the listener's equals/hashCode. Entries stay, and keep their listeners
     * reachable, until lookup removes them; both static accessors lock on the class.
     */
    private static final Map<NtpListener, NtpWrapper> registry = new HashMap<>();

    private final NtpListener listener;

    private NtpWrapper(NtpListener listener) {
        this.listener = listener;
    }

    /** The wrapper for this listener, made on first use. */
    public static synchronized NtpWrapper wrap(NtpListener listener) {
        NtpWrapper wrapper = registry.get(listener);
        if (wrapper == null) {
            wrapper = new NtpWrapper(listener);
            registry.put(listener, wrapper);
        }
        return wrapper;
    }

    /** The wrapper made for this listener (null if none), which is forgotten here. */
    public static synchronized NtpWrapper lookup(NtpListener listener) {
        return registry.remove(listener);
    }

    @Override
    public void onTimeSynced(long serverTimeMillis) {
        try {
            // Catches Throwable, which includes Errors, so even those are logged and not passed on
            // to the caller.
            listener.onTimeSynced(serverTimeMillis);
        } catch (Throwable t) {
            Logger.error("NtpWrapper", "listener failed: " + t);
        }
    }
}
