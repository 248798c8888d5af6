/*
 * Passes the ad layer's current key on to storeValue.
 */
package unnamed

/** The key the ad SDK layer currently works with; it is kept with [storeValue]. */
object KeyUtil {
    @JvmStatic
    fun setKey(key: String) {
        storeValue(key)
    }
}
