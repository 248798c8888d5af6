/*
 * Holds one process-wide set of identifiers for analytics events: the package name, a user id that
 * is saved across runs, and a session id. init must run before getAppId and getUserId return
 * anything but null. The first init on a device creates a random user id and stores it, and later
 * runs read it back. getSessionId picks between the ad layer's id and this instance's own random
 * one at each call.
 */
package unnamed

import android.content.Context
import java.util.UUID

/** Who and what the events are about: the app id, a user id kept across runs, and the session id. */
class SessionData private constructor() {

    @Volatile
    private var appId: String? = null

    @Volatile
    private var userId: String? = null

    /**
     * A random UUID made once when the singleton is created, so it stays the same for the whole
     * process.
     */
    private val ownSessionId = UUID.randomUUID().toString()

    fun init(context: Context) {
        appId = context.packageName
        val store = PrefsProvider.getInstance(context)
        // The elvis branch runs only when no id is saved yet, so the user id is made and written
        // once and reused after that.
        userId = store.getString(USER_ID_KEY, null) ?: UUID.randomUUID().toString().also {
            store.putString(USER_ID_KEY, it)
        }
    }

    /** The ad layer's session id (its [AdLog]'s), or this process's own before the SDK starts. */
    fun getSessionId(): Any = if (AdLog.hasContext()) AdLog.instance.sessionId else ownSessionId

    fun getAppId(): String? = appId

    fun getUserId(): String? = userId

    companion object {
        private const val USER_ID_KEY = "analytics_user_id"
        private val instance = SessionData()

        @JvmStatic
        fun getInstance(): SessionData = instance
    }
}
