// Stand-in for all the remote servers the app calls (app config, section fronts, articles, search,
// image resizer, Your News topics, the login/subscription API, the e-edition service and the Vimeo
// config endpoint, the feature-flag settings and events, the ElriFen event collector). One com.sun.net.httpserver server on 127.0.0.1 (port 8765, or the system
// property stubserver.port) serves the data files under stubserver/ on the class path, and under /config/
// also the app's src/main/res/raw files.
package com.dorbeza.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServers {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8765;

    private static HttpServer server;

    /** The JSON bodies the ElriFen client posted to /elrifen/rest/requests, oldest first. */
    public static final List<String> ELRIFEN_REQUESTS = new CopyOnWriteArrayList<>();

    private StubServers() {
    }

    /** Starts the server once; later calls return the running server's base URL. */
    public static synchronized String start() {
        if (server == null) {
            int port = Integer.getInteger("stubserver.port", DEFAULT_PORT);
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
                ContentServer content = new ContentServer();
                AccountServer accounts = new AccountServer();
                EditionServer editions = new EditionServer();
                context(s, "/config/", content::config);
                context(s, "/sections/", content::section);
                context(s, "/articles/", content::article);
                context(s, "/search", content::search);
                context(s, "/images/", content::image);
                context(s, "/thumbor/", content::resizedImage);
                context(s, "/vimeo/", content::vimeo);
                context(s, "/web/", content::webPage);
                context(s, "/dss/", accounts::dss);
                context(s, "/topics", accounts::topics);
                context(s, "/naviga/", accounts::naviga);
                context(s, "/eedition/", editions::handle);
                context(s, "/server-side/v2-settings", ex -> sendJsonBytes(ex, resource("vwo/settings.json")));
                context(s, "/elrifen/rest/requests", ex -> {
                    ELRIFEN_REQUESTS.add(body(ex));
                    sendJsonBytes(ex, "[]".getBytes(StandardCharsets.UTF_8));
                });
                context(s, "/events/t", ex -> sendJson(ex, 200, Json.of("success", true)));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not listen on " + HOST + ":" + port, e);
            }
        }
        return baseUrl();
    }

    /** Registers a handler; a handler that fails answers 500 instead of leaving the client waiting. */
    private static void context(HttpServer s, String path, HttpHandler handler) {
        s.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception | Error e) {
                sendJson(ex, 500, Json.of("returnCode", "500", "errMsg", String.valueOf(e)));
            }
        });
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://" + HOST + ":" + (server != null ? server.getAddress().getPort() : DEFAULT_PORT) + "/";
    }

    public static void main(String[] args) {
        System.out.println("stand-in servers at " + start());
    }

    // ---- helpers shared by the stand-ins ----

    /** Reads a data file shipped under stubserver/, or null when there is none. */
    static byte[] resource(String name) {
        if (name.contains("..")) return null;
        try (InputStream in = StubServers.class.getClassLoader().getResourceAsStream("stubserver/" + name)) {
            if (in != null) return in.readAllBytes();
            // the app's own res/raw configs are served as they are (the tests run in the project root)
            Path raw = Paths.get("src/main/res/raw", name.substring(name.indexOf('/') + 1));
            return name.startsWith("config/") && Files.isRegularFile(raw) ? Files.readAllBytes(raw) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static Object jsonResource(String name) {
        byte[] b = resource(name);
        return b == null ? null : Json.parse(new String(b, StandardCharsets.UTF_8));
    }

    /** The request path after the context prefix, with repeated slashes collapsed and no edge slashes. */
    static String subPath(HttpExchange ex) {
        String p = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String ctx = ex.getHttpContext().getPath();
        if (p.startsWith(ctx)) p = p.substring(ctx.length());
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static Map<String, String> query(HttpExchange ex) {
        return query(ex.getRequestURI().getRawQuery());
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    static void sendJsonBytes(HttpExchange ex, byte[] json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    static void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, Json.of("returnCode", "404", "errMsg", "Not found: " + ex.getRequestURI().getPath()));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
