// Stand-in for the ad-config back end (the ad maker's server): a JDK HttpServer on 127.0.0.1 serving the configs a run hands it.
package backend

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Answers each config request (a JSON body naming its `placement`) with the config JSON put for that
 * placement, or 404 when it has none; keeps every request it received. [start] also sets the
 * system property the app's config loader reads the address from.
 */
class AdConfigBackend : AutoCloseable {

    /** One received request: the path and the body as sent. */
    data class Received(val path: String, val body: String, val placement: String?)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val configs = ConcurrentHashMap<String, String>()
    val received: MutableList<Received> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    /** Serves [json] as the config of [placement]. */
    fun put(placement: String, json: String) {
        configs[placement] = json
    }

    fun start(): AdConfigBackend {
        server.start()
        System.setProperty(PROPERTY, baseUrl)
        return this
    }

    override fun close() {
        if (System.getProperty(PROPERTY) == baseUrl) System.clearProperty(PROPERTY)
        server.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        exchange.use {
            val body = it.requestBody.readBytes().toString(Charsets.UTF_8)
            val placement = try {
                JsonParser.parseString(body).asJsonObject.get("placement")?.asString
            } catch (e: RuntimeException) {
                null
            }
            received.add(Received(it.requestURI.path, body, placement))
            val config = placement?.let { p -> configs[p] }
            val bytes = (config ?: "{}").toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(if (config == null) 404 else 200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    companion object {
        /** The system property the app reads the back end's base URL from. */
        const val PROPERTY = "adconfig.server"
    }
}
