/*
 * Stub server part (the wallet): a small working stand-in for the wallet's payment platform, which can't
 * be had here. Form POSTs to /pwserver/<name>; JSON replies with returnCode "00" on success. It knows
 * its own merchants (below); users, cards and orders live in memory. Placed orders and account openings
 * are pending: they count (balance, order and transaction lists, user and wallet state) only once the
 * bank SDK stand-in notifies that it completed them, a POST to /pwserver/notify with the order's
 * outTradeNo or, for an opening, the user's openID (the bank's: "OP" + sha256hex(fundAppId + ":" +
 * sequcence), 32 characters). The init sign is sha256hex(fundAppId + random), which the bank SDK
 * stand-in checks in approveDev.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentPlatform implements HttpHandler {

    /** merAppId, merAppKey, fundAppId, merName, merId */
    static final String[][] MERCHANTS = {
            {"100001", "wdkey0123456789", "HR2018000000000000000001", "测试商户", "M1000001"},
    };

    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, List<Map<String, String>>> cards = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> pending = new ArrayList<>();
    // openID -> openAccount request, until the bank completes the opening
    private final Map<String, Map<String, String>> openings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/pwserver/".length());
        StubServer.reply(exchange, 200, JSON.toJSONString("notify".equals(name) ? completed(q) : answer(name, q)));
    }

    private Map<String, Object> answer(String name, Map<String, String> q) {
        String[] mer = null;
        for (String[] m : MERCHANTS) {
            if (m[0].equals(q.get("merAppId"))) {
                mer = m;
            }
        }
        if (mer == null || ("init".equals(name) && !mer[1].equals(q.get("merAppKey")))) {
            return code("01", "商户号或商户密钥错误");
        }
        if ("init".equals(name)) {
            String rnd = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
            return code("00", "成功", "fundAppId", mer[2], "random", rnd, "sign", sha256(mer[2] + rnd));
        }
        String userKey = mer[0] + "/" + q.get("merUserId");
        if ("login".equals(name)) {
            if (q.get("merUserId") == null) {
                return code("02", "用户ID为空");
            }
            if (!users.containsKey(userKey)) {
                Map<String, String> user = new HashMap<>();
                user.put("sequcence", sha256(userKey + random.nextLong()).substring(0, 32));
                user.put("openID", "OP" + sha256(mer[2] + ":" + user.get("sequcence")).substring(0, 30));
                users.put(userKey, user);
                cards.put(userKey, new ArrayList<Map<String, String>>());
            }
            return code("00", "成功", "sequcence", users.get(userKey).get("sequcence"));
        }
        Map<String, String> user = users.get(userKey);
        if (user == null) {
            return code("04", "用户未登录");
        }
        List<Map<String, String>> userCards = cards.get(userKey);
        switch (name) {
            case "deposits":
            case "enchashment": {
                BigDecimal amt = amount(q.get("tranAmt"));
                if (amt == null || amt.signum() <= 0) {
                    return code("03", "金额有误");
                }
                String orderId = order(userKey, "deposits".equals(name) ? "2" : "3", amt, null);
                return code("00", "成功", "orderId", orderId, "tranAmt", amt.toPlainString());
            }
            case "pay": {
                BigDecimal pay = amount(q.get("payAmt"));
                BigDecimal discount = amount(q.get("discountAmt"));
                BigDecimal fee = amount(q.get("payFee"));
                if (pay == null || discount == null || fee == null || pay.signum() <= 0
                        || pay.subtract(discount).compareTo(fee) != 0) {
                    return code("03", "金额有误");
                }
                order(userKey, "4", fee, q.get("outTradeNo"));
                String rnd = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
                return code("00", "成功", "outTradeNo", q.get("outTradeNo"), "discountAmt", discount.toPlainString(),
                        "payFee", fee.toPlainString(), "totalFee", pay.toPlainString(), "random", rnd,
                        "sign", sha256(mer[1] + q.get("outTradeNo") + fee.toPlainString() + rnd), "merName", mer[3], "merId", mer[4]);
            }
            case "openAccount":
                if (user.containsKey("realName")) {
                    return code("05", "用户已开户");
                }
                // fall through: the first card, held with the opening
            case "addCard": {
                if (q.get("cardNo") == null || q.get("mobile") == null) {
                    return code("02", "卡号或手机号为空");
                }
                if ("openAccount".equals(name)) {
                    openings.put(user.get("openID"), q);
                } else {
                    userCards.add(card(q));
                }
                return code("00", "成功");
            }
            case "queryAccountBalance": {
                BigDecimal balance = BigDecimal.ZERO.setScale(2);
                for (Map<String, String> o : orders) {
                    if (o.get("user").equals(userKey)) {
                        BigDecimal amt = new BigDecimal(o.get("tranAmt"));
                        balance = "2".equals(o.get("type")) ? balance.add(amt) : balance.subtract(amt);
                    }
                }
                return code("00", "成功", "balance", balance.toPlainString());
            }
            case "queryBindedCardList":
                return code("00", "成功", "cardList", userCards);
            case "queryOrderList":
            case "queryTransactionList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> o : orders) {
                    if (o.get("user").equals(userKey) && o.get("type").equals(q.get("queryType"))) {
                        list.add(o);
                    }
                }
                return code("00", "成功", "queryOrderList".equals(name) ? "orderList" : "transList", list);
            }
            case "queryUserInfo":
                return code("00", "成功", "realName", user.get("realName"), "identity", mask(user.get("identity")),
                        "mobile", mask(user.get("mobile")));
            case "queryAccountMsg":
                return code("00", "成功", "walletState", user.containsKey("realName") ? "1" : "0",
                        "cardCount", String.valueOf(userCards.size()));
            default:
                return code("99", "未知接口");
        }
    }

    private String order(String userKey, String type, BigDecimal amt, String id) {
        Map<String, String> o = new HashMap<>();
        o.put("orderId", id == null ? String.format("D%08d", orders.size() + pending.size() + 1) : id);
        o.put("user", userKey);
        o.put("type", type);
        o.put("tranAmt", amt.toPlainString());
        pending.add(o);
        return o.get("orderId");
    }

    /** The bank completed a transaction: the pending order outTradeNo, or the opening of the user openID, now counts. */
    private Map<String, Object> completed(Map<String, String> q) {
        for (Map<String, String> o : pending) {
            if (o.get("orderId").equals(q.get("outTradeNo"))) {
                pending.remove(o);
                orders.add(o);
                return code("00", "成功");
            }
        }
        Map<String, String> open = openings.remove(q.get("openID"));
        if (open == null) {
            return code("06", "无待完成的交易");
        }
        String userKey = open.get("merAppId") + "/" + open.get("merUserId");
        users.get(userKey).put("realName", open.get("realName"));
        users.get(userKey).put("identity", open.get("identity"));
        users.get(userKey).put("mobile", open.get("mobile"));
        cards.get(userKey).add(card(open));
        return code("00", "成功");
    }

    private static Map<String, String> card(Map<String, String> q) {
        Map<String, String> card = new HashMap<>();
        card.put("cardNo", mask(q.get("cardNo")));
        card.put("mobile", mask(q.get("mobile")));
        return card;
    }

    private static Map<String, Object> code(String code, String msg, Object... kv) {
        Map<String, Object> map = new HashMap<>();
        map.put("returnCode", code);
        map.put("returnMsg", msg);
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** An amount of at most two decimals, or null. */
    private static BigDecimal amount(String text) {
        return text != null && text.matches("(0|[1-9]\\d{0,11})(\\.\\d{1,2})?") ? new BigDecimal(text).setScale(2) : null;
    }

    private static String mask(String text) {
        return text == null || text.length() < 8 ? text : text.substring(0, 3) + "****" + text.substring(text.length() - 4);
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
