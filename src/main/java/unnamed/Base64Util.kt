/*
 * Base64 helpers using Android's codec, with no line breaks in either direction.
 */
package unnamed

import android.util.Base64

/** Base64 (no line breaks) of bytes, and back to UTF-8 text. */
object Base64Util {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** The UTF-8 text encoded in [text], or null when it is not Base64. */
    fun decode(text: String): String? {
        return try {
            // Invalid Base64 throws IllegalArgumentException, and the method returns null. Decoded
            // bytes that are not valid UTF-8 still produce text, with replacement characters.
            String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
