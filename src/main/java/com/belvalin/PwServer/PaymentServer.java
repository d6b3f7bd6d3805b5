/*
 * Every public method passes a fixed endpoint name to post, except query, whose name comes from
 * the caller. post copies the parameters, removes the Context entry and sends them through the
 * shared AsyncHttpClient. The success and error paths are both re-posted to a main-looper Handler
 * created for that call, so JSON parsing also happens on the main thread. A reply that parses to a
 * map always reaches onSucess, even when its returnCode reports a failure.
 */
package com.belvalin.PwServer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belvalin.request.AsyncHttpClient;
import com.belvalin.request.ResponseCallback;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDGlobalSetting;
import com.belvalin.wallet.WDLogUtil;
import com.belvalin.wallet.WDResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付平台接口：表单 POST 到 WDGlobalSetting.payServerUrl + "/pwserver/" + 接口名，
 * 平台返回的 JSON 转成 map 交给 onSucess（调用方检查 returnCode "00"），网络错误交给 onFail（NET_ERROR）。
 * 回调在主线程执行。
 */
public class PaymentServer {

    public static void init(Context context, Map<String, Object> params, WDResultCallback callback) {
        post("init", params, callback);
    }

    public static void login(Map<String, Object> params, WDResultCallback callback) {
        post("login", params, callback);
    }

    //充值下单
    public static void deposits(Map<String, Object> params, WDResultCallback callback) {
        post("deposits", params, callback);
    }

    //消费下单
    public static void pay(Map<String, Object> params, WDResultCallback callback) {
        post("pay", params, callback);
    }

    //提现下单
    public static void enchashment(Map<String, Object> params, WDResultCallback callback) {
        post("enchashment", params, callback);
    }

    //开立账户
    public static void openAccount(Map<String, Object> params, WDResultCallback callback) {
        post("openAccount", params, callback);
    }

    //开卡
    public static void addCard(Map<String, Object> params, WDResultCallback callback) {
        post("addCard", params, callback);
    }

    //查询：queryAccountBalance、queryBindedCardList、queryOrderList、queryTransactionList、queryUserInfo、queryAccountMsg
    public static void query(String name, Map<String, Object> params, WDResultCallback callback) {
        // name becomes the last path segment unchanged; for example "queryUserInfo" posts to
        // payServerUrl + "/pwserver/queryUserInfo".
        post(name, params, callback);
    }

    private static void post(String name, Map<String, Object> params, final WDResultCallback callback) {
        // Copying leaves the caller's map untouched while Context is removed; a null params map
        // throws NullPointerException here.
        Map<String, Object> body = new HashMap<String, Object>(params);
        body.remove("Context");
        // The Handler is bound to the main looper, so the runnables below run there whichever
        // thread the HTTP client calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncHttpClient.getInstance().httpPost(WDGlobalSetting.payServerUrl + "/pwserver/" + name, body, new ResponseCallback() {
            @Override
            public void success(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = null;
                        try {
                            // A parse exception is only logged and leaves map null, so malformed
                            // text and a null parse result both end in the SERVER_ERROR branch.
                            map = JSON.parseObject(result);
                        } catch (Exception e) {
                            WDLogUtil.e("支付平台返回数据异常：" + result);
                        }
                        if (map == null) {
                            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(), "服务器返回数据异常"));
                        } else {
                            callback.onSucess(map);
                        }
                    }
                });
            }

            @Override
            public void error(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The transport message follows the prefix, so error("timeout") gives the
                        // message "网络错误：timeout".
                        callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.NET_ERROR.toString(), "网络错误：" + msg));
                    }
                });
            }
        });
    }
}
