/*
 * reqPayAsync validates on the caller's thread. A new worker thread then posts a signed form to
 * the checkout server and, when result_code is 0, passes the returned order string to the channel.
 * The uppay branch starts WDUnionPaymentActivity on the main thread and reports nothing itself.
 * The alipay branch, and the branch for every other channel, call the channel SDK synchronously on
 * the worker. Every outcome goes through report, which reads the static payCallback and payHandler
 * fields. Each call overwrites payHandler, so payments in flight share the latest Handler, and
 * ReleasePayserver clears both fields so that later results are dropped.
 */
package cn.wd.checkout.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.wd.checkout.processor.PayConfig;
import cn.wd.checkout.processor.PayLog;

import com.alipay.sdk.app.PayTask;
import com.wepay.sdk.WePayTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 收银台支付：向收银台服务器下单，再交给所选渠道（支付宝、微信、银联）支付。
 * 结果发给 payHandler（what 1 成功，0 失败，-1 取消；obj 为结果文字），设置了 payCallback 时也回调它。
 */
public class WDPay {

	private static final String TAG = "WDPay";

	/**
	 * These are shared by every request and read only when a result is reported, so the values set
	 * last win.
	 */
	public static WDCallBack payCallback;
	public static Handler payHandler;

	/**
	 * 异步支付
	 *
	 * @param optional 附加参数，可为null
	 */
	public static void reqPayAsync(final Context context, final String appid, final String appSecret,
			final WDReqParams.WDChannelTypes channel, final String submerno, final String billTitle,
			final String goodsDesc, final long billTotalFee, final String billNum, final String orderDesc,
			final Map<String, String> optional, Handler handler) {
		// This is set before validation so that even the early failures below reach this handler.
		payHandler = handler;
		if (channel == null) {
			report(0, "UNKNOWN_WAY", "UNKNOWN_WAY", "未知支付渠道");
			return;
		}
		if (isEmpty(appid) || isEmpty(billNum) || isEmpty(billTitle) || billTotalFee <= 0) {
			report(0, "FAIL_INVALID_PARAMS", "FAIL_INVALID_PARAMS", "订单号、标题不能为空，金额须大于0");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// sign is the lowercase hex MD5 of appid, billNum, the fee in decimal and
					// appSecret, joined with no separators; a fee of 100 contributes the
					// characters "100". Only these four values are covered by the sign.
					form.append("appid=").append(encode(appid))
							.append("&channel=").append(channel.name())
							.append("&submerno=").append(encode(submerno))
							.append("&title=").append(encode(billTitle))
							.append("&goods_desc=").append(encode(goodsDesc))
							.append("&total_fee=").append(billTotalFee)
							.append("&bill_no=").append(encode(billNum))
							.append("&order_desc=").append(encode(orderDesc))
							.append("&sign=").append(md5(appid + billNum + billTotalFee + appSecret));
					// Optional keys are prefixed with "optional." and keys and values are both
					// URL-encoded, so a null value becomes an empty field.
					if (optional != null) {
						for (Map.Entry<String, String> entry : optional.entrySet()) {
							form.append("&optional.").append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
						}
					}
					// The request blocks this worker. A reply that is not JSON, or that has no
					// result_code, throws JSONException, and the catch below reports it as
					// FAIL_EXCEPTION.
					JSONObject ret = new JSONObject(post(PayConfig.serverUrl + "/checkout/pay", form.toString()));
					if (ret.getInt("result_code") != 0) {
						// result_msg becomes the error code and err_detail becomes the message;
						// optString gives "" when err_detail is absent.
						report(0, "FAIL", ret.getString("result_msg"), ret.optString("err_detail"));
						return;
					}
					final String order = ret.getString("order");
					if (channel == WDReqParams.WDChannelTypes.uppay) {
						// Starting an activity is moved onto the main looper, and the worker ends
						// without reporting.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(context, WDUnionPaymentActivity.class);
								intent.putExtra("tn", order);
								context.startActivity(intent);
							}
						});
					} else if (channel == WDReqParams.WDChannelTypes.alipay) {
						// The cast needs an Activity; a plain Context throws ClassCastException,
						// which is reported as FAIL_EXCEPTION.
						String status = new PayTask((Activity) context).payV2(order, true).get("resultStatus");
						// Status 9000 maps to 1 and 6001 to -1; any other status, including null,
						// maps to 0.
						reportChannel("支付宝支付:", "9000".equals(status) ? 1 : "6001".equals(status) ? -1 : 0);
					} else {
						// Every channel other than uppay and alipay lands here; errCode 0 maps to
						// 1, -2 to -1, and anything else to 0.
						int errCode = new WePayTask((Activity) context, appid).pay(order);
						reportChannel("微信支付:", errCode == 0 ? 1 : errCode == -2 ? -1 : 0);
					}
				} catch (Exception e) {
					PayLog.error(TAG, "reqPayAsync==" + e.toString());
					report(0, "FAIL", "FAIL_EXCEPTION", e.toString());
				}
			}
		}).start();
	}

	/**
	 * 释放支付服务：不再向之前的 Handler、回调发送结果
	 */
	public static void ReleasePayserver() {
		// Reading the field into a local first makes the null assignment and the queue purge act
		// on the same Handler.
		Handler handler = payHandler;
		payHandler = null;
		payCallback = null;
		if (handler != null) {
			// removeCallbacksAndMessages(null) drops every pending message and runnable on that
			// Handler, including results already queued.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private static void reportChannel(String channelName, int status) {
		if (status == 1) {
			report(1, "SUCCESS", "SUCCESS", channelName + "支付成功！");
		} else if (status == -1) {
			report(-1, "CANCEL", "CANCEL", channelName + "用户取消了支付");
		} else {
			report(0, "FAIL", "FAIL", channelName + "支付失败！");
		}
	}

	private static void report(int status, String result, String errCode, String errMsg) {
		// Local copies stop a concurrent ReleasePayserver from nulling a field between the check
		// and the call.
		WDCallBack callBack = payCallback;
		if (callBack != null) {
			callBack.done(new WDPayResult(result, errCode, errMsg));
		}
		Handler handler = payHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = status;
			// obj is the error code, then " /", then the message, so a cancel becomes "CANCEL /"
			// followed by the cancel text.
			msg.obj = errCode + " /" + errMsg;
			handler.sendMessage(msg);
		}
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream throws for 4xx and 5xx statuses, so those replies come out as
		// FAIL_EXCEPTION.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// The whole body is buffered in 1 KB chunks before it is decoded as UTF-8, so no
		// multi-byte character is split across chunks.
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// b & 0xff makes the byte unsigned so that %02x gives two lowercase digits: -1 gives
			// "ff" and 10 gives "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static String encode(String value) throws Exception {
		// A null value becomes an empty parameter rather than the text "null".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static boolean isEmpty(String value) {
		return value == null || "".equals(value.trim());
	}
}
