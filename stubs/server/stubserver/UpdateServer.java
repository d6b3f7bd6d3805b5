/*
 * Stands in for the app update service: answers the newest build it holds for an app key (code 0),
 * or another code for a key it does not know. Builds are held in memory, cleared when a stub server starts.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {

    private static final Map<String, TreeMap<Integer, String[]>> builds = new ConcurrentHashMap<>();

    /** Holds a build of an app: its number, download address and description. */
    public static void add(String appKey, int buildVersionNo, String downloadURL, String description) {
        if (!builds.containsKey(appKey)) {
            builds.put(appKey, new TreeMap<Integer, String[]>());
        }
        builds.get(appKey).put(buildVersionNo, new String[]{downloadURL, description});
    }

    public static void register(HttpServer server) {
        builds.clear();
        // _api_key, appKey, buildVersion, buildBuildVersion as query or form fields
        server.createContext("/apiv2/app/check", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StatisticsServer.params(exchange.getRequestURI().getRawQuery());
                params.putAll(StatisticsServer.params(StubServer.body(exchange)));
                TreeMap<Integer, String[]> held = builds.get(String.valueOf(params.get("appKey")));
                JsonObject answer = new JsonObject();
                if (held == null || held.isEmpty()) {
                    answer.addProperty("code", 1216);
                    answer.addProperty("message", "应用不存在");
                } else {
                    JsonObject data = new JsonObject();
                    data.addProperty("buildVersionNo", held.lastKey());
                    data.addProperty("downloadURL", held.lastEntry().getValue()[0]);
                    data.addProperty("buildUpdateDescription", held.lastEntry().getValue()[1]);
                    answer.addProperty("code", 0);
                    answer.add("data", data);
                }
                StubServer.reply(exchange, 200, answer.toString());
            }
        });
    }
}
