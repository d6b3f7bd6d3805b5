/*
 * Static setters that write into shared settings in the processor package, which PayLog and WDPay
 * read later; a change affects only calls made after it.
 */
package cn.wd.checkout.api;

import cn.wd.checkout.processor.PayConfig;
import cn.wd.checkout.processor.PayLog;

/**
 * 收银台全局设置
 */
public class CheckOut {

	/** 选择是否在控制台打印输出log */
	public static void setIsPrint(boolean isPrint) {
		PayLog.isPrint = isPrint;
	}

	/** 接入网络：为空时用已设置的收银台服务器，否则为该网络中收银台服务器的地址 */
	public static void setNetworkWay(String networkWay) {
		if (networkWay != null && !"".equals(networkWay.trim())) {
			PayConfig.serverUrl = networkWay.trim();
		}
	}
}
