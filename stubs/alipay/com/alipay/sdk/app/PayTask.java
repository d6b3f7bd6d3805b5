/*
 * Stand-in for the alipay app's pay call (com.alipay.sdk.app.PayTask; no registry serves it), with only what
 * WDPay calls. payV2 blocks like the real call (run it off the main thread) and answers "resultStatus":
 * "6001" (the user cancelled, unpaid) unless a test's own call sets "9000" (paid) or "4000" (failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** the app's answer: "6001" cancelled (unpaid), "9000" paid, "4000" failed */
    public static String answer = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        // No payment screen opens, unlike Alipay's payV2, and isShowPayLoading is ignored.
        result.put("resultStatus", orderInfo == null || orderInfo.isEmpty() ? "4000" : answer);
        return result;
    }
}
