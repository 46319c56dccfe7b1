// Stand-in for the HTTP servers the code names (error reports, config, downloads, cloud save): one server on the
// loopback. A POST or PUT is kept per path and is what a GET of that path serves; else a GET serves the file at that
// path under the data folder, else 404. A POST answers with that file, or nothing. start() points Java's plain-http
// proxy settings at it, so the URLs in the code stay as written.
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalServer {
    private static LocalServer instance;

    /** Folder whose files are served by path; null serves none. */
    public volatile File data;
    private final HttpServer server;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();

    /** Starts the server once and points http.proxyHost/http.proxyPort at it (every call, as system properties are global). */
    public static synchronized LocalServer start() throws IOException {
        if (instance == null) instance = new LocalServer();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        // read by the RedirectTraffic stand-in, which sends https calls here
        System.setProperty("redirect.server", "http://" + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        return instance;
    }

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request line holds the absolute URI: only its path names what is asked for.
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean get = exchange.getRequestMethod().equals("GET");
            if (!get) {
                stored.put(path, body);
                posted.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(new String(body, StandardCharsets.UTF_8));
            }
            File file = data == null ? null : new File(data, path);
            byte[] reply = get && stored.containsKey(path) ? stored.get(path)
                : file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : get ? null : new byte[0];
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
            if (reply != null) exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    /** Stores a body at a path, as a POST would, without counting it as posted. */
    public void put(String path, String body) {
        stored.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The bodies POSTed or PUT to a path, oldest first. */
    public List<String> posted(String path) {
        return posted.getOrDefault(path, Collections.emptyList());
    }

    /** Forgets all that was stored and posted. */
    public void clear() {
        stored.clear();
        posted.clear();
    }

    /** Hands the requests under a path to another stand-in's handler. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }
}
