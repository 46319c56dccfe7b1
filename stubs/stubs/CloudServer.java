// Stand-in for the cloud save backend that cloudsync.SyncServer posts to, on the local server under /CloudSync/. Per
// user (the storage id posted) it keeps the prefs zip last posted and the install (uid) that posted it. A post from
// that install, or for a user it has nothing for, is stored and answered "ok"; one from another install is answered
// "latestDataPresentOnServer" with that install's id and the path of the zip it keeps; an app version below
// minVersion is answered "updateRequired".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudServer implements HttpHandler {
    private static CloudServer instance;

    /** The lowest app version it serves, e.g. "2.0"; null serves all. */
    public volatile String minVersion;
    private final Map<String, String[]> saves = new ConcurrentHashMap<>();

    public static synchronized CloudServer start() throws IOException {
        LocalServer server = LocalServer.start();
        if (instance == null) server.handle("/CloudSync/", instance = new CloudServer());
        return instance;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.startsWith("/CloudSync/data/")) {
            String[] save = saves.get(path.substring("/CloudSync/data/".length()));
            reply = save == null ? null : Base64.getDecoder().decode(save[1]);
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            String user = form.get("user");
            String[] save = saves.get(user);
            String fields;
            if (minVersion != null && compare(form.get("appVersion"), minVersion) < 0) {
                fields = "\"status\":\"updateRequired\",\"title\":\"Update required\",\"message\":\"Please install version " + minVersion + ".\"";
            } else if (save != null && !save[0].equals(form.get("uid"))) {
                fields = "\"status\":\"latestDataPresentOnServer\",\"installation_id\":\"" + save[0] + "\",\"url\":\"/CloudSync/data/" + user + "\"";
            } else {
                saves.put(user, new String[]{form.get("uid"), form.get("data")});
                fields = "\"status\":\"ok\"";
            }
            reply = ("{" + fields + ",\"userPK\":\"" + user + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** Dotted versions compared number by number: "1.10" is above "1.9". */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
