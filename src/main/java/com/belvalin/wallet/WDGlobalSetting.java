package com.belvalin.wallet;

/**
 * 钱包SDK全局设置
 */
public class WDGlobalSetting {

    //网络超时时间（毫秒）
    public static int networkTimeout = 15000;

    //支付平台地址（调用方在初始化前设置；运行和测试时指向本机的 stub server）
    public static String payServerUrl = "";
}
