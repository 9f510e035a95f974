package standin.speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * STAND-IN for the speed-test servers (the client-location service, the host list and the hosts
 * that serve download and upload data). The real servers can't be had here, so this small HTTP
 * server on loopback plays all of them for GetSpeedTestHostsHandler, PingTest, HttpDownloadTest
 * and HttpUploadTest. Point GetSpeedTestHostsHandler.serverUrl at getBaseUrl().
 *
 * Paths under the base URL:
 * location: one line "lat,lon", the client's location (fixed here: CLIENT_LAT, CLIENT_LON).
 * servers: one host a line, tab-separated: upload URL, lat, lon, name, country, provider, id,
 * host:port. Every host is this server. Host 1 is the nearest, host 2 is farther. Host RETIRED_ID
 * is listed first and is the farthest: its download and upload paths answer 404, so a client
 * that does not pick the nearest host ends with no rates.
 * download?size=N: N random bytes (at most MAX_DOWNLOAD).
 * upload (POST): reads the whole body and answers its size in bytes as text.
 */
public final class SpeedTestServerStandIn {

    public static final double CLIENT_LAT = 48.8566;
    public static final double CLIENT_LON = 2.3522;
    public static final String RETIRED_ID = "3";
    private static final long MAX_DOWNLOAD = 64L * 1024 * 1024;

    private final HttpServer server;
    private final byte[] randomData = new byte[64 * 1024];

    private SpeedTestServerStandIn() throws IOException {
        new Random().nextBytes(randomData);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/speedtest/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static SpeedTestServerStandIn start() throws IOException {
        return new SpeedTestServerStandIn();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/speedtest";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            switch (path) {
                case "/speedtest/location":
                    sendText(exchange, 200, CLIENT_LAT + "," + CLIENT_LON + "\n");
                    break;
                case "/speedtest/servers":
                    sendText(exchange, 200, serverList());
                    break;
                case "/speedtest/download":
                    sendData(exchange);
                    break;
                case "/speedtest/upload":
                    sendText(exchange, 200, readBody(exchange) + "\n");
                    break;
                default:
                    readBody(exchange);
                    sendText(exchange, 404, "Not found\n");
            }
        } finally {
            exchange.close();
        }
    }

    private String serverList() {
        String base = getBaseUrl();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        return line(base + "/retired/upload", CLIENT_LAT + 20.0, CLIENT_LON + 20.0, "Retired host", RETIRED_ID, host)
                + line(base + "/upload", CLIENT_LAT + 0.5, CLIENT_LON + 0.5, "Near host", "1", host)
                + line(base + "/upload", CLIENT_LAT + 5.0, CLIENT_LON + 5.0, "Far host", "2", host);
    }

    private static String line(String url, double lat, double lon, String name, String id, String host) {
        return url + "\t" + lat + "\t" + lon + "\t" + name + "\tLoopback\tStand-in\t" + id + "\t" + host + "\n";
    }

    private void sendData(HttpExchange exchange) throws IOException {
        long size;
        try {
            String query = exchange.getRequestURI().getQuery();
            size = Long.parseLong(query.substring(query.indexOf("size=") + 5).split("&")[0]);
        } catch (RuntimeException e) {
            sendText(exchange, 400, "size=N is required\n");
            return;
        }
        size = Math.max(0, Math.min(size, MAX_DOWNLOAD));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= randomData.length) {
                out.write(randomData, 0, (int) Math.min(left, randomData.length));
            }
        } catch (IOException e) {
            // the client stopped reading early, as a timed download does
        }
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long readBody(HttpExchange exchange) throws IOException {
        long total = 0;
        byte[] buffer = new byte[16 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                total += count;
            }
        }
        return total;
    }
}
