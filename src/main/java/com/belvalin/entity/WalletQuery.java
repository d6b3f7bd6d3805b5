/*
 * Six wallet queries share one path. Each public method passes an operation name to query. query
 * checks the caller's map, sends that operation through PaymentServer.query, and routes the reply
 * to the caller's callback. Only the order-list and transaction-list queries pass the extra
 * "queryType" marker that turns on the queryType check. Every result, local or remote, reaches the
 * caller through the callback and never as a return value.
 */
package com.belvalin.entity;

import com.belvalin.PwServer.PaymentServer;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDPwSDK;
import com.belvalin.wallet.WDResultCallback;

import java.util.Arrays;
import java.util.Map;

/**
 * 查询：每个查询需要 merAppId、merUserId（列表查询另需 queryType，取值 WDPwSDK.Query_*），
 * 支付平台返回 "00" 时交给 onSucess，其余交给 onFail。
 */
public class WalletQuery {

    // 查询账户余额
    public void queryAccountBalance(Map<String, Object> map, WDResultCallback callback) {
        query("queryAccountBalance", map, callback);
    }

    // 查询绑定的卡
    public void queryBindedCardList(Map<String, Object> map, WDResultCallback callback) {
        query("queryBindedCardList", map, callback);
    }

    // 查询订单信息列表
    public void queryOrderList(Map<String, Object> map, WDResultCallback callback) {
        query("queryOrderList", map, callback, "queryType");
    }

    // 查询交易信息列表
    public void queryTransactionList(Map<String, Object> map, WDResultCallback callback) {
        query("queryTransactionList", map, callback, "queryType");
    }

    // 查询个人信息
    public void queryUserInfo(Map<String, Object> map, WDResultCallback callback) {
        query("queryUserInfo", map, callback);
    }

    // 查询账户信息
    public void queryAccountMsg(Map<String, Object> map, WDResultCallback callback) {
        query("queryAccountMsg", map, callback);
    }

    private void query(String name, Map<String, Object> map, final WDResultCallback callback, String... more) {
        // When WalletAccount.missing returns true, no request is sent and this method makes no
        // further callback call.
        if (WalletAccount.missing(map, callback, "merAppId", "merUserId")) {
            return;
        }
        // more is non-empty only for the two list queries. For them, map.get("queryType") must
        // equal one of the five WDPwSDK Query_* constants by equals, or PARAM_ERROR is reported
        // before any request.
        if (more.length > 0 && !Arrays.asList(WDPwSDK.Query_Payment, WDPwSDK.Query_Recharge, WDPwSDK.Query_Extract,
                WDPwSDK.Query_Spend, WDPwSDK.Query_Refund).contains(map.get("queryType"))) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "queryType参数有误"));
            return;
        }
        // The same three keys are taken from the caller's map for every operation name, so
        // queryType is offered even to queries that never validate it.
        PaymentServer.query(name, WalletAccount.params(map, "merAppId", "merUserId", "queryType"), new WDResultCallback() {
            @Override
            public void onSucess(Map<String, Object> result) {
                // Only the exact string "00" counts as success. A reply with any other returnCode,
                // or with none, goes to onFail as the server sent it.
                if (!"00".equals(result.get("returnCode"))) {
                    callback.onFail(result);
                } else {
                    callback.onSucess(result);
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                callback.onFail(result);
            }
        });
    }
}
