/*
 * Stand-in for the wepay payment app that WDPay hands a wepay order to (no registry serves it), with only what
 * WDPay calls: one blocking pay call (run it off the main thread) that answers an error code, -2 (the user
 * cancelled, unpaid) unless a test's own call sets 0 (paid) or -1 (failed).
 */
package com.wepay.sdk;

import android.app.Activity;

public class WePayTask {

    /** the app's answer: -2 cancelled (unpaid), 0 paid, -1 failed */
    public static int answer = -2;

    public WePayTask(Activity activity, String appId) {
    }

    public int pay(String order) {
        return order == null || order.isEmpty() ? -1 : answer;
    }
}
