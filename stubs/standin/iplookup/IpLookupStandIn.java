package standin.iplookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the public IP lookup service that the Tor browser settings ask for the device's
 * address (GET "/?format=json" answering {"ip": "..."}). The real service can't be had here, so
 * this small HTTP server on loopback answers that request with the address the request came
 * from, as the service sees it. Any other path or method gets 404. The app reaches it only through
 * its own base-URL setting, which a test points at baseUrl().
 */
public final class IpLookupStandIn {

    private final HttpServer server;

    private IpLookupStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static IpLookupStandIn start() throws IOException {
        return new IpLookupStandIn();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())
                || query == null || !query.contains("format=json")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            body = new JSONObject().put("ip", ip).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
