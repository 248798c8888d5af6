/*
 * Wrapping the same listener and key twice returns the cached wrapper. AbTestManager's duplicate
 * check in addListener therefore treats the second registration as already added.
 */
package unnamed;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Adapts the engine's AbListener for one key to AbTestManager, handing it the key's config as JSON text. */
public class AbListenerWrapper implements AbTestManager.ConfigListener {

    private static final Map<String, AbListenerWrapper> registry = new HashMap<>();

    private final AbListener listener;
    private final String key;

    private AbListenerWrapper(AbListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    /** The wrapper for this listener and key (the same one again for a repeated pair). */
    public static synchronized AbListenerWrapper wrap(AbListener listener, String key) {
        // The id joins the identity hash and the key, for example '12345/coins'. Two listeners can
        // share a hash, so the stored wrapper is replaced when its listener is a different object.
        String id = System.identityHashCode(listener) + "/" + key;
        AbListenerWrapper wrapper = registry.get(id);
        if (wrapper == null || wrapper.listener != listener) {
            wrapper = new AbListenerWrapper(listener, key);
            registry.put(id, wrapper);
        }
        return wrapper;
    }

    @Override
    public void onConfig(String key, JSONObject config) {
        // A wrapper forwards only its own key. A failing engine listener is logged rather than
        // thrown back into AbTestManager's delivery loop.
        if (!this.key.equals(key)) return;
        try {
            listener.onAbValue(key, config.toString());
        } catch (Throwable t) {
            Logger.error("AbListenerWrapper", "listener failed: " + t);
        }
    }
}
