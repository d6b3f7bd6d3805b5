/*
 * Holds static statistics state shared by the whole process, plus small helpers for URL encoding,
 * device build fields and the app's versionName.
 */
package com.belvalin.android.healthcity_wonders.util.maidian;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * State and helpers of the statistics: the login's logId, the buffered click records, the web view's user agent.
 */
public class Utils {

    /** 发布区域: the release area, picks NetHttp.serverUrl. */
    public static int 发布区域 = 0;

    public static String logId = "";
    /**
     * One JSONArray for the whole process; every caller adds to and reads from this same instance.
     */
    public static JSONArray clickBQ_jsonarray = new JSONArray();
    public static String userAgent = "";

    /**
     * null gives "". Encoding is UTF-8 form encoding, so a space becomes "+" and "a&b" becomes
     * "a%26b".
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null) {
            return "";
        }
        try {
            return URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package gives "" rather than null.
            return "";
        }
    }
}
