/*
 * Reads one Bundle value as text via toString, so an Int 5 becomes "5". A null Bundle or a missing
 * key gives null.
 */
package unnamed

import android.os.Bundle

/** Reads one value out of a Bundle as text. */
object BundleDigest {
    /** The value under [key] as text, or null when the Bundle has none. */
    @Suppress("DEPRECATION")
    fun digest(key: String, bundle: Bundle?): String? = bundle?.get(key)?.toString()

    fun readValue(key: String, bundle: Bundle?): String? = digest(key, bundle)
}
