// Stand-in for the prefetch back end: a local HTTP server on 127.0.0.1 that answers every request with a set response and records what it received.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class PrefetchServer {
    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private volatile int status = 200;
    private volatile String response = "{}";

    private PrefetchServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static PrefetchServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PrefetchServer prefetch = new PrefetchServer(http);
        http.createContext("/", exchange -> {
            String body = Exchanges.read(exchange);
            synchronized (prefetch.received) {
                prefetch.received.add(new Received(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath(), body));
            }
            Exchanges.send(exchange, prefetch.status, prefetch.response);
        });
        http.start();
        return prefetch;
    }

    /** The address to put in the setting {@code prefetch.server}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The status and body every following request is answered with. */
    public void respondWith(int status, String body) {
        this.status = status;
        this.response = body;
    }

    /** The requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
