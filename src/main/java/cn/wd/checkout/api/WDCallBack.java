/*
 * Single-method callback; WDPay calls done on whichever thread reports, which need not be the main
 * thread.
 */
package cn.wd.checkout.api;

/**
 * 支付结果回调
 */
public interface WDCallBack {
	void done(WDResult result);
}
