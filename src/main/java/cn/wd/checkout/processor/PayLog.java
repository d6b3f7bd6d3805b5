/*
 * Error-level logging that reaches Logcat only while the static isPrint flag is true; a null
 * message prints as "null".
 */
package cn.wd.checkout.processor;

import android.util.Log;

/**
 * 收银台日志，CheckOut.setIsPrint(true) 时才输出
 */
public class PayLog {

	private static final String TAG = "WDPay";

	public static boolean isPrint = false;

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (isPrint) {
			Log.e(tag, "" + msg);
		}
	}
}
