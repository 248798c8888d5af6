// Stand-in for the prefetch back end: a local HTTP server on 127.0.0.1 that answers each request with the data a run handed it for the slot ids the request asks for, and records what it received.
package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PrefetchServer {
    /** The key the app reads the answer's data (a JSON text) and, inside it, the slot list under: hidden in the app, so "". */
    private static final String DATA_KEY = "";

    private final HttpServer server;
    private final List<String> received = new ArrayList<>();
    private final Map<Integer, String> slots = new ConcurrentHashMap<>();
    private volatile int failStatus;

    private PrefetchServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static PrefetchServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PrefetchServer prefetch = new PrefetchServer(http);
        // POST {"slotIds": [...]}: answered with the data of each requested slot id it has, in the order asked
        http.createContext("/", exchange -> {
            String body = Exchanges.read(exchange);
            synchronized (prefetch.received) {
                prefetch.received.add(body);
            }
            if (prefetch.failStatus != 0) {
                Exchanges.send(exchange, prefetch.failStatus, "");
                return;
            }
            try {
                JSONArray ids = new JSONObject(body).getJSONArray("slotIds");
                JSONArray data = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    String slot = prefetch.slots.get(ids.getInt(i));
                    if (slot != null) data.put(new JSONObject(slot));
                }
                String answer = new JSONObject().put(DATA_KEY, new JSONObject().put(DATA_KEY, data).toString()).toString();
                Exchanges.send(exchange, 200, answer);
            } catch (Exception e) {
                Exchanges.send(exchange, 400, "{}");
            }
        });
        http.start();
        return prefetch;
    }

    /** The address to put in the setting {@code prefetch.server}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The data (a JSON object) served for slotId. */
    public void put(int slotId, String dataJson) {
        slots.put(slotId, dataJson);
    }

    /** Answers every following request with this HTTP status and no body. */
    public void failWith(int status) {
        this.failStatus = status;
    }

    /** The bodies of the requests received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
