/*
 * Sends a config request as a JSON POST through one shared OkHttp client, maps the answer onto the
 * asked class with Gson and reports the outcome through an AdLoadCallback. The callback records a
 * tracking id and counters on the calling thread and on the network thread, while its report
 * methods are handed to MainThreadRunner. An unset or unparsable server, a network failure or a
 * non-2xx answer all report getError11001's error. An unreadable answer reports getError11002's
 * error.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Fetches configs from the ad-config back end: POSTs the request as JSON to the back end's base URL
 * (system property [SERVER_PROPERTY]) joined with the endpoint path, maps the JSON answer onto the
 * asked class and reports on the main thread.
 */
object AdLoader {
    const val SERVER_PROPERTY = "adconfig.server"

    /** The mapper between the back end's JSON and the config classes (also used for the config cache). */
    @JvmField
    val gson = Gson()

    private val json = "application/json; charset=utf-8".toMediaType()
    @Volatile
    private var client: OkHttpClient? = null

    /** The HTTP client of the app's back-end requests (resolving through HttpDns), made on first use. */
    @JvmStatic
    fun client(context: Context): OkHttpClient = client ?: synchronized(this) {
        client ?: OkHttpClient.Builder()
            .dns(HttpDnsResolver.getOrCreate(context.applicationContext) ?: Dns.SYSTEM)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build().also { client = it }
    }

    fun <T> load(url: String, request: ConfigRequest, type: Class<T>, callback: AdLoadCallback<T>) {
        // A new id for each call; it goes into the X-Request-Id header and replaces the id the
        // callback held.
        val trackingId = UUID.randomUUID().toString()
        // Recorded before any check, so an attempt counts even when the server is unset or its
        // address cannot be parsed.
        callback.started(trackingId)
        val base = System.getProperty(SERVER_PROPERTY)
        // With no base URL nothing is sent and http_status is not recorded; only onLoadFailure
        // runs, not onRequestFailed.
        if (base.isNullOrBlank()) {
            AdLog.warning("ad-config server not set ($SERVER_PROPERTY)")
            post { callback.onLoadFailure(ErrorCode.getError11001()) }
            return
        }
        val body = gson.toJson(request)
        // OkHttp's url() throws IllegalArgumentException for an address it cannot parse, and that
        // is reported like an unset server.
        val httpRequest = try {
            // trimEnd drops trailing slashes of the base only, so url must start with '/': a base
            // ending in "/api/" joined with "/config" gives ".../api/config", but joined with
            // "config" it gives ".../apiconfig".
            Request.Builder().url(base.trimEnd('/') + url)
                .header("X-Request-Id", trackingId)
                .post(body.toRequestBody(json)).build()
        } catch (e: IllegalArgumentException) {
            AdLog.warning("bad ad-config server address: $base")
            post { callback.onLoadFailure(ErrorCode.getError11001()) }
            return
        }
        post { callback.onRequestStarted(callback.requestContext, "adconfig_request") }
        // The client comes from this callback's context, so if this is the first request, that
        // context decides the DNS resolver.
        client(callback.requestContext).newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AdLog.warning("config request failed: " + e.message)
                // Runs on OkHttp's thread; status 0 marks a request that got no HTTP answer at
                // all.
                callback.finished(0)
                post {
                    callback.onRequestFailed(url, ErrorCode.getError11001())
                    callback.onLoadFailure(ErrorCode.getError11001())
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val status = response.code
                // use closes the response in every case; the body is read only for a 2xx status,
                // so any other status, or a 2xx with no body, leaves text null.
                val text = response.use { if (it.isSuccessful) it.body?.string() else null }
                // The real status is recorded even when the answer is a failure.
                callback.finished(status)
                if (text == null) {
                    AdLog.warning("config request answered $status")
                    post {
                        callback.onRequestFailed(url, ErrorCode.getError11001())
                        callback.onLoadFailure(ErrorCode.getError11001())
                    }
                    return
                }
                // Gson returns null for an empty body and throws for malformed JSON, and both
                // cases end in getError11002's error.
                val result = try {
                    gson.fromJson(text, type)
                } catch (e: RuntimeException) {
                    AdLog.warning("config answer not readable: " + e.message)
                    null
                }
                if (result == null) {
                    post { callback.onLoadFailure(ErrorCode.getError11002()) }
                } else {
                    // The id hashes the result as Gson writes it again, not the raw text, so
                    // spacing and JSON fields the class does not map leave the id unchanged.
                    val id = AdIdResolver.idOf(gson.toJson(result))
                    post { callback.onLoadSuccess(result, id) }
                }
            }
        })
    }

    private fun post(block: () -> Unit) {
        MainThreadRunner.post(block)
    }

    /**
     * What a config request reports. [onLoadSuccess] and [onLoadFailure] are what the loader calls;
     * by default they pass on to [onAdLoaded] and [onAdLoadFailed] (which passes on to [onAdError]).
     */
    abstract class AdLoadCallback<T>(context: Context) {
        /** The context the request was made from. */
        internal val requestContext: Context = context

        @Volatile
        private var trackingId: String? = null
        /**
         * Guarded by its own lock because started runs on the caller's thread and finished on
         * OkHttp's.
         */
        private val counts = LinkedHashMap<String, Int>()

        internal fun started(id: String) {
            trackingId = id
            // Counts every load made with this callback, so reusing one callback for two loads
            // gives 2.
            synchronized(counts) { counts["attempts"] = (counts["attempts"] ?: 0) + 1 }
        }

        internal fun finished(httpStatus: Int) {
            synchronized(counts) { counts["http_status"] = httpStatus }
        }

        /** The id sent with the last request (header X-Request-Id). */
        fun getTrackingId(): String? = trackingId

        /** Counters of this callback's requests: attempts, and the last HTTP status. */
        fun counters(): Map<String, Int> = synchronized(counts) { LinkedHashMap(counts) }

        /**
         * Overriding one level of the success or failure chain stops the levels below it unless
         * the override calls super; onLoadFailure reaches onAdError through onAdLoadFailed.
         */
        open fun onLoadSuccess(response: T, adId: String) = onAdLoaded(response, adId)

        open fun onLoadFailure(error: Described) = onAdLoadFailed(error)

        open fun onAdLoaded(response: T, id: String) {}

        /** The request is being sent; [event] names it. */
        open fun onRequestStarted(context: Context, event: String) {}

        /** The request to [url] got no usable answer. */
        open fun onRequestFailed(url: String, error: Described) {}

        open fun onAdLoadFailed(error: Described) = onAdError(error)

        open fun onAdError(error: Described) {}
    }
}

typealias AdLoadCallback<T> = AdLoader.AdLoadCallback<T>
