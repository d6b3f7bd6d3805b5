/*
 * Stands in for the place search of the map pages: the places of its own list whose name or kind
 * contains the keyword, nearest to the given position first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PlaceSearchServer {

    /** name, kind, address, latitude, longitude */
    static final Object[][] PLACES = {
            {"翠湖药店", "药店", "五华区翠湖南路12号", 25.0455, 102.7050},
            {"东风大药房", "药店", "盘龙区东风东路88号", 25.0410, 102.7180},
            {"春城药店", "药店", "官渡区春城路201号", 25.0200, 102.7300},
            {"市第一人民医院", "医院", "五华区金碧路157号", 25.0360, 102.7030},
            {"市中医医院", "医院", "五华区光华街120号", 25.0420, 102.7120},
            {"西山区人民医院", "医院", "西山区前兴路288号", 25.0150, 102.6900},
    };

    public static void register(HttpServer server) {
        // GET ?keyword=&lat=&lng=
        server.createContext("/place/search", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StatisticsServer.params(exchange.getRequestURI().getRawQuery());
                final double lat;
                final double lng;
                try {
                    lat = Double.parseDouble(params.get("lat"));
                    lng = Double.parseDouble(params.get("lng"));
                } catch (RuntimeException e) {
                    StubServer.reply(exchange, 400, "{\"message\":\"lat and lng needed\"}");
                    return;
                }
                String keyword = String.valueOf(params.get("keyword"));
                List<JsonObject> found = new ArrayList<>();
                for (Object[] place : PLACES) {
                    if (((String) place[0]).contains(keyword) || place[1].equals(keyword)) {
                        JsonObject json = new JsonObject();
                        json.addProperty("name", (String) place[0]);
                        json.addProperty("address", (String) place[2]);
                        json.addProperty("lat", (Double) place[3]);
                        json.addProperty("lng", (Double) place[4]);
                        json.addProperty("distance", Math.round(metres(lat, lng, (Double) place[3], (Double) place[4])));
                        found.add(json);
                    }
                }
                Collections.sort(found, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong());
                    }
                });
                JsonArray places = new JsonArray();
                for (JsonObject json : found) {
                    places.add(json);
                }
                JsonObject answer = new JsonObject();
                answer.add("places", places);
                StubServer.reply(exchange, 200, answer.toString());
            }
        });
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
