/*
 * One callback per delivered config; AbListenerWrapper calls it only for the key it was wrapped
 * with.
 */
package unnamed;

/** The engine's listener for an A/B-test value (implemented on the Unity side); value is the key's config as JSON. */
public interface AbListener {
    void onAbValue(String key, String value);
}
