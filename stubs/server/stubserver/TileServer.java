/*
 * Stands in for the map tile server of the map pages (MapFragment.tileUrl): /tiles/{z}/{x}/{y}.png is a plain
 * 256x256 PNG, one solid shade by the parity of x+y (so neighbouring tiles tell apart) with a thin border;
 * any other path under /tiles/ is 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {

    private static final Pattern TILE = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final int SIZE = 256;
    private static final int BORDER = 0xFFA0A8A0;
    private static final int[] SHADES = {0xFFE4ECDC, 0xFFCCD8C4};

    public static void register(HttpServer server) {
        // GET /tiles/{z}/{x}/{y}.png
        server.createContext("/tiles/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
                if (!tile.matches()) {
                    StubServer.reply(exchange, 404, "{\"message\":\"no such tile\"}");
                    return;
                }
                long x = Long.parseLong(tile.group(2));
                long y = Long.parseLong(tile.group(3));
                byte[] png = png(SHADES[(int) ((x + y) % 2)]);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
    }

    private static byte[] png(int shade) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                boolean edge = i == 0 || j == 0 || i == SIZE - 1 || j == SIZE - 1;
                image.setRGB(i, j, edge ? BORDER : shade);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
