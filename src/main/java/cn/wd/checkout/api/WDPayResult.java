/*
 * An immutable triple built by WDPay.report; errCode is exposed through getDetailInfo, and the
 * integer status sent to the Handler is not kept here.
 */
package cn.wd.checkout.api;

/**
 * 支付结果：result 为 SUCCESS、CANCEL、FAIL、UNKNOWN_WAY、FAIL_INVALID_PARAMS 等
 */
public class WDPayResult extends WDResult {

	private final String result;
	private final String errCode;
	private final String errMsg;

	public WDPayResult(String result, String errCode, String errMsg) {
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/** 错误码 */
	public String getDetailInfo() {
		return errCode;
	}
}
