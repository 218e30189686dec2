// Stand-in for the ad server: a small HTTP server on 127.0.0.1 at a free port that answers the SDK from data files and prints every request it gets.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What each path answers:
 * <ul>
 * <li>api/networks - data/networks.json (the network list with the tracker endpoints)</li>
 * <li>api/ad?screen=X - data/ads/X.json, or {"success":false,...} when there is none</li>
 * <li>api/media/F - data/media/F</li>
 * <li>api/iga?screen=X - data/iga/X.html, or 404</li>
 * <li>api/track/N - data/track/N.json, or {"success":true}</li>
 * </ul>
 * The token {BASE} in served JSON and HTML files is replaced with baseUrl(). The data folder is
 * stubs/adserver/data unless the system property "adserver.data" names another.
 */
public class AdServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
    }

    public static AdServer start() throws IOException {
        return start(new File(System.getProperty("adserver.data", "stubs/adserver/data")));
    }

    public static AdServer start(File dataDir) throws IOException {
        AdServer adServer = new AdServer(dataDir);
        adServer.server.start();
        return adServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request so far: method, path with query, and body if any
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        requests.add(request);
        System.out.println("[ad-server] " + request);

        String screen = param(query, "screen");
        if (path.equals("networks")) {
            send(exchange, new File(dataDir, "networks.json"), null);
        } else if (path.equals("ad")) {
            send(exchange, new File(dataDir, "ads/" + screen + ".json"),
                    "{\"success\":false,\"message\":\"No ad for screen " + screen + "\"}");
        } else if (path.startsWith("media/")) {
            send(exchange, new File(dataDir, path), null);
        } else if (path.equals("iga")) {
            send(exchange, new File(dataDir, "iga/" + screen + ".html"), null);
        } else if (path.startsWith("track/")) {
            send(exchange, new File(dataDir, path + ".json"), "{\"success\":true}");
        } else {
            send(exchange, null, null);
        }
    }

    /**
     * Sends the file, or the fallback JSON if there is no such file, or 404
     */
    private void send(HttpExchange exchange, File file, String fallback) throws IOException {
        byte[] data;
        String name = file != null ? file.getName() : "";
        if (file != null && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
            if (name.endsWith(".json") || name.endsWith(".html")) {
                data = new String(data, StandardCharsets.UTF_8).replace("{BASE}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
        } else if (fallback != null) {
            data = fallback.getBytes(StandardCharsets.UTF_8);
            name = ".json";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String param(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
