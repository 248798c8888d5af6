/*
 * A singleton front for creating events. obtain and find share a name-keyed map of events that are
 * not yet sent, and EventBuilder.send removes its own entry through onSent. newEvent, EventGroup
 * and Sdk.track build unregistered events, which find never returns. init wires up AdLog,
 * SessionData and the dispatcher singleton at startup.
 */
package unnamed

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates analytics events. An event made by [obtain] stays registered under its name until it is
 * sent, so [find] returns it (or a new one). Also the analytics SDK handle [sdk] with its settings.
 */
class EventRegistry private constructor() {

    private val pending = ConcurrentHashMap<String, EventBuilder>()

    /** A new event under [name], registered until it is sent. */
    fun obtain(name: String): EventBuilder = EventBuilder(name).also { pending[name] = it }

    /** The unsent event registered under [name], or a new one. */
    fun find(name: String): EventBuilder = pending[name] ?: obtain(name)

    /** A game event with its numeric id. */
    fun newEvent(id: Int, name: String): EventBuilder = EventBuilder(name, id)

    /**
     * Each call returns a new group object that keeps only the name.
     */
    fun getEventGroup(name: String): EventGroup = EventGroup(name)

    internal fun onSent(event: EventBuilder) {
        // The two-argument remove deletes the entry only while the name still maps to this very
        // event. Sending an older event therefore does not drop a newer one obtained under the
        // same name.
        pending.remove(event.eventType(), event)
    }

    /** Events of one group, told apart by their number (sent as the event value). */
    class EventGroup(private val name: String) {
        /**
         * Each call builds a new event. For example, getEvent(3) is an event named after the group
         * with value 3.
         */
        fun getEvent(number: Int): EventBuilder = EventBuilder(name).setValue(number)
    }

    /** The analytics SDK handle. */
    class Sdk {
        val settings = Settings()

        fun track(name: String): EventBuilder = EventBuilder(name)
    }

    class Settings {
        val account = Account()
    }

    class Account {
        /** The app id the events are reported under. */
        val id: String
            get() = SessionData.getInstance().getAppId() ?: ""
    }

    companion object {
        private val instance = EventRegistry()

        /**
         * One shared Sdk instance, exposed as a static field for Java callers.
         */
        @JvmField
        val sdk = Sdk()

        @JvmStatic
        fun getInstance(): EventRegistry = instance

        /** A new event without a name (set its category and action). */
        @JvmStatic
        fun newEvent(): EventBuilder = EventBuilder("")

        /** Sets up the session data and the dispatcher; safe to call again, never throws. */
        @JvmStatic
        fun init(app: Application) {
            // Any exception from these steps is logged, not thrown. The getInstance() call only
            // touches the dispatcher singleton, which already exists once its class is loaded.
            try {
                AdLog.setContext(app)
                SessionData.getInstance().init(app)
                EventDispatcher.getInstance()
            } catch (e: Exception) {
                AdLog.error("event registry init failed: $e")
            }
        }
    }
}
