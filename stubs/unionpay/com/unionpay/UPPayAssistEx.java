/*
 * Stand-in for the UnionPay payment plug-in's entry class com.unionpay.UPPayAssistEx (no registry serves it),
 * with only the members the checkout code calls. The plug-in is the payment app "com.unionpay.uppay": when it
 * is installed, startPay opens its payment screen (stand-in com.unionpay.uppay.PayActivity) for a result with
 * "pay_result". It answers unpaid ("cancel") unless a test's own call sets another answer.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
    /** lowest plug-in version that can pay */
    public static final int MIN_PLUGIN_VERSION = 1;
    public static final int REQUEST_CODE = 10;

    /** what the payment screen answers: "cancel" (unpaid), "success" or "fail" */
    public static String answer = "cancel";

    /** Returns 0 when the payment screen starts, -1 when the plug-in is not installed, 2 when it needs an upgrade. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        if (info.versionCode < MIN_PLUGIN_VERSION) {
            return 2;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    /** The stand-in carries no plug-in package to install. */
    public static boolean installUPPayPlugin(Context context) {
        Log.i("UPPayAssistEx", "no UnionPay plug-in package to install");
        return false;
    }
}
