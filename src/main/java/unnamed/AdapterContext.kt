/*
 * Holds the application context and the shared AdLog for the whole process. getInstance builds the
 * instance lazily from whichever context arrives first. init builds or replaces it for a given
 * Application, then restores cached loads, and logs failures instead of throwing.
 */
package unnamed

import android.app.Application
import android.content.Context

/**
 * The ad layer's start: the application context and the [AdLog] (current Activity, request tag,
 * session id) that loaders and adapters share. One per process.
 */
class AdapterContext private constructor(context: Context) {

    /**
     * Falls back to the passed context when it has no application context.
     */
    private val appContext: Context = context.applicationContext ?: context

    /** The request tag sent with config requests is the app's package name. */
    private val adLog: AdLog = AdLog(appContext, appContext.packageName)

    fun getAdLog(): AdLog = adLog

    fun getLogger(): AdLog = adLog

    companion object {
        @Volatile
        private var instance: AdapterContext? = null

        @JvmStatic
        fun getInstance(context: Context): AdapterContext = instance ?: synchronized(this) {
            instance ?: AdapterContext(context).also { instance = it }
        }

        /**
         * Creates the singleton for [app] (once per Application) and re-fetches the configs of the
         * placements cached by earlier runs.
         */
        @JvmStatic
        fun init(app: Application) {
            try {
                val created = synchronized(this) {
                    // Compared by identity. A second init with the same Application object yields
                    // null and returns before the restore, while a different Application replaces
                    // the singleton.
                    if (instance?.appContext === app) null else AdapterContext(app).also { instance = it }
                } ?: return
                // Runs outside the lock on the new instance's log and request tag, so the restored
                // loads use the package name as their tag.
                AdCacheManager.restoreCachedLoads(created.adLog, created.adLog.requestTag, app)
            } catch (e: Exception) {
                AdLog.error("ad layer start failed: $e")
            }
        }
    }
}

/** The same singleton under the name the banner controller uses. */
typealias AdSdk = AdapterContext
