/*
 * Stand-in for the anti-fraud SDK's BqsDF (com.bqs.risk.df.android), which no registry serves: a
 * device-fingerprint service. initialize makes a token from the partner id and the device, gathers
 * nothing, and reports to the listeners.
 */
package com.bqs.risk.df.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class BqsDF {

    private static OnBqsContactsListener contactsListener;
    private static OnBqsDFListener dfListener;

    public static void setOnBqsContactsListener(OnBqsContactsListener listener) {
        contactsListener = listener;
    }

    public static void setOnBqsDFListener(OnBqsDFListener listener) {
        dfListener = listener;
    }

    public static void initialize(Context context, BqsParams params) {
        if (params.partnerId == null || params.partnerId.length() == 0) {
            if (dfListener != null) {
                dfListener.onFailure("-1", "partnerId为空");
            }
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String tokenKey = UUID.nameUUIDFromBytes((params.partnerId + device + Build.MODEL).getBytes()).toString();
        if (contactsListener != null) {
            // The stand-in gathers no contacts, SMS or call records.
            contactsListener.onGatherResult(false, false, false);
            contactsListener.onSuccess(tokenKey);
        }
        if (dfListener != null) {
            dfListener.onSuccess(tokenKey);
        }
    }
}
