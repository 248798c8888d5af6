/*
 * Hashes config text into a 40-character hex id and finds the id of the text cached for a
 * placement.
 */
package unnamed

import java.security.MessageDigest

/**
 * The response id of a config: the SHA-1 (hex) of its JSON text, as the config loader computes it. [resolve] gives the id of the
 * response cached for a placement, so a loader can tell an unchanged response ([idOf] of the new body)
 * from a changed one.
 */
object AdIdResolver {

    /** The id of config text [body]. */
    fun idOf(body: String): String {
        val hash = MessageDigest.getInstance("SHA-1").digest(body.toByteArray(Charsets.UTF_8))
        // SHA-1 gives 20 bytes and each becomes two hex digits, a negative byte as its unsigned
        // value: byte 10 becomes "0a" and byte -1 becomes "ff".
        return hash.joinToString("") { "%02x".format(it) }
    }

    /** The id of the response cached for [placement], or null when none is cached. */
    fun resolve(prefs: AdPreferences, placement: String): String? {
        // No cached entry and text that Base64Util cannot decode both give null, which resolveId
        // turns into an empty string.
        val cached = prefs.getString(placement) ?: return null
        val text = Base64Util.decode(cached) ?: return null
        // Equals the id AdLoader reports only when the cached text is the same Gson serialisation
        // that AdLoader hashes.
        return idOf(text)
    }

    /** The same as [resolve], empty when nothing is cached. */
    fun resolveId(prefs: AdPreferences, placement: String): String = resolve(prefs, placement) ?: ""
}
