/*
 * Robolectric tests for WDPay.reqPayAsync against a local stub checkout server, using payment SDK
 * classes whose static answer fields choose each outcome. Results reach a main-looper Handler as
 * what plus obj text, which awaitResult collects. The uppay channel continues through
 * WDUnionPaymentActivity and a plug-in activity whose result is fed back by hand. tearDown
 * releases WDPay and restores the default answers so no state carries into the next test.
 */
package cn.wd.checkout.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import cn.wd.checkout.api.WDReqParams.WDChannelTypes;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.wepay.sdk.WePayTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CheckoutServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WDPayTest {

    private StubServer server;
    private Activity host;
    private final List<String> got = new ArrayList<>();
    /**
     * Each message is recorded as what, a space, then obj's text, e.g. 1 SUCCESS /银联支付:支付成功！.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + " " + msg.obj));

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        CheckOut.setIsPrint(true);
        CheckOut.setNetworkWay(server.url());
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // Releasing WDPay and restoring the static answers keeps one test's handler or outcome
        // from reaching the next.
        WDPay.ReleasePayserver();
        UPPayAssistEx.answer = "cancel";
        PayTask.answer = "6001";
        WePayTask.answer = -2;
        server.stop();
    }

    private void pay(String appSecret, WDChannelTypes channel, long fee) {
        CheckOut.setNetworkWay("");
        // Every bill shares the stub's app id and the same order fields; only the secret, channel
        // and fee change between tests.
        WDPay.reqPayAsync(host, CheckoutServer.APP_ID, appSecret, channel, "sub01", "体检套餐", "体检",
                fee, "B20261215001", "订单", null, handler);
    }

    private String awaitResult() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper so the handler runs,
        // then takes the oldest result.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.remove(0);
    }

    /** Runs a uppay bill up to WDUnionPaymentActivity, with the plug-in installed or not. */
    private WDUnionPaymentActivity startUnionPay(boolean installed) throws InterruptedException {
        // Installing a package under the plug-in's package name makes it appear installed to the
        // shadow package manager.
        if (installed) {
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = UPPayAssistEx.PLUGIN_PACKAGE;
            plugin.versionCode = 1;
            shadowOf(host.getPackageManager()).installPackage(plugin);
        }
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.uppay, 100);
        Intent started = null;
        // Waits the same way for the activity that the payment starts with the tn extra from the
        // server.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(21, started.getStringExtra("tn").length());
        return Robolectric.buildActivity(WDUnionPaymentActivity.class, started).setup().get();
    }

    @Test
    public void uppayAnswersReachHandlerAndCallback() throws Exception {
        List<WDResult> results = new ArrayList<>();
        // The first case keeps tearDown's default answer, cancel; the other two set success and
        // fail before paying.
        String[][] cases = {{null, "-1 CANCEL /银联支付:用户取消了支付"}, {"success", "1 SUCCESS /银联支付:支付成功！"},
                {"fail", "0 FAIL /银联支付:支付失败！"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                UPPayAssistEx.answer = c[0];
            }
            WDUnionPaymentActivity union = startUnionPay(true);
            // payCallback gathers one WDResult per case alongside the handler message; the third
            // holds FAIL.
            WDPay.payCallback = results::add;
            ShadowActivity.IntentForResult request = shadowOf(union).getNextStartedActivityForResult();
            PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request.intent).setup().get();
            // Builds the plug-in activity from the requested Intent and hands its result code and
            // data back to the union activity, as the system would.
            shadowOf(union).receiveResult(request.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
            assertEquals(c[1], awaitResult());
            assertTrue(union.isFinishing());
        }
        assertEquals("FAIL", ((WDPayResult) results.get(2)).getResult());

        WDUnionPaymentActivity union = startUnionPay(true); // the user leaves the plug-in: no result data
        // RESULT_CANCELED with null data must still report cancel and finish the activity.
        shadowOf(union).receiveResult(shadowOf(union).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("-1 CANCEL /银联支付:用户取消了支付", awaitResult());
        assertTrue(union.isFinishing());
    }

    @Test
    public void pluginNotInstalledAsksToInstallAndItsCancelReportsCancel() throws Exception {
        startUnionPay(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining the install dialog reports a cancel through the handler.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("-1 CANCEL /银联支付:用户取消了支付", awaitResult());
    }

    @Test
    public void unionPayWithoutTnFails() throws Exception {
        // The activity is started directly here without reqPayAsync, so the handler is set on
        // WDPay by hand.
        WDPay.payHandler = handler;
        // A tn made of a single space counts as empty and fails with the parameter message.
        Robolectric.buildActivity(WDUnionPaymentActivity.class, new Intent().putExtra("tn", " ")).setup();
        assertEquals("0 FAIL_EXCEPTION /银联支付参数为空！", awaitResult());
    }

    @Test
    public void badBillsChannelsAndAppsFail() throws Exception {
        // A zero fee, a null channel and a wrong secret each fail with their own code and text.
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.alipay, 0);
        assertTrue(awaitResult().startsWith("0 FAIL_INVALID_PARAMS /"));
        pay(CheckoutServer.APP_SECRET, null, 100);
        assertEquals("0 UNKNOWN_WAY /未知支付渠道", awaitResult());
        pay("wrong-secret", WDChannelTypes.uppay, 100);
        assertEquals("0 APP_INVALID /appid或appSecret不正确", awaitResult());
    }

    @Test
    public void alipayAndWepayAnswers() throws Exception {
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.alipay, 100);
        assertEquals("-1 CANCEL /支付宝支付:用户取消了支付", awaitResult());
        PayTask.answer = "9000";
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.alipay, 100);
        assertEquals("1 SUCCESS /支付宝支付:支付成功！", awaitResult());
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.wepay, 100);
        assertEquals("-1 CANCEL /微信支付:用户取消了支付", awaitResult());
        WePayTask.answer = -1;
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.wepay, 100);
        assertEquals("0 FAIL /微信支付:支付失败！", awaitResult());
    }

    @Test
    public void releasePayserverLeavesNoHandler() throws Exception {
        // Releasing straight after a failing request and then idling shows that no result reaches
        // the old handler.
        pay(CheckoutServer.APP_SECRET, WDChannelTypes.alipay, 0);
        WDPay.ReleasePayserver();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WDPay.payHandler);
        assertTrue(got.isEmpty());
    }
}
