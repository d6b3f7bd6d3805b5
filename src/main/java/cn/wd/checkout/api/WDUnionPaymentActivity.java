/*
 * Runs a UnionPay payment for the transaction number passed in the launching intent's "tn" extra,
 * and reports the outcome through WDPay's static payCallback and payHandler, each used only when
 * non-null. onResume picks the server mode from PayConfig.payMode and starts the plug-in; a
 * missing or outdated plug-in leads to an install prompt. The plug-in's answer arrives in
 * onActivityResult, which maps it to a WDPayResult and a Message whose what is 1, 0 or -1, then
 * finishes.
 */
package cn.wd.checkout.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import cn.wd.checkout.processor.PayConfig;
import cn.wd.checkout.processor.PayLog;

import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WDUnionPaymentActivity extends Activity {

	private static final String UN_APK_PACKAGE = "com.unionpay.uppay";
	/***************** 常量 *****************/
	private static final String TAG = "BCUnionPaymentActivity";
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// "CST" and "CT" select "01"; every other value, including "custom" and null, selects
		// "00".
		String uni_mode = PayConfig.payMode;
		String serverMode = "00";
		if ("CST".equals(uni_mode)) {
			serverMode = "01";
		} else if ("CT".equals(uni_mode)) {
			// 测试服务器
			serverMode = "01";
		} else if ("custom".equals(uni_mode)) {
			serverMode = "00";
		} else {
			serverMode = "00";
		}
		// 获取交易流水号
		Bundle bundleRet = getIntent().getExtras();
		// A missing extras bundle or a blank tn never starts a payment and is reported as a
		// parameter failure instead.
		if(bundleRet!=null){
		    String tn = bundleRet.getString("tn");
		    if (null != tn && !"".equals(tn.trim())) {
			try {
			    
			    int ret = UPPayAssistEx.startPay(this, null, null, tn, serverMode);
			    // startPay returns -1 when the plug-in is absent and 2 when it needs upgrading;
			    // both show the install dialog instead of paying.
			    if (ret == PLUGIN_NOT_INSTALLED || ret == PLUGIN_NEED_UPGRADE) {
			    	installApk();
			    }
			} catch (Exception ex) {
			    // Any exception from startPay is sent to both notifiers as FAIL_EXCEPTION with the
			    // exception text, and the activity finishes.
			    PayLog.error("WDUnionPaymentActivity=="+ex.toString());
				if (WDPay.payCallback != null) {
					WDPayResult wdPayResult = new WDPayResult("FAIL",
							"FAIL_EXCEPTION", ex
									.toString());
					WDPay.payCallback.done(wdPayResult);
					finish();
				} else {
					PayLog.error("payCallback NULL");
				}
				if(WDPay.payHandler!=null){
					Message msg = WDPay.payHandler.obtainMessage();
					msg.what = 0;
					msg.obj="FAIL_EXCEPTION"+ex.toString();
					WDPay.payHandler.sendMessage(msg);
					finish();
				}
			}
		    }else {
			callback();
		    }
		}else {
			callback();
		}
	}
	/**
	 * 回调
	 */
	private void callback(){
		// The activity finishes here only when at least one notifier is set; with neither, the
		// failure is only logged.
		if (WDPay.payCallback != null) {
			WDPayResult wdPayResult = new WDPayResult("FAIL",
					"FAIL_EXCEPTION", "银联支付参数为空！");
			WDPay.payCallback.done(wdPayResult);
			finish();
		} else {
			PayLog.error("payCallback NULL");
		}
		if(WDPay.payHandler!=null){
			Message msg = WDPay.payHandler.obtainMessage();
			msg.what = 0;
			msg.obj="FAIL_EXCEPTION /银联支付参数为空！";
			WDPay.payHandler.sendMessage(msg);
			finish();
		}
	}
	/**
	 * Installing hands off to UPPayAssistEx and leaves this activity open. Cancelling reports
	 * CANCEL to the callback and sends what -1 to the handler, then finishes.
	 */
	private void installApk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage("银联在线支付服务尚未安装，是否现在安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(WDUnionPaymentActivity.this);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								String result = "CANCEL";
								String errCode = "CANCEL";
								String errMsg = "银联支付:用户取消了支付";
								if (WDPay.payCallback != null) {
									WDPayResult wdPayResult = new WDPayResult(
											result, errCode, errMsg);
									WDPay.payCallback
											.done(wdPayResult);
								}
								if(WDPay.payHandler!=null){
									Message msg = WDPay.payHandler
											.obtainMessage();
									msg.what = -1;
									msg.obj=errCode+" /"+errMsg;
									WDPay.payHandler
											.sendMessage(msg);
								}
								WDUnionPaymentActivity.this.finish();
								dialog.dismiss();
							}
						});
		builder.show();
	}

	/**
	 * 从asset中复制APK到指定路径
	 */
	public boolean copyApkFromAssets(Context context, String oldPath,
			String newPath) {
		// Copies an asset to newPath in 1024-byte chunks. Returns true only when the copy and both
		// closes succeed; any IOException is printed and yields false.
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(oldPath);
			File file = new File(newPath);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, so a result of 0 or less ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These defaults stand when pay_result is not success, fail or cancel in any letter case:
		// FAIL, FAIL_ERR_FROM_CHANNEL and status 0, with errMsg left as the bare prefix.
		String result = "FAIL";
		String errCode = "FAIL_ERR_FROM_CHANNEL";
		String errMsg = "银联支付:";
		int status = 0;
		// No result data: the user left the plug-in, which counts as a cancel.
		String str = data == null ? "cancel" : data.getExtras().getString("pay_result");
		if (str == null) {
			status = 0;
			result = "FAIL";
			errCode = "FAIL_ERR_FROM_CHANNEL";
			errMsg += "invalid pay_result";
		} else if (str.equalsIgnoreCase("success")) {
			// status becomes msg.what: 1 for success, 0 for failure and -1 for cancel.
			status = 1;
			result = "SUCCESS";
			errCode = "SUCCESS";
			errMsg += "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			status = 0;
			result = "FAIL";
			errCode = "FAIL";
			errMsg += "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			status = -1;
			result = "CANCEL";
			errCode = "CANCEL";
			errMsg += "用户取消了支付";
		}
		// 通知商户支付结果
		if (WDPay.payCallback != null) {
			WDPayResult wdPayResult = new WDPayResult(result, errCode, errMsg);
			WDPay.payCallback.done(wdPayResult);
		}
		if(WDPay.payHandler!=null){
			Message msg = WDPay.payHandler.obtainMessage();
			msg.what = status;
			// For example, a success gives "SUCCESS /" followed by the prefix and the success
			// text.
			msg.obj=errCode+" /"+errMsg;
			WDPay.payHandler.sendMessage(msg);
		}
		// Unlike the failure paths in onResume, this always finishes, whether or not a notifier is
		// set.
		finish();
	}

	/**
	 * 获取当前安装的unionpay apk版本号
	 */
	private int getUNAPKVersion() {
		// Returns the installed plug-in's versionCode, or -1 when the package is not found, in
		// which case the exception message is logged.
		Integer verNo = -1;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pg = packageManager.getPackageInfo(UN_APK_PACKAGE, 0);
			verNo = pg.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			PayLog.error("union payment",e.getMessage());
		}
		return verNo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
