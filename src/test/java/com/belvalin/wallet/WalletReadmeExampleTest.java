/*
 * Drives the wallet SDK end to end against a local StubServer. Init, login and a recharge are
 * chained through nested WDResultCallbacks, and every failure is forwarded to one Result.
 * WalletTestSupport.runEntry then launches the entry and bank screens in turn. The bank screen
 * cancels, so the recharge ends as CANCEL and the balance stays at 0.00.
 */
package com.belvalin.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torvenor.wallet.HREWalletSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Runs the README's wallet example as written (init, login, then a recharge). */
@RunWith(RobolectricTestRunner.class)
public class WalletReadmeExampleTest {

    private final StubServer server;
    private final WalletTestSupport.Result result = new WalletTestSupport.Result();

    /**
     * JUnit builds a new instance for every test method, so each test gets its own server, and the
     * After method stops it.
     */
    public WalletReadmeExampleTest() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initThenRecharge() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Aliasing result lets both nested onFail handlers report to the Result that runEntry
        // watches. A failed init or login then ends the wait early instead of waiting for screens
        // that never open.
        final WDResultCallback rechargeCallback = result;
        // ---- README example ----
        WDGlobalSetting.payServerUrl = server.url();
        HREWalletSDK.platformUrl = server.url(); // the bank stand-in's completion notices
        final WDPwSDK sdk = WDPwSDK.getInstance();
        Map<String, Object> init = new HashMap<>();
        init.put("Context", activity);
        init.put("merAppId", "100001");
        init.put("merAppKey", "wdkey0123456789");
        sdk.initWalletSDK(init, new WDResultCallback() {
            public void onSucess(Map<String, Object> map) {
                Map<String, Object> login = new HashMap<>();
                login.put("merAppId", "100001");
                login.put("merUserId", "user01");
                sdk.loginWalletSDK(login, new WDResultCallback() {
                    public void onSucess(Map<String, Object> user) {
                        Map<String, Object> recharge = new HashMap<>();
                        recharge.put("Activity", activity);
                        recharge.put("merAppId", "100001");
                        recharge.put("merUserId", "user01");
                        recharge.put("tranAmt", "10.00");
                        recharge.put("openID", user.get("openID"));
                        recharge.put("personUnionID", "PU0001");
                        sdk.RechargeSDK(recharge, rechargeCallback); // the bank's screen answers
                    }
                    public void onFail(Map<String, Object> map) { rechargeCallback.onFail(map); }
                });
            }
            public void onFail(Map<String, Object> map) { rechargeCallback.onFail(map); }
        });
        // ---- end of example ----
        WalletTestSupport.runEntry(activity, result);
        // The bank screen finishes without paying, so CANCEL is what the recharge callback
        // receives.
        assertEquals("CANCEL", result.code());
        WalletTestSupport.Result balance = new WalletTestSupport.Result();
        // The recharge was cancelled, so no money moved and the balance reads 0.00.
        sdk.queryAccountBalance(WalletTestSupport.map("merAppId", "100001", "merUserId", "user01"), balance);
        assertEquals("0.00", balance.await().get("balance"));
    }
}
