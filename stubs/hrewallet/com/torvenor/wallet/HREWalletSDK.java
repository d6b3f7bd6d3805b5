/*
 * Stand-in for the bank's wallet SDK class com.torvenor.wallet.HREWalletSDK, which no registry
 * serves and which SHRBWalletSDK loads from the asset HREWalletSDK_encrypt.jar (under Robolectric the
 * class comes from the class path). Only the static methods SHRBWalletSDK looks up. Replies go to the
 * Handler as {returnCode "000000" | "999999", returnMsg, errorCode, errorMsg, ...}; the request calls
 * build the "data" map WalletActivity checks; the wallet screens end WalletActivity with a "data"
 * result that says the user cancelled (returnCode "999001") unless a test sets another answer: a
 * request takes the answer into its data when it comes in, and the answer is back to cancel for the
 * next one, whether or not a screen opens. Of each transaction it completes the stand-in notifies the
 * payment platform at platformUrl, as a bank does: a POST to /pwserver/notify with the order's
 * outTradeNo or, for an opening, the user's openID.
 */
package com.torvenor.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HREWalletSDK {

    public static final String SUCCESS = "000000";
    public static final String FAILURE = "999999";
    public static final String CANCEL = "999001";

    private static String appId;
    private static boolean approved;
    // openID -> personUnionID of the wallets opened with this stand-in
    private static final Map<String, String> wallets = new ConcurrentHashMap<String, String>();
    // answer of the next request; a test sets another one for its own call
    private static String answer = CANCEL;
    // payment platform's address for the completion notices (runs and tests: the stub server)
    public static String platformUrl = "";

    /** The next request's wallet screen ends with this returnCode (later requests answer cancel again). */
    public static void setAnswer(String returnCode) {
        answer = returnCode;
    }

    public static void initCrashLog(Context context) {
    }

    public static void initWithAppID(String applicationId, Context context, Handler handler) {
        appId = applicationId;
        approved = false;
        reply(handler, SUCCESS, "初始化成功", null);
    }

    /** The platform signs the random with the app id: sign = sha256hex(appId + random). */
    public static void approveDev(String sign, String random, Handler handler) {
        approved = sha256(appId + random).equals(sign);
        if (approved) {
            reply(handler, SUCCESS, "开发者验证成功", null);
        } else {
            reply(handler, FAILURE, "开发者验证失败", "sdk000002");
        }
    }

    public static void getUserIDs(String userToken, Handler handler) {
        if (!approved) {
            reply(handler, FAILURE, "未验证开发者", "sdk000002");
        } else if (userToken == null || userToken.length() == 0) {
            reply(handler, FAILURE, "未调用一键登录", "sdk010003");
        } else {
            String openID = "OP" + sha256(appId + ":" + userToken).substring(0, 30);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("openID", openID);
            map.put("personUnionID", personUnionID(openID));
            replyMap(handler, SUCCESS, "成功", null, map);
        }
    }

    public static ConcurrentHashMap bindCard(String openID, Map extral) {
        return data(openID, personUnionID(openID), extral, null);
    }

    public static ConcurrentHashMap addCard(String openID, String personUnionID, Map extral) {
        return data(openID, personUnionID, extral, null);
    }

    public static ConcurrentHashMap deposits(String openID, String personUnionID, String tranAmt, Map extral) {
        HashMap trade = new HashMap();
        trade.put("tranAmt", tranAmt);
        return data(openID, personUnionID, extral, trade);
    }

    public static ConcurrentHashMap withdraw(String openID, String personUnionID, String tranAmt, Map extral) {
        return deposits(openID, personUnionID, tranAmt, extral);
    }

    public static ConcurrentHashMap accountPlain(String openID, String personUnionID, Map extral) {
        return data(openID, personUnionID, extral, null);
    }

    public static ConcurrentHashMap orderPay(String openID, String personUnionID, String mchName, String mchID,
                                             String outTradeNo, String random, String sign, String payAmt,
                                             String discountAmt, String payFee, String feeType, Map extral) {
        HashMap trade = new HashMap();
        trade.put("mchName", mchName);
        trade.put("mchID", mchID);
        trade.put("outTradeNo", outTradeNo);
        trade.put("random", random);
        trade.put("sign", sign);
        trade.put("payAmt", payAmt);
        trade.put("discountAmt", discountAmt);
        trade.put("payFee", payFee);
        trade.put("feeType", feeType);
        return data(openID, personUnionID, extral, trade);
    }

    /** Wallet screen of a request (type: WalletActivity's BIND_CARD ... ADD_CARD). */
    public static void initWalletLayout(Activity activity, ConcurrentHashMap params, Integer type) {
        show(activity, "钱包业务 " + type + " " + params.get("tradeData"));
        end(activity, params, answerOf(params), type == 1);
    }

    /** Open-wallet screen: on success the wallet gets its personUnionID. */
    public static void initOpenWalletLayout(Activity activity, ConcurrentHashMap params) {
        show(activity, "开通钱包");
        end(activity, params, answerOf(params), true);
    }

    public static void walletBackPressed(Activity activity) {
        end(activity, new ConcurrentHashMap(), CANCEL, false);
    }

    public static void putDataToLayout(Integer resultCode, Intent data) {
    }

    private static void show(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText("银行钱包（模拟）: " + text);
        activity.setContentView(view);
    }

    private static void end(Activity activity, Map params, String code, boolean openWallet) {
        HashMap result = new HashMap();
        result.put("returnCode", code);
        if (SUCCESS.equals(code)) {
            String openID = (String) params.get("openID");
            if (openWallet) {
                wallets.put(openID, "PU" + sha256(openID + System.nanoTime()).substring(0, 30));
            }
            Object tradeNo = ((Map) params.get("extraMessage")).get("outTradeNo");
            if (openWallet) {
                notifyPlatform("openID", openID);
            } else if (tradeNo != null) {
                notifyPlatform("outTradeNo", tradeNo);
            }
            result.put("returnMsg", "交易成功");
            result.put("openID", openID);
            result.put("personUnionID", personUnionID(openID));
            if (params.get("tradeData") != null) {
                result.put("tradeData", params.get("tradeData"));
            }
        } else {
            String msg = CANCEL.equals(code) ? "用户取消" : "交易失败";
            result.put("returnMsg", msg);
            result.put("errorCode", code);
            result.put("errorMsg", msg);
        }
        Intent intent = new Intent();
        intent.putExtra("data", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /** The answer the request took when it came in (cancel for a screen opened without one). */
    private static String answerOf(Map params) {
        return params.get("answer") == null ? CANCEL : (String) params.get("answer");
    }

    /** Tells the payment platform that the bank completed a transaction. */
    private static void notifyPlatform(String key, Object value) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(platformUrl + "/pwserver/notify").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write((key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8")).getBytes("UTF-8"));
            connection.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String personUnionID(String openID) {
        String id = openID == null ? null : wallets.get(openID);
        return id == null ? "" : id;
    }

    private static ConcurrentHashMap data(String openID, String personUnionID, Map extral, HashMap trade) {
        ConcurrentHashMap map = new ConcurrentHashMap();
        map.put("openID", openID);
        map.put("personUnionID", personUnionID);
        map.put("extraMessage", extral == null ? new HashMap() : new HashMap(extral));
        map.put("answer", answer);
        answer = CANCEL;
        if (trade != null) {
            map.put("tradeData", trade);
        }
        return map;
    }

    private static void reply(Handler handler, String code, String msg, String errorCode) {
        replyMap(handler, code, msg, errorCode, new HashMap<String, Object>());
    }

    private static void replyMap(Handler handler, String code, String msg, String errorCode, Map<String, Object> map) {
        map.put("returnCode", code);
        map.put("returnMsg", msg);
        if (errorCode != null) {
            map.put("errorCode", errorCode);
            map.put("errorMsg", msg);
        }
        Message message = handler.obtainMessage();
        message.obj = map;
        handler.sendMessage(message);
    }

    private static String sha256(String text) {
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
