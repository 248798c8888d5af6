/*
 * Forwards to ConfigLists.getMapValue so that Java callers get a static method.
 */
package unnamed

/** Reads the request id recorded for a placement (see [ConfigLists.putMapValue]). */
object DataEncoder {
    @JvmStatic
    fun getMapValue(key: String): String = ConfigLists.getMapValue(key)
}
