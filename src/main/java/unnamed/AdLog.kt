/*
 * Holds, for each SDK start, the application context, a weak handle on the latest live Activity, a
 * random session id and the fixed request fields. The companion exposes the newest instance and
 * keeps the application context for static callers. It also funnels every log form into one write
 * method, where a debug switch filters lines below warning level. Constructing an instance
 * registers its lifecycle callbacks, turns debug logging on for debuggable apps and makes that
 * instance the current one.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The ad layer's log and session holder.
 *
 * An instance belongs to one SDK start: it keeps the application context, follows the current
 * Activity through [Application.ActivityLifecycleCallbacks], and carries the request tag (the app
 * key), the session id and the extra request fields sent with config requests.
 * The companion is the static log facade (every form the callers use), over [android.util.Log]
 * behind one debug switch.
 */
class AdLog(context: Context, val requestTag: String = "") {

    /**
     * Falls back to the given context when it has no application context.
     */
    private val appContext: Context = context.applicationContext ?: context

    /**
     * New for each instance, so each SDK start has its own session id, which is also sent as
     * session_id in logExtras.
     */
    val sessionId: String = UUID.randomUUID().toString()

    /** Extra request fields sent with every config request. */
    val logExtras: Map<String, String> = linkedMapOf(
        "package" to appContext.packageName,
        "os_version" to Build.VERSION.SDK_INT.toString(),
        "device_model" to (Build.MODEL ?: ""),
        "session_id" to sessionId
    )

    /** Set once a config response has arrived in this session. */
    @Volatile
    var isLoaded: Boolean = false

    @Volatile
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Created, started and resumed each replace the tracked Activity, so the latest of them wins.
     * Paused and stopped keep it, so a backgrounded Activity stays the last one seen until it is
     * destroyed.
     */
    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity)
        override fun onActivityStarted(activity: Activity) = track(activity)
        override fun onActivityResumed(activity: Activity) = track(activity)
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the destroyed Activity is the tracked one, so destroying an older
            // Activity leaves a newer one in place.
            if (activityRef?.get() === activity) activityRef = null
        }
    }

    /**
     * Tracking an Activity passed in covers one that was resumed before the callbacks were
     * registered, and callbacks register only when the application context is an Application. The
     * debug switch is only turned on here, never off. The last step makes this the instance
     * AdLog.instance returns, so the newest construction wins.
     */
    init {
        if (context is Activity) track(context)
        (appContext as? Application)?.registerActivityLifecycleCallbacks(activityCallbacks)
        if (PackageInfoHelper.isDebuggable(appContext)) {
            debugLog.isEnabled = true
        }
        setContext(appContext)
        current = this
    }

    private fun track(activity: Activity) {
        // A weak reference, so holding it does not keep a finished Activity in memory.
        activityRef = WeakReference(activity)
    }

    /** The Activity in front (or last seen), if it is still alive. */
    fun currentActivity(): Activity? {
        val activity = activityRef?.get()
        // A finishing or destroyed Activity counts as none, so callers get null instead of an
        // Activity being torn down.
        return if (activity == null || activity.isFinishing || activity.isDestroyed) null else activity
    }

    fun getAppContext(): Context = appContext

    fun log(message: String) = write(Log.DEBUG, TAG, message)

    fun isDebug(): Boolean = debugLog.isEnabled

    /** The debug switch. */
    object DebugSwitch {
        @Volatile
        var isEnabled: Boolean = false
    }

    /** Tagged log lines (message first, then tag). */
    object TaggedLogger {
        /**
         * The message comes before the tag, as in the companion's i and e; swapping the two logs
         * the message text as the tag.
         */
        fun warn(message: String, tag: String) = write(Log.WARN, tagOf(tag), message)
        fun info(message: String, tag: String) = write(Log.INFO, tagOf(tag), message)
        fun debug(message: String) = write(Log.DEBUG, TAG, message)
    }

    companion object {
        private const val TAG = "AdLog"

        /** Key under which the device identity payload is stored in [ConfigStore]. */
        private const val LOG_KEY = "device_identity"

        @Volatile
        private var context: Context? = null

        @Volatile
        private var current: AdLog? = null

        val debugLog: DebugSwitch get() = DebugSwitch

        val logger: TaggedLogger get() = TaggedLogger

        /** The AdLog of the running SDK start; one on the known application context when none was made. */
        val instance: AdLog
            get() = current ?: synchronized(this) {
                // Runs only when no instance exists: it builds one on the stored context, whose
                // init sets current. getContext throws IllegalStateException if setContext never
                // ran.
                current ?: AdLog(getContext())
            }

        /** Remembers the application context for the static parts of the SDK. */
        @JvmStatic
        fun setContext(ctx: Context) {
            // Keeps only the application context, so passing an Activity does not hold on to it.
            context = ctx.applicationContext ?: ctx
        }

        @JvmStatic
        fun getContext(): Context =
            context ?: throw IllegalStateException("AdLog used before the SDK was initialised")

        @JvmStatic
        fun hasContext(): Boolean = context != null

        @JvmStatic
        fun logKey(): String = LOG_KEY

        fun log(message: String) = write(Log.DEBUG, TAG, message)

        @JvmStatic
        fun logDebug(message: String) = write(Log.DEBUG, TAG, message)

        @JvmStatic
        fun info(message: String) = write(Log.INFO, TAG, message)

        @JvmStatic
        fun warning(message: String) = write(Log.WARN, TAG, message)

        @JvmStatic
        fun error(message: String) = write(Log.ERROR, TAG, message)

        @JvmStatic
        fun i(message: String, tag: String) = write(Log.INFO, tagOf(tag), message)

        @JvmStatic
        fun e(message: String, tag: String) = write(Log.ERROR, tagOf(tag), message)

        /** Logs [message] with the request the event belongs to. */
        @JvmStatic
        fun logEvent(message: String, request: AdRequest, requestId: String) {
            // For example, logEvent("shown", request, "r1") for a banner request prints "shown
            // [unit=<unit id>, format=banner, request=r1]".
            write(Log.INFO, TAG, "$message [unit=${request.adUnitId}, format=${request.adFormat.value}, request=$requestId]")
        }

        /** Logs [message] with the ad (request) it is about. */
        @JvmStatic
        fun logAd(message: String, ad: AdRequest) {
            write(Log.DEBUG, TAG, "$message [unit=${ad.adUnitId}, format=${ad.adFormat.value}, tag=${ad.getAdTag()}]")
        }

        /**
         * An empty tag falls back to AdLog, and any other tag is used as given.
         */
        private fun tagOf(tag: String): String = tag.ifEmpty { TAG }

        /** Debug and info lines only when the debug switch is on; warnings and errors always. */
        internal fun write(priority: Int, tag: String, message: String) {
            // Priorities below WARN (verbose, debug, info) are dropped while the switch is off:
            // info("x") then prints nothing, but warning("x") still prints.
            if (priority < Log.WARN && !DebugSwitch.isEnabled) return
            Log.println(priority, tag, message)
        }
    }
}
