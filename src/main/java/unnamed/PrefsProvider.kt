/*
 * Keeps a single PrefStore for the settings file, rebuilt whenever it is asked for with a
 * different application context.
 */
package unnamed

import android.content.Context

/** The app's own settings store (one file), shared by the notification code and the version checker. */
object PrefsProvider {
    private const val FILE_NAME = "app_settings"

    private var store: PrefStore? = null
    private var owner: Context? = null

    /** The store of the application [context] belongs to. */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): PrefStore {
        val app = context.applicationContext ?: context
        val current = store
        // Only one store is kept; a context from another application object replaces it, and the
        // identity check prevents mixing the two up.
        if (current != null && owner === app) return current
        return PrefStore(app, FILE_NAME).also { store = it; owner = app }
    }

    /**
     * Same result as getInstance, under a second name.
     */
    @JvmStatic
    fun get(context: Context): PrefStore = getInstance(context)
}
