/*
 * A builder whose setters return this for chaining. params is the only state guarded by a lock,
 * and dump copies it under that lock. send marks the event as sent, removes it from
 * EventRegistry's pending map, and then hands it to EventDispatcher, which calls dump and posts
 * the result.
 */
package unnamed

import org.json.JSONObject

/**
 * One analytics event: a name (and an optional numeric id), category/action/value, a priority and
 * string parameters. [send] hands it to the [EventDispatcher], which delivers it to the analytics
 * back end; an event is sent at most once.
 */
class EventBuilder(private val name: String, private val id: Int = 0) {

    private val params = LinkedHashMap<String, String>()
    private var category: String? = null
    private var action: String? = null
    private var value: Int? = null
    private var priority = 0
    @Volatile
    private var sent = false

    fun eventType(): String = name

    fun put(key: String, value: String?): EventBuilder = addParam(key, value)

    /** Adds a parameter; a null value is left out. */
    fun addParam(key: String, value: String?): EventBuilder {
        // Adding the same key twice keeps the later value. LinkedHashMap keeps each key's first
        // position, so params are copied in the order keys were first added.
        if (value != null) synchronized(params) { params[key] = value }
        return this
    }

    fun addParam(key: String, value: Int): EventBuilder = addParam(key, value.toString())

    /** Adds every non-null entry, as text. */
    fun addParams(map: Map<String, Any?>): EventBuilder {
        for ((key, value) in map) {
            if (value != null) addParam(key, value.toString())
        }
        return this
    }

    fun setCategory(category: String?): EventBuilder {
        this.category = category
        return this
    }

    fun setAction(action: String?): EventBuilder {
        this.action = action
        return this
    }

    fun setValue(value: Int): EventBuilder {
        this.value = value
        return this
    }

    fun setPriority(priority: Int): EventBuilder {
        this.priority = priority
        return this
    }

    /** The event as the JSON object the back end receives. */
    fun dump(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        // An id of 0, the default, is left out, so an event built with id 0 looks the same as one
        // built without an id.
        if (id != 0) json.put("id", id)
        category?.let { json.put("category", it) }
        action?.let { json.put("action", it) }
        value?.let { json.put("value", it) }
        json.put("priority", priority)
        // The copy is taken under the lock, so a concurrent addParam cannot change the map while
        // JSONObject reads it.
        json.put("params", JSONObject(synchronized(params) { LinkedHashMap(params) } as Map<*, *>))
        return json
    }

    /** Delivers the event (once). */
    fun send() {
        if (sent) return
        // The flag is set before dispatch, so calling send again after a failed delivery does
        // nothing and the event is not retried.
        sent = true
        // Removing the event first means EventRegistry.find for this name builds a new event from
        // now on instead of returning this sent one.
        EventRegistry.getInstance().onSent(this)
        EventDispatcher.getInstance().dispatch(this)
    }
}
