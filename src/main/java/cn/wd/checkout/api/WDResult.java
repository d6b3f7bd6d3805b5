package cn.wd.checkout.api;

/**
 * 收银台结果的基类，支付结果见 WDPayResult
 */
public abstract class WDResult {
}
