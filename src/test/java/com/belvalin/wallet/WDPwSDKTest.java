/*
 * Tests the wallet SDK front end, WDPwSDK, against a local stub server that plays both the pay
 * server and the HREWalletSDK platform. Each call takes a parameter map and a Result that receives
 * the answer. code() and await() from WalletTestSupport read that answer. The usual order is init,
 * then login for an openID, then trade calls. A trade call opens a wallet screen that runEntry
 * completes, with an outcome chosen by HREWalletSDK.setAnswer. Queries then read the state left
 * behind by those trades.
 */
package com.belvalin.wallet;

import static com.belvalin.wallet.WalletTestSupport.MER_APP_ID;
import static com.belvalin.wallet.WalletTestSupport.MER_APP_KEY;
import static com.belvalin.wallet.WalletTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvalin.wallet.WalletTestSupport.Result;
import com.sun.net.httpserver.HttpServer;
import com.torvenor.wallet.HREWalletSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WDPwSDKTest {

    /**
     * The SDK is reached through a shared instance, so state from one call can affect the next.
     * This is why a second init is refused while the first one is still in progress.
     */
    private final WDPwSDK sdk = WDPwSDK.getInstance();
    private StubServer server;
    private Activity caller;

    /**
     * Both static URLs are set to a freshly started server before every test. Any test that
     * changes payServerUrl is therefore reset for the next one.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WDGlobalSetting.payServerUrl = server.url();
        HREWalletSDK.platformUrl = server.url();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Context, merchant id and merchant key are the three init parameters; tests vary one at a
     * time to reach each failure.
     */
    private Result init(Object context, String id, String key) {
        Result r = new Result();
        sdk.initWalletSDK(map("Context", context, "merAppId", id, "merAppKey", key), r);
        return r;
    }

    @Test
    public void initRunsPlatformThenBankAndRejectsASecondInitMeanwhile() throws Exception {
        Result first = init(caller, MER_APP_ID, MER_APP_KEY);
        // The second init is started before the first answer has been read, so it arrives while
        // the first is still running and is refused with PROCESS_ERROR. The first init still
        // succeeds.
        Result second = init(caller, MER_APP_ID, MER_APP_KEY);
        assertEquals("PROCESS_ERROR", second.code());
        assertEquals("SUCCESS", first.code());
    }

    @Test
    public void initFailures() throws Exception {
        // Malformed merchant ids and keys are refused with a message before any request is made. A
        // well-formed key with one extra character gets code 01 instead.
        assertEquals("参数有误：请输入正确的商户ID！", init(caller, "10000", MER_APP_KEY).await().get("returnMsg"));
        assertEquals("参数有误：请输入正确的商户密钥！", init(caller, MER_APP_ID, "wdkey0123").await().get("returnMsg"));
        assertEquals("01", init(caller, MER_APP_ID, MER_APP_KEY + "x").code());
        // A context without the bank asset gets past the platform step but fails in the bank step,
        // with code CHHR_ERROR and message 999999.
        Map<String, Object> bank = init(WalletTestSupport.noAsset(caller), MER_APP_ID, MER_APP_KEY).await();
        assertEquals("CHHR_ERROR", bank.get("returnCode"));
        assertEquals("999999", bank.get("returnMsg"));
    }

    @Test
    public void initRejectsBadPlatformData() throws Exception {
        String[] reply = new String[1];
        // Port 0 lets the system choose a free loopback port. The handler reads reply[0] on every
        // request, so each case only has to change that array element.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> StubServer.reply(ex, 200, reply[0]));
        fake.start();
        WDGlobalSetting.payServerUrl = "http://127.0.0.1:" + fake.getAddress().getPort();
        String good = "HR2018000000000000000001";
        // Each case is a fundAppId, a random value, a sign and the expected message. The first
        // three break one field at a time: a shorter fundAppId, a shorter random value, a short
        // sign. The last is well formed everywhere.
        String[][] cases = {
                {"HR20180000000000000001", "a1b2c3d4", good + good, "服务器商户id配置异常！"},
                {good, "a1b2c", good + good, "随机数异常！"},
                {good, "a1b2c3d4", "0123456789abcdef", "加密信息异常！"},
                {good, "a1b2c3d4", good + good, "sdk000002"}, // the bank rejects the sign
        };
        try {
            for (String[] c : cases) {
                reply[0] = "{\"returnCode\":\"00\",\"fundAppId\":\"" + c[0] + "\",\"random\":\"" + c[1] + "\",\"sign\":\"" + c[2] + "\"}";
                assertEquals(c[3], init(caller, MER_APP_ID, MER_APP_KEY).await().get("returnMsg"));
            }
            // A reply that is not JSON is reported as SERVER_ERROR rather than by message.
            reply[0] = "not json";
            assertEquals("SERVER_ERROR", init(caller, MER_APP_ID, MER_APP_KEY).code());
        } finally {
            fake.stop(0);
        }
        // The fake server has been stopped, so nothing listens on its port any more, and the
        // request fails as NET_ERROR.
        WDGlobalSetting.payServerUrl = "http://127.0.0.1:" + fake.getAddress().getPort();
        assertEquals("NET_ERROR", init(caller, MER_APP_ID, MER_APP_KEY).code());
    }

    @Test
    public void loginGivesTheBankUserIdsAndNeedsAUserId() throws Exception {
        Map<String, Object> user = WalletTestSupport.initAndLogin(caller, "u1");
        assertTrue(((String) user.get("openID")).startsWith("OP"));
        // personUnionID is still empty after login, and sequence is a 32-character string.
        assertEquals("", user.get("personUnionID"));
        assertEquals(32, ((String) user.get("sequence")).length());
        Result r = new Result();
        // The same call without merUserId is refused with the user id message.
        sdk.loginWalletSDK(map("merAppId", MER_APP_ID), r);
        assertEquals("参数有误：请输入正确的用户ID！", r.await().get("returnMsg"));
    }

    private Map<String, Object> recharge(String openID, String amount) {
        return map("Activity", caller, "merAppId", MER_APP_ID, "merUserId", "u1", "tranAmt", amount,
                "openID", openID, "personUnionID", "PU1");
    }

    /**
     * The amounts fit together: payAmt 10.00 minus discountAmt 2.50 leaves 7.50. Passing 7.50 as
     * payFee gives a valid order, while any other value exercises the amount check.
     */
    private Map<String, Object> spend(String openID, String payFee) {
        return map("Activity", caller, "openID", openID, "personUnionID", "PU1", "merAppId", MER_APP_ID,
                "merUserId", "u1", "outTradeNo", "T100", "body", "药品", "detail", "感冒药", "attach", "a",
                "confirmOrder", "Y", "payAmt", "10.00", "discountAmt", "2.50", "payFee", payFee, "goodsTag", "g",
                "timeValid", "30");
    }

    @Test
    public void rechargeSpendAndExtractGoThroughTheWalletScreens() throws Exception {
        String openID = (String) WalletTestSupport.initAndLogin(caller, "u1").get("openID");
        Result cancelled = new Result();
        // No answer is set before this recharge, and its wallet screen ends as CANCEL.
        sdk.RechargeSDK(recharge(openID, "10"), cancelled);
        WalletTestSupport.runEntry(caller, cancelled);
        assertEquals("CANCEL", cancelled.code());

        Result recharged = new Result();
        // The answer is set again before every trade that should succeed.
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.RechargeSDK(recharge(openID, "10"), recharged);
        WalletTestSupport.runEntry(caller, recharged);
        assertEquals("SUCCESS", recharged.code());
        // The tranAmt of 10 sent in the request comes back formatted with two decimals.
        assertEquals("10.00", ((Map<?, ?>) recharged.success.get("tradeData")).get("tranAmt"));

        Result paid = new Result();
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.SpendSDK(spend(openID, "7.50"), paid);
        WalletTestSupport.runEntry(caller, paid);
        assertEquals("7.50", ((Map<?, ?>) paid.await().get("tradeData")).get("payFee"));

        Result extracted = new Result();
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.ExtractSDK(map("Activity", caller, "openID", openID, "personUnionID", "PU1", "merAppId", MER_APP_ID,
                "merUserId", "u1", "tranAmt", "1.5"), extracted);
        WalletTestSupport.runEntry(caller, extracted);
        assertEquals("SUCCESS", extracted.code());
        // The balance is read only after all four trades have finished.
        Result balance = new Result();
        sdk.queryAccountBalance(map("merAppId", MER_APP_ID, "merUserId", "u1"), balance);
        assertEquals("1.00", balance.await().get("balance")); // 10 - 7.50 - 1.5; the cancelled recharge does not count
    }

    @Test
    public void tradeRequestsReportTheFirstBadField() throws Exception {
        String openID = (String) WalletTestSupport.initAndLogin(caller, "u1").get("openID");
        Map<String, Object> noActivity = recharge(openID, "10");
        noActivity.remove("Activity");
        Map<String, Object> badPay = spend(openID, "7.50");
        badPay.put("payAmt", "1.234");
        // badPay has two bad fields, payAmt with three decimals and a null goodsTag, but only the
        // payAmt message is expected, because checking stops at the first bad field.
        badPay.put("goodsTag", null);
        // Each case gives the parameters, the call to make and the expected message. The second
        // recharge has both a null openID and a negative amount, yet tranAmt is reported, so the
        // amount is checked first.
        Object[][] cases = {
                {recharge(openID, "0"), "Recharge", "tranAmt参数有误"},
                {recharge(null, "-1"), "Recharge", "tranAmt参数有误"},
                {noActivity, "Recharge", "activity参数有误"},
                {badPay, "Spend", "参数有误：payAmt！"},
                {spend(openID, "7.49"), "Spend", "金额有误"}, // the platform checks payFee = payAmt - discountAmt
                {map("Activity", caller, "openID", openID, "merAppId", MER_APP_ID), "Extract", "personUnionID参数有误"},
        };
        for (Object[] c : cases) {
            Result r = new Result();
            // The unchecked cast is safe by construction, since every first element in the cases
            // table is a map.
            Map<String, Object> params = (Map<String, Object>) c[0];
            if ("Recharge".equals(c[1])) {
                sdk.RechargeSDK(params, r);
            } else if ("Spend".equals(c[1])) {
                sdk.SpendSDK(params, r);
            } else {
                sdk.ExtractSDK(params, r);
            }
            assertEquals(c[2], r.await().get("returnMsg"));
        }
    }

    @Test
    public void openWalletAddCardAndQueries() throws Exception {
        String openID = (String) WalletTestSupport.initAndLogin(caller, "u1").get("openID");
        Map<String, Object> open = map("Activity", caller, "openID", openID, "merAppId", MER_APP_ID, "merUserId", "u1",
                "realName", "张三", "cardNo", "6222020000000001", "identity", "110101199001011234", "mobile", "13800000000");
        Result opened = new Result();
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.BuildWalletSDK(open, opened);
        WalletTestSupport.runEntry(caller, opened);
        // Opening the wallet returns a personUnionID starting with PU, which the later add-card
        // call uses.
        String personUnionID = (String) opened.await().get("personUnionID");
        assertTrue(personUnionID.startsWith("PU"));
        Result again = new Result();
        sdk.BuildWalletSDK(open, again);
        assertEquals("05", again.code()); // 用户已开户

        Result added = new Result();
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.AddCardSDK(map("Activity", caller, "openID", openID, "personUnionID", personUnionID, "merAppId", MER_APP_ID,
                "merUserId", "u1", "cardNo", "6222020000000002", "mobile", "13800000001"), added);
        WalletTestSupport.runEntry(caller, added);
        assertEquals("SUCCESS", added.code());

        Result order = new Result();
        HREWalletSDK.setAnswer(HREWalletSDK.SUCCESS);
        sdk.RechargeSDK(recharge(openID, "10"), order);
        WalletTestSupport.runEntry(caller, order);
        Map<String, Object> user = map("merAppId", MER_APP_ID, "merUserId", "u1");
        Result r = new Result();
        sdk.queryAccountBalance(user, r);
        assertEquals("10.00", r.await().get("balance"));
        // Each query gets a fresh Result, so an answer from an earlier call is never read back as
        // the next one.
        sdk.queryBindedCardList(user, r = new Result());
        // Card numbers come back masked, keeping the first three and last four digits, and the
        // card from opening the wallet is listed first.
        assertEquals("622****0001", ((Map<?, ?>) ((List<?>) r.await().get("cardList")).get(0)).get("cardNo"));
        sdk.queryOrderList(map("merAppId", MER_APP_ID, "merUserId", "u1", "queryType", WDPwSDK.Query_Recharge), r = new Result());
        assertEquals(1, ((List<?>) r.await().get("orderList")).size());
        sdk.queryTransactionList(map("merAppId", MER_APP_ID, "merUserId", "u1", "queryType", WDPwSDK.Query_Spend), r = new Result());
        assertEquals(0, ((List<?>) r.await().get("transList")).size());
        sdk.queryTransactionList(user, r = new Result());
        assertEquals("queryType参数有误", r.await().get("returnMsg"));
        sdk.queryuserinfo(user, r = new Result());
        assertEquals("138****0000", r.await().get("mobile"));
        sdk.queryAccountMsg(user, r = new Result());
        // The card count of 2 covers the card from opening the wallet and the added card.
        assertEquals("2", r.await().get("cardCount"));
        // An unknown merchant user gets code 04.
        sdk.queryAccountMsg(map("merAppId", MER_APP_ID, "merUserId", "nobody"), r = new Result());
        assertEquals("04", r.code());
    }
}
