/*
 * Holds a tag, placement and format fixed at construction, plus a session id and extras that start
 * empty until their setters run.
 */
package unnamed

/** The body of a config request to the ad-config back end (sent as JSON). */
class ConfigRequest(private val tag: String, private val placement: String, private val format: String) {
    private var sessionId: String = ""
    private var extras: Map<String, String> = emptyMap()

    /**
     * Keeps a reference to the given map itself, not a copy of it.
     */
    fun setExtras(extras: Map<String, String>) {
        this.extras = extras
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }
}
