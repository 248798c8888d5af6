/*
 * A singleton that turns each event into one JSON body, adds a session object from SessionData,
 * and posts the body asynchronously with a lazily built OkHttp client. It logs the outcome instead
 * of returning it. The target address is read from a system property on every dispatch, so setting
 * it later applies to later events. With no property set, the event is only logged and dropped.
 * record and duration form a separate timing table keyed by ad unit id and event name.
 */
package unnamed

import android.os.SystemClock
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Delivers events to the analytics back end (base URL from the system property `analytics.server`),
 * one POST of the event's JSON (with its session: session, app and user id) each, off the main thread. It also keeps the times of events per ad
 * unit so later events can carry how long ago they happened.
 */
class EventDispatcher private constructor() {

    /**
     * Built on the first delivery, so a process that never posts an event never creates a client.
     */
    private val client by lazy { OkHttpClient() }
    private val times = ConcurrentHashMap<String, Long>()

    /** Remembers now as the time of event [key] for [value] (an ad unit id). */
    fun record(value: String, key: String) {
        // The NUL separator keeps ("ab", "c") and ("a", "bc") under different keys. Recording the
        // same pair again overwrites the old time.
        times[value + SEPARATOR + key] = SystemClock.elapsedRealtime()
    }

    /** Milliseconds since event [field] was recorded for [key] (an ad unit id); 0 when it was not. */
    fun duration(key: String, field: String): Long {
        val start = times[key + SEPARATOR + field] ?: return 0L
        // elapsedRealtime keeps counting through deep sleep and does not jump with wall-clock
        // changes. For example, a time recorded at 10000 and read at 12500 gives 2500. The clamp
        // keeps the result from going below 0.
        return (SystemClock.elapsedRealtime() - start).coerceAtLeast(0L)
    }

    /** Sends [event] with the session it belongs to. */
    fun dispatch(event: EventBuilder) {
        val session = SessionData.getInstance()
        // put adds the session to the dumped object and returns that object, so body is the event
        // JSON plus a session key. A null app id or user id is sent as an empty string.
        val body = event.dump().put(
            "session",
            JSONObject().put("session_id", session.getSessionId().toString())
                .put("app_id", session.getAppId() ?: "").put("user_id", session.getUserId() ?: "")
        ).toString()
        val base = System.getProperty(SERVER_PROPERTY)
        // Checked on every call, so events dispatched before the property is set are logged with
        // their body and lost.
        if (base.isNullOrEmpty()) {
            AdLog.warning("analytics back end not set ($SERVER_PROPERTY); event not delivered: $body")
            return
        }
        val request = try {
            // url() throws IllegalArgumentException for text that is not an http or https URL;
            // that case is caught below.
            Request.Builder().url(base).post(body.toRequestBody(JSON)).build()
        } catch (e: IllegalArgumentException) {
            AdLog.error("bad analytics address $base: ${e.message}")
            return
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so dispatch returns at once and
        // can be called from the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AdLog.warning("event not delivered: ${e.message}; $body")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on both branches, which OkHttp needs in order to release
                // the connection.
                response.use {
                    if (it.isSuccessful) AdLog.log("event delivered: $body")
                    else AdLog.warning("event refused (${it.code}): $body")
                }
            }
        })
    }

    companion object {
        const val SERVER_PROPERTY = "analytics.server"
        private const val SEPARATOR = "\u0000"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val instance = EventDispatcher()

        @JvmStatic
        fun getInstance(): EventDispatcher = instance
    }
}
