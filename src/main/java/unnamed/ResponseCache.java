/*
 * Process-wide holder for the last prefetch response string.
 */
package unnamed;

/*** The last prefetch response that carried data, used when a later request fails. */
public class ResponseCache {
    private static final ResponseCache instance = new ResponseCache();

    /**
     * volatile makes a save on one thread visible to a load on another without locking.
     */
    private volatile String response = "";

    public static ResponseCache getInstance() {
        return instance;
    }

    public void save(String response) {
        // null is stored as "", so load never returns null.
        this.response = response == null ? "" : response;
    }

    public String load() {
        return response;
    }
}
