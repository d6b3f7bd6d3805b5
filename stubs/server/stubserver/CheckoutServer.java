/*
 * Checkout server part of the stub server: stands in for the server that WDPay asks for a channel's payment
 * order. It knows apps of its own (appid -> appSecret, in memory), checks the request's sign
 * (md5 of appid + bill_no + total_fee + appSecret) and the bill, and answers an order computed from the bill:
 * a 21-digit tn for uppay, an order text for alipay and wepay.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CheckoutServer implements HttpHandler {

    public static final String APP_ID = "wd-test-app";
    public static final String APP_SECRET = "wd-test-secret";

    private final Map<String, String> apps = new HashMap<>();

    public static void register(HttpServer server) {
        CheckoutServer checkout = new CheckoutServer();
        checkout.apps.put(APP_ID, APP_SECRET);
        server.createContext("/checkout/pay", checkout);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String appid = p.get("appid"), billNo = p.get("bill_no"), fee = p.get("total_fee"), title = p.get("title");
        String channel = p.get("channel"), secret = apps.get(appid);
        if (secret == null || !md5(appid + billNo + fee + secret).equals(p.get("sign"))) {
            StubServer.reply(exchange, 200, error("APP_INVALID", "appid或appSecret不正确"));
        } else if (empty(billNo) || empty(title) || !fee.matches("[1-9][0-9]{0,15}")) {
            StubServer.reply(exchange, 200, error("PARAM_INVALID", "订单号、标题不能为空，金额须大于0"));
        } else if (!Arrays.asList("uppay", "alipay", "wepay").contains(channel)) {
            StubServer.reply(exchange, 200, error("CHANNEL_INVALID", "不支持的支付渠道"));
        } else {
            String digest = md5(appid + channel + billNo + fee);
            String order = "uppay".equals(channel)
                    ? (new BigInteger(digest, 16).toString() + "000000000000000000000").substring(0, 21)
                    : "app_id=" + appid + "&channel=" + channel + "&bill_no=" + URLEncoder.encode(billNo, "UTF-8")
                    + "&total_fee=" + fee + "&subject=" + URLEncoder.encode(title, "UTF-8") + "&sign=" + digest;
            StubServer.reply(exchange, 200, "{\"result_code\":0,\"result_msg\":\"OK\",\"order\":\"" + order + "\"}");
        }
    }

    private static String error(String code, String detail) {
        return "{\"result_code\":1,\"result_msg\":\"" + code + "\",\"err_detail\":\"" + detail + "\"}";
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
