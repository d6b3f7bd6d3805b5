/*
 * Holds the channel enum; WDPay sends the constant's name as the channel form field.
 */
package cn.wd.checkout.api;

/**
 * 支付请求参数
 */
public class WDReqParams {

	/** 支付渠道 */
	public enum WDChannelTypes {
		alipay, wepay, uppay
	}
}
