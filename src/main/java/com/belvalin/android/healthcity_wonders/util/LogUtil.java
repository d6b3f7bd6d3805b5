/*
 * Thin wrappers over Log.i, using either the fixed tag "healthcity" or a tag from the caller.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "healthcity";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
