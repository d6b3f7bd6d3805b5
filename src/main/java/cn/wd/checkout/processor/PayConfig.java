package cn.wd.checkout.processor;

/**
 * 收银台设置
 */
public class PayConfig {

	/** 银联支付模式："CST"/"CT" 测试服务器，其它为生产环境 */
	public static String payMode = "";

	/** 收银台服务器地址（CheckOut.setNetworkWay 可改为自定义网络中的地址） */
	public static String serverUrl = "http://checkout.example";
}
