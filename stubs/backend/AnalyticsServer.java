// Stand-in for the analytics back end: a local HTTP server on 127.0.0.1 that accepts event posts and records them.
package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    private AnalyticsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port; every POST body (one JSON event) is recorded. */
    public static AnalyticsServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AnalyticsServer analytics = new AnalyticsServer(http);
        http.createContext("/", exchange -> {
            String body = Exchanges.read(exchange);
            try {
                JSONObject event = new JSONObject(body);
                synchronized (analytics.events) {
                    analytics.events.add(event);
                }
                Exchanges.send(exchange, 200, "{}");
            } catch (JSONException e) {
                Exchanges.send(exchange, 400, "{}");
            }
        });
        http.start();
        return analytics;
    }

    /** The address to put in the setting {@code analytics.server}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The events received so far, oldest first. */
    public List<JSONObject> received() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
