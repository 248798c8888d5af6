/*
 * Java-callable access to the shared settings store.
 */
package unnamed

import android.content.Context

/** Hands out the app's settings store (the same one as [PrefsProvider]). */
object PrefStoreProvider {
    @JvmStatic
    fun getStore(context: Context): PrefStore = PrefsProvider.getInstance(context)
}
