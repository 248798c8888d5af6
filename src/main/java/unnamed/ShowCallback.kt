/*
 * A one-method result callback; onShow passes its code unchanged to onResult.
 */
package unnamed

/** Result of starting an ad network for a request: 1 when it is ready, 0 when it failed. */
interface ShowCallback {
    fun onResult(state: Int)

    fun onShow(code: Int) = onResult(code)
}
