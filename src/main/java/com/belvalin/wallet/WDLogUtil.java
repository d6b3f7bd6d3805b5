/*
 * Writes error-level Android log lines under the fixed tag "WDPwSDK" or a caller-given tag.
 */
package com.belvalin.wallet;

import android.util.Log;

/**
 * 钱包SDK日志
 */
public class WDLogUtil {

    private static final String TAG = "WDPwSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
