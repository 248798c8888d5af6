/*
 * Singleton that holds the Application, used to read sections of the app config, plus a usage
 * timer fed by Activity lifecycle callbacks. init must run first: until then context is null,
 * getJsonObject returns null and the timer is not registered. The timer keeps an in-memory count
 * of started Activities. It also saves a last-used time to its own preferences file, which a later
 * process reads as fallback.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.notification.NotificationServiceManager
import com.notification.PollingConfig
import org.json.JSONObject

/**
 * The app's config (sections of [ConfigStore.getConfig]) and the usage timer the notification poller checks.
 * [init] sets the A/B manager up and the notification poller going.
 */
class AdsManager private constructor() {

    @Volatile
    var context: Context? = null
        private set

    val timer = UsageTimer()

    /** The section key of the app config, or null when there is none (or no config yet). */
    fun getJsonObject(key: String): JSONObject? {
        val ctx = context ?: return null
        return try {
            // optJSONObject yields null both for a missing key and for a value that is not an
            // object. An exception while reading the config is logged and also yields null.
            ConfigStore.getConfig(ctx).optJSONObject(key)
        } catch (e: Exception) {
            NotificationLog.log("app config unreadable: $e")
            null
        }
    }

    /**
     * Time since the player last used the app: while this process follows the app's Activities ([isRunning]) the
     * span runs from [start] (now while an Activity is started, else when the last one stopped) to [end] (now);
     * a process that has seen no Activity (for example one woken by the polling alarm) uses [fallback], the moment
     * of last use an earlier process saved.
     */
    class UsageTimer : Application.ActivityLifecycleCallbacks {
        private var application: Application? = null
        /**
         * Started minus stopped Activities, never below zero. A value above zero means an Activity
         * is started right now.
         */
        private var startedCount = 0
        /**
         * The time the count last dropped to zero; 0 until that happens.
         */
        private var leftAt = 0L
        private var seenActivity = false

        val start: Long
            /**
             * Example: two Activities started gives a count of 2, and start is now. When one stops
             * the count is 1 and start is still now. When the second stops the count is 0, leftAt
             * is set, and start stays at that time.
             */
            @Synchronized get() = if (startedCount > 0) System.currentTimeMillis() else leftAt

        val end: Long
            get() = System.currentTimeMillis()

        val isRunning: Boolean
            @Synchronized get() = seenActivity

        val fallback: Long
            get() = application?.let { prefs(it).getLong(KEY_LAST_USED, 0L) } ?: 0L

        @Synchronized
        fun attach(app: Application) {
            // Attaching the same Application again is ignored. A new Application takes over the
            // callbacks, and all in-memory state is reset.
            if (app === application) return
            application?.unregisterActivityLifecycleCallbacks(this)
            application = app
            startedCount = 0
            leftAt = 0L
            seenActivity = false
            app.registerActivityLifecycleCallbacks(this)
        }

        @Synchronized
        override fun onActivityStarted(activity: Activity) {
            startedCount++
            seenActivity = true
            // Every start and stop overwrites the saved time with now, so the file holds the time
            // of the last lifecycle change seen by any process.
            saveLastUsed()
        }

        @Synchronized
        override fun onActivityStopped(activity: Activity) {
            // Guards against a stop without a matching start, for example from an Activity started
            // before attach.
            if (startedCount > 0) startedCount--
            if (startedCount == 0) leftAt = System.currentTimeMillis()
            saveLastUsed()
        }

        private fun saveLastUsed() {
            // apply writes asynchronously, so a process killed right afterwards may keep the
            // previous time.
            application?.let { prefs(it).edit().putLong(KEY_LAST_USED, System.currentTimeMillis()).apply() }
        }

        private fun prefs(app: Application) = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private const val PREFS_NAME = "usage_timer"
        private const val KEY_LAST_USED = "last_used_at"

        private val instance = AdsManager()

        @JvmStatic
        fun getInstance(): AdsManager = instance

        /** Keeps app, starts the usage timer and A/B manager, loads the polling config and starts the poller. */
        @JvmStatic
        fun init(app: Application) {
            try {
                // The context is set first so config reads work even if a later step throws. Any
                // Throwable is logged and init returns.
                instance.context = app
                instance.timer.attach(app)
                AbTestManager.getInstance().init(app)
                PollingConfig.loadConfig()
                NotificationServiceManager.connect(app)
            } catch (t: Throwable) {
                NotificationLog.log("AdsManager init failed: $t")
            }
        }
    }
}
