/*
 * Reads one string value by key from the application's manifest meta-data.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel of the build: a meta-data value of the manifest (key "SD").
 */
public class ChannelUtil {

    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. That case, a missing
            // package, and a key that is absent or not a string all give null.
            if (info.metaData != null) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
