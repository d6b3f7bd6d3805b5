/*
 * Lets tests wait on asynchronous wallet callbacks by polling while draining the Robolectric main
 * looper. It also plays the system's part of launching activities, which Robolectric only records.
 * A Result is the callback handed to the SDK, and runEntry skips launching screens once that
 * Result already holds a failure.
 */
package com.belvalin.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;

import com.torvenor.walletsdk.WalletActivity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helpers: waiting for callbacks, and playing the system's part between the wallet screens. */
public class WalletTestSupport {

    public static final String MER_APP_ID = "100001";
    public static final String MER_APP_KEY = "wdkey0123456789";

    /** Runs the main looper until the condition holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The loop runs at most 500 rounds of idle plus a 10 ms sleep, a little over 5 seconds.
        // The sleep lets work on other threads, such as HTTP calls, finish and post back.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.call());
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException.
     */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** A callback that keeps what it got. */
    public static class Result implements WDResultCallback {
        public Map<String, Object> success;
        public Map<String, Object> fail;

        @Override
        public void onSucess(Map<String, Object> map) {
            success = map;
        }

        @Override
        public void onFail(Map<String, Object> map) {
            fail = map;
        }

        public Map<String, Object> await() throws Exception {
            WalletTestSupport.await(() -> success != null || fail != null);
            // If both fields were set, success wins.
            return success != null ? success : fail;
        }

        public String code() throws Exception {
            // String.valueOf turns a missing returnCode into the text "null" rather than throwing.
            return String.valueOf(await().get("returnCode"));
        }
    }

    /** A context whose assets lack the bank SDK's HREWalletSDK_encrypt.jar. */
    public static Context noAsset(Context base) {
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                // The system's assets hold only framework files, so a lookup of the app's jar
                // fails. Everything else about the context stays the base's.
                return Resources.getSystem().getAssets();
            }
        };
    }

    /**
     * Asserts each step succeeds, then returns the login answer, which holds values such as the
     * openID.
     */
    public static Map<String, Object> initAndLogin(Activity caller, String user) throws Exception {
        Result init = new Result();
        WDPwSDK.getInstance().initWalletSDK(map("Context", caller, "merAppId", MER_APP_ID, "merAppKey", MER_APP_KEY), init);
        assertEquals("SUCCESS", init.code());
        Result login = new Result();
        WDPwSDK.getInstance().loginWalletSDK(map("merAppId", MER_APP_ID, "merUserId", user), login);
        assertEquals("SUCCESS", login.code());
        return login.success;
    }

    /** Plays the system: opens WalletEntryActivtiy, then WalletActivity (extras parcelled), hands its result back. */
    public static void runEntry(Activity caller, Result result) throws Exception {
        // Waits until either a failure came back before any screen opened, or the caller has
        // started the entry activity.
        await(() -> result.fail != null || shadowOf(caller).peekNextStartedActivity() != null);
        if (result.fail != null) {
            return;
        }
        Activity entry = Robolectric.buildActivity(WalletEntryActivtiy.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        Intent toBank = shadowOf(entry).getNextStartedActivity();
        // The intent is written to a Parcel and read back. This gives the bank activity copies, as
        // a real launch would, and fails on extras that cannot be parcelled.
        Parcel parcel = Parcel.obtain();
        toBank.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity bank = Robolectric.buildActivity(WalletActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        // Hands the bank screen's result code and intent to the entry activity as the system
        // would. The entry activity must then finish.
        shadowOf(entry).receiveResult(toBank, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertTrue(entry.isFinishing());
    }
}
