/*
 * Checks the bank-side wallet rules one piece at a time rather than end to end: WalletActivity's
 * validation, Common's checks, SHRBWalletSDK without its asset, ReturnMapUtil's code mapping and
 * AsyncHttpClient. Bank SDK replies arrive as Messages on a main-looper Handler and collect in
 * replies in arrival order. Every test starts from an SDK initialised with the application
 * context.
 */
package com.torvenor.walletsdk;

import static com.belvalin.wallet.WalletTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvalin.request.AsyncHttpClient;
import com.belvalin.request.ResponseCallback;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.wallet.WalletTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    private final List<Map> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is taken as the reply Map.
            replies.add((Map) msg.obj);
        }
    };

    @Before
    public void initBankSdk() {
        SHRBWalletSDK.initWithAppID("HR2018000000000000000001", RuntimeEnvironment.getApplication(), handler);
    }

    /** The returnCode WalletActivity ends with ("999001": passed to the bank's screen, which cancels). */
    private String walletActivity(int type, Map data) {
        // The map is copied into a HashMap so it goes in as a Serializable extra. The activity
        // must finish during setup, with its returnCode in the result intent's data map.
        Intent intent = new Intent().putExtra("type", type).putExtra("data", new HashMap(data));
        Activity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return (String) ((Map) shadowOf(activity).getResultIntent().getSerializableExtra("data")).get("returnCode");
    }

    @Test
    public void walletActivityChecksAmounts() {
        // Rows are payAmt, discountAmt, payFee and the expected code. 10.00 minus 2.50 is 7.50, so
        // 7.50 passes and 7.49 gives sdk020004. A payFee of 0 passes, and 1.234, with three
        // decimals, gives sdk020005.
        String[][] pay = {{"10.00", "2.50", "7.50", "999001"}, {"10.00", "2.50", "7.49", "sdk020004"},
                {"10.00", "2.50", "0", "999001"}, {"10.00", "2.50", "1.234", "sdk020005"}};
        for (String[] c : pay) {
            Map trade = map("payAmt", c[0], "discountAmt", c[1], "payFee", c[2]);
            assertEquals(c[2], c[3], walletActivity(SHRBWalletSDK.METHOD_PAY, map("openID", "OP1", "tradeData", trade)));
        }
        // A deposit of 0 gives sdk020001, "1." passes, and "012" gives sdk020005. A withdrawal of
        // 0 gives sdk020005, while 0.01 passes.
        Object[][] amounts = {{SHRBWalletSDK.METHOD_DEPOSITS, "0", "sdk020001"}, {SHRBWalletSDK.METHOD_DEPOSITS, "1.", "999001"},
                {SHRBWalletSDK.METHOD_DEPOSITS, "012", "sdk020005"}, {SHRBWalletSDK.METHOD_WITHDRAW, "0", "sdk020005"},
                {SHRBWalletSDK.METHOD_WITHDRAW, "0.01", "999001"}};
        for (Object[] c : amounts) {
            Map data = map("openID", "OP1", "personUnionID", "PU1", "tradeData", map("tranAmt", c[1]));
            assertEquals(c[1] + "", c[2], walletActivity((Integer) c[0], data));
        }
    }

    @Test
    public void walletActivityChecksCardAndUser() {
        // Each row spoils one field of an otherwise valid bind: a 22-character name, a 5-digit
        // card, a 19-digit identity, a 12-digit mobile, or a non-empty personUnionID. The "none"
        // row only adds an unused key, so it reaches the bank screen.
        Object[][] cases = {{"realName", "张".repeat(22), "sdk010007"}, {"cardNo", "62220", "sdk010009"},
                {"identity", "1".repeat(19), "sdk010006"}, {"mobile", "1".repeat(12), "sdk010008"},
                {"personUnionID", "PU1", "sdk010001"}, {"none", "", "999001"}};
        for (Object[] c : cases) {
            Map extra = map("realName", "张三", "cardNo", "6222020000000001", "identity", "110101199001011234", "mobile", "13800000000");
            Map data = map("openID", "OP1", "personUnionID", "", "extraMessage", extra);
            (c[0].equals("personUnionID") ? data : extra).put(c[0], c[1]);
            assertEquals((String) c[0], c[2], walletActivity(SHRBWalletSDK.METHOD_BIND_CARD, data));
        }
        // Adding a card checks the mobile too, and ten digits give sdk010008.
        Map extra = map("cardNo", "6222020000000001", "mobile", "1380000000");
        assertEquals("sdk010008", walletActivity(SHRBWalletSDK.METHOD_ADD_CARD, map("openID", "OP1", "personUnionID", "PU1", "extraMessage", extra)));
        extra.put("mobile", "13800000000");
        // With a valid mobile, an empty personUnionID gives sdk010002. An empty openID gives
        // 999999.
        assertEquals("sdk010002", walletActivity(SHRBWalletSDK.METHOD_ADD_CARD, map("openID", "OP1", "personUnionID", "", "extraMessage", extra)));
        assertEquals("999999", walletActivity(SHRBWalletSDK.METHOD_ADD_CARD, map("openID", "", "extraMessage", extra)));
    }

    @Test
    public void commonChecks() {
        assertTrue(Common.checkMoneyFormat("123.45"));
        assertFalse(Common.checkMoneyFormat(null));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // checkData returns false when the data passes, and it leaves the activity running.
        assertFalse(Common.checkData(new HashMap(map("openID", "OP1", "personUnionID", "")), 0, activity));
        assertFalse(activity.isFinishing());
        // An empty appAccessToken fails the check. The method returns true, puts errorMsg in the
        // result and finishes the activity.
        assertTrue(Common.checkData(new HashMap(map("appAccessToken", "")), 0, activity));
        assertEquals("请先验证开发者", ((Map) shadowOf(activity).getResultIntent().getSerializableExtra("data")).get("errorMsg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankSdkWithoutItsAssetStaysUninitialised() {
        // Drains and discards the replies to the Before initialisation, so index 0 below is this
        // test's init.
        shadowOf(Looper.getMainLooper()).idle();
        replies.clear();
        SHRBWalletSDK.initWithAppID("HR2018000000000000000001", WalletTestSupport.noAsset(RuntimeEnvironment.getApplication()), handler);
        SHRBWalletSDK.Users.getUserIDs("token", handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The second init fails its integrity check and leaves the SDK uninitialised. The later
        // call is therefore refused even though Before had initialised it.
        assertEquals("sdk校验失败，请检查sdk的完整性", replies.get(0).get("returnMsg"));
        assertEquals("请先初始化SDK", replies.get(1).get("returnMsg"));
    }

    @Test
    public void generateHRMapCodes() {
        // 999001 becomes CANCEL. 000000 becomes SUCCESS, with returnMsg replaced and other keys
        // such as openID kept. 999999 becomes CHHR_ERROR, with returnMsg set to the errorCode and
        // errorMsg dropped.
        assertEquals("CANCEL", ReturnMapUtil.generateHRMap(map("returnCode", "999001")).get("returnCode"));
        Map<String, Object> ok = ReturnMapUtil.generateHRMap(map("returnCode", "000000", "returnMsg", "成功", "openID", "OP1"));
        assertEquals(map("returnCode", "SUCCESS", "returnMsg", "SUCCESS", "openID", "OP1"), ok);
        Map<String, Object> fail = ReturnMapUtil.generateHRMap(map("returnCode", "999999", "errorCode", "sdk000002", "errorMsg", "x"));
        assertEquals(map("returnCode", "CHHR_ERROR", "returnMsg", "sdk000002"), fail);
    }

    @Test
    public void asyncHttpClientAnswers() throws Exception {
        StubServer server = StubServer.start();
        String[] got = new String[3];
        AsyncHttpClient http = AsyncHttpClient.getInstance();
        // got holds one slot per request, each filled with "ok:" or "error:" plus the text.
        http.httpPost(server.url() + "/pwserver/init", map("merAppId", "100001", "merAppKey", "wdkey0123456789"), callback(got, 0));
        http.httpGet(server.url() + "/missing", callback(got, 1));
        WalletTestSupport.await(() -> got[0] != null && got[1] != null);
        http.clean(); // stops the requests under way; later ones still run
        // The slot is cleared so the wait below sees only the new request's answer.
        got[0] = null;
        http.httpPost(server.url() + "/pwserver/init", map("merAppId", "100001", "merAppKey", "wdkey0123456789"), callback(got, 0));
        WalletTestSupport.await(() -> got[0] != null);
        server.stop();
        // With the server stopped, the GET cannot connect and must still end in error rather than
        // hang.
        http.httpGet(server.url() + "/pwserver/init", map("merAppId", "100001"), callback(got, 2));
        WalletTestSupport.await(() -> got[2] != null);
        assertTrue(got[0], got[0].startsWith("ok:") && got[0].contains("\"returnCode\":\"00\""));
        // An unknown path reports the HTTP status as the error text.
        assertEquals("error:404", got[1]);
        assertTrue(got[2], got[2].startsWith("error:"));
    }

    private static ResponseCallback callback(String[] got, int i) {
        return new ResponseCallback() {
            public void success(String result) {
                got[i] = "ok:" + result;
            }

            public void error(String msg) {
                got[i] = "error:" + msg;
            }
        };
    }
}
