/*
 * Stand-in for the maker's servers (store data tree, config, server time, package and image
 * downloads): one local HTTP server that computes each answer from the request and the data
 * under its data folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Endpoints (on 127.0.0.1):
 * <ul>
 * <li>POST /resources, body {"request_id": n, ...}: the catalogue subtree with id n as JSON
 * (see Catalogue); 404 if no node has that id.</li>
 * <li>POST /ad/management/get_configures_list/v3 (and the _test path), form field "data" =
 * Base64 of {"server_ids": [...], "basic": {...}}: Base64 of {"": [config, ...]}, one config
 * (dataDir/configs/&lt;id&gt;.json) per asked id that has a file, in the asked order. The answer's
 * key is "" because the app's stand-in key decoder hands back "" for both of its keys.</li>
 * <li>GET /time: the current time in milliseconds since the epoch, as text.</li>
 * <li>GET /package/&lt;name&gt;: the file packagesDir/&lt;name&gt;.</li>
 * <li>GET /image/&lt;name&gt;.png: dataDir/packages/&lt;name&gt;/cover.png.</li>
 * </ul>
 * URLs in answers start with the address the request was sent to (its Host header).
 */
public final class StandInServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static final List<String> CRASH_REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    /** Arguments: port, data folder, packages folder (defaults 8990, stubs/server-data, target/packages). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8990;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        File packagesDir = new File(args.length > 2 ? args[2] : "target/packages");
        start(port, dataDir, packagesDir);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (data " + dataDir
                + ", packages " + packagesDir + "); stop it with Ctrl-C");
    }

    public static synchronized void start(int port, File dataDir, File packagesDir) throws IOException {
        if (server != null) {
            throw new IllegalStateException("the stand-in server is already running");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new Router(dataDir, packagesDir));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
            executor = null;
        }
    }

    /** The crash reports received since this JVM started, oldest first. */
    public static List<String> crashReports() {
        return CRASH_REPORTS;
    }

    private static final class Router implements HttpHandler {
        private final File dataDir;
        private final File packagesDir;

        Router(File dataDir, File packagesDir) {
            this.dataDir = dataDir;
            this.packagesDir = packagesDir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            int status;
            try {
                if (method.equals("POST") && path.equals("/resources")) {
                    status = dataTree(exchange);
                } else if (method.equals("POST") && (path.equals("/ad/management/get_configures_list/v3")
                        || path.equals("/ad/management/get_configures_list_test/v3"))) {
                    status = configs(exchange);
                } else if (method.equals("POST") && path.equals("/crash")) {
                    status = crashReport(exchange);
                } else if (method.equals("GET") && path.equals("/time")) {
                    status = send(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis()));
                } else if (method.equals("GET") && path.startsWith("/package/")) {
                    status = sendFile(exchange, "application/octet-stream",
                            fileIn(packagesDir, path.substring("/package/".length()), ""));
                } else if (method.equals("GET") && path.startsWith("/image/") && path.endsWith(".png")) {
                    String name = path.substring("/image/".length(), path.length() - ".png".length());
                    status = sendFile(exchange, "image/png",
                            fileIn(new File(dataDir, "packages"), name, "/cover.png"));
                } else {
                    status = send(exchange, 404, "text/plain", "no such endpoint: " + method + " " + path);
                }
            } catch (RuntimeException e) {
                status = send(exchange, 500, "text/plain", e.toString());
            }
            System.out.println(method + " " + path + " -> " + status);
        }

        private int dataTree(HttpExchange exchange) throws IOException {
            Object request;
            try {
                request = Json.parse(readBody(exchange));
            } catch (IllegalArgumentException e) {
                return send(exchange, 400, "text/plain", e.getMessage());
            }
            Object id = request instanceof Map ? ((Map<?, ?>) request).get("request_id") : null;
            if (!(id instanceof Number)) {
                return send(exchange, 400, "text/plain", "request_id missing");
            }
            Catalogue catalogue = new Catalogue(new File(dataDir, "catalogue.json"));
            Map<String, Object> tree = catalogue.subtree(((Number) id).longValue(), baseUrl(exchange));
            if (tree == null) {
                return send(exchange, 404, "text/plain", "no data tree " + id);
            }
            return send(exchange, 200, "application/json", Json.write(tree));
        }

        /** Keeps a crash report that is a JSON object with a stack trace; see crashReports(). */
        private int crashReport(HttpExchange exchange) throws IOException {
            String body = readBody(exchange);
            Object report;
            try {
                report = Json.parse(body);
            } catch (IllegalArgumentException e) {
                return send(exchange, 400, "text/plain", e.getMessage());
            }
            if (!(report instanceof Map) || !(((Map<?, ?>) report).get("stack_trace") instanceof String)) {
                return send(exchange, 400, "text/plain", "stack_trace missing");
            }
            CRASH_REPORTS.add(body);
            return send(exchange, 200, "application/json", "{\"saved\":" + CRASH_REPORTS.size() + "}");
        }

        private int configs(HttpExchange exchange) throws IOException {
            String data = formField(readBody(exchange), "data");
            Object request;
            try {
                request = Json.parse(new String(Base64.getDecoder().decode(data == null ? "" : data),
                        StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                return send(exchange, 400, "text/plain", "bad data field: " + e.getMessage());
            }
            Object ids = request instanceof Map ? ((Map<?, ?>) request).get("server_ids") : null;
            if (!(ids instanceof List)) {
                return send(exchange, 400, "text/plain", "server_ids missing");
            }
            List<Object> items = new ArrayList<>();
            for (Object id : (List<?>) ids) {
                File file = new File(dataDir, "configs/" + id + ".json");
                if (id instanceof Number && file.isFile()) {
                    items.add(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("", items);
            String encoded = Base64.getEncoder().encodeToString(Json.write(answer).getBytes(StandardCharsets.UTF_8));
            return send(exchange, 200, "text/plain", encoded);
        }

        /** dir/name + suffix, or null when name is empty or would leave dir. */
        private static File fileIn(File dir, String name, String suffix) {
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
                return null;
            }
            return new File(dir, name + suffix);
        }

        private static String baseUrl(HttpExchange exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            return "http://" + host;
        }

        private static String formField(String body, String field) throws IOException {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(field)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            return null;
        }

        private static String readBody(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static int sendFile(HttpExchange exchange, String type, File file) throws IOException {
            if (file == null || !file.isFile()) {
                return send(exchange, 404, "text/plain", "not found");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            try {
                Files.copy(file.toPath(), out);
            } finally {
                out.close();
            }
            return 200;
        }

        private static int send(HttpExchange exchange, int status, String type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return status;
        }
    }
}
