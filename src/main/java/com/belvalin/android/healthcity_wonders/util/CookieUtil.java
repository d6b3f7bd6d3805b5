/*
 * Splits a cookie string on ";" and sets each trimmed pair for HtmlUrl.hostIp in the WebView
 * CookieManager, then syncs.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.HtmlUrl;

/**
 * Hands the saved login cookie ("a=b; c=d") to the web view for the server's pages.
 */
public class CookieUtil {

    public static void syncCookie(Context context, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // An empty value or the literal text "null" sets nothing, but cookies are still accepted
        // and synced.
        if (!TextUtils.isEmpty(cookie) && !"null".equals(cookie)) {
            for (String part : cookie.split(";")) {
                // For example, "a=b; c=d" gives setCookie(host, "a=b") and then setCookie(host,
                // "c=d").
                cookieManager.setCookie(HtmlUrl.hostIp, part.trim());
            }
        }
        CookieSyncManager.getInstance().sync();
    }
}
