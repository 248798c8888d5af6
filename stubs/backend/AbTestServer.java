// Stand-in for the A/B-test back end: a local HTTP server on 127.0.0.1 that assigns a group and per-key configs, tells its clock, and records what it received.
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

public final class AbTestServer {
    private final HttpServer server;
    private final List<String> received = new ArrayList<>();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private volatile String groupId = "";
    private volatile long clockOffsetMillis;

    private AbTestServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static AbTestServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AbTestServer ab = new AbTestServer(http);
        // POST: a request naming the keys; answered with the group and the config of each key it knows
        http.createContext("/abtest/assign", exchange -> {
            String body = Exchanges.read(exchange);
            synchronized (ab.received) {
                ab.received.add(body);
            }
            JSONObject answer = new JSONObject();
            try {
                JSONObject assigned = new JSONObject();
                JSONArray keys = new JSONObject(body).optJSONArray("keys");
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    String config = ab.configs.get(keys.optString(i));
                    if (config != null) assigned.put(keys.optString(i), new JSONObject(config));
                }
                answer.put("group_id", ab.groupId).put("configs", assigned);
                Exchanges.send(exchange, 200, answer.toString());
            } catch (Exception e) {
                Exchanges.send(exchange, 400, "{}");
            }
        });
        // GET: the server's clock
        http.createContext("/abtest/time", exchange -> {
            Exchanges.read(exchange);
            Exchanges.send(exchange, 200, "{\"time\":" + (System.currentTimeMillis() + ab.clockOffsetMillis) + "}");
        });
        http.start();
        return ab;
    }

    /** The address to put in the setting {@code abtest.server}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The group every client is put in. */
    public void assignGroup(String groupId) {
        this.groupId = groupId;
    }

    /** The config (a JSON object) assigned for key. */
    public void assign(String key, String configJson) {
        configs.put(key, configJson);
    }

    /** How far this server's clock runs ahead of the local one. */
    public void setClockOffset(long millis) {
        this.clockOffsetMillis = millis;
    }

    /** The bodies of the assignment requests received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
