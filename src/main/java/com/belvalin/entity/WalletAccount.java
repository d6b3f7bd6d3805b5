/*
 * Account opening and card adding share one flow. First the Activity and each required string are
 * checked for presence. Then a subset of the values, plus terminalType, goes to PaymentServer. On
 * returnCode "00", WalletEntryActivtiy starts with the type and another subset as extras. The
 * caller's callback is handed to that activity through a static field, so it receives the later
 * result; every other outcome reaches it through onFail.
 */
package com.belvalin.entity;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.PwServer.PaymentServer;
import com.belvalin.utils.ParamValidator;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDResultCallback;
import com.belvalin.wallet.WalletEntryActivtiy;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户管理：开立账户（银行绑卡开通钱包）和开卡（银行添加银行卡）。校验调用方参数，支付平台登记后
 * 打开 WalletEntryActivtiy（PAY_TYPE 为下面的常量），银行的结果交给 callback。
 */
public class WalletAccount {
    public static final String BUILD_TYPE = "BuildWallet";// 开立账户
    public static final String ADD_CARD_TYPE = "AddCard";// 开卡

    // 开立账户：Activity、openID、merAppId、merUserId、realName、cardNo、identity、mobile
    public void BuildWalletSDK(Map<String, Object> map, final WDResultCallback callback) {
        final Activity activity = (Activity) map.get("Activity");
        if (activity == null) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "activity参数有误"));
            return;
        }
        // Keys are checked in the order listed and only the first empty one is reported. For
        // example, an empty realName with every earlier key present gives "realName参数有误".
        if (missing(map, callback, "openID", "merAppId", "merUserId", "realName", "cardNo", "identity", "mobile")) {
            return;
        }
        // openID goes only to the activity, and merAppId and merUserId go only to the server.
        PaymentServer.openAccount(params(map, "merAppId", "merUserId", "realName", "cardNo", "identity", "mobile"),
                entry(activity, BUILD_TYPE, map, callback, "openID", "realName", "cardNo", "identity", "mobile"));
    }

    // 开卡：Activity、openID、personUnionID、merAppId、merUserId、cardNo、mobile
    public void AddCardSDK(Map<String, Object> map, final WDResultCallback callback) {
        final Activity activity = (Activity) map.get("Activity");
        if (activity == null) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "activity参数有误"));
            return;
        }
        if (missing(map, callback, "openID", "personUnionID", "merAppId", "merUserId", "cardNo", "mobile")) {
            return;
        }
        // The same split applies here: openID and personUnionID go only to the activity.
        PaymentServer.addCard(params(map, "merAppId", "merUserId", "cardNo", "mobile"),
                entry(activity, ADD_CARD_TYPE, map, callback, "openID", "personUnionID", "cardNo", "mobile"));
    }

    /**
     * 支付平台返回 "00" 后打开 WalletEntryActivtiy，其余结果原样交给调用方
     */
    private WDResultCallback entry(final Activity activity, final String type, final Map<String, Object> map,
                                   final WDResultCallback callback, final String... keys) {
        return new WDResultCallback() {
            @Override
            public void onSucess(Map<String, Object> result) {
                if (!"00".equals(result.get("returnCode"))) {
                    // The server's map goes to onFail unchanged, so the caller sees its
                    // returnCode.
                    callback.onFail(result);
                    return;
                }
                // This is a static field, so a later registration replaces any earlier callback.
                WalletEntryActivtiy.callback = callback;
                Intent intent = new Intent(activity, WalletEntryActivtiy.class);
                intent.putExtra("PAY_TYPE", type);
                for (String key : keys) {
                    // Every key passed here was checked by missing before the server call.
                    intent.putExtra(key, (String) map.get(key));
                }
                activity.startActivity(intent);
            }

            @Override
            public void onFail(Map<String, Object> result) {
                callback.onFail(result);
            }
        };
    }

    /**
     * 按顺序校验，第一个为空的参数以 PARAM_ERROR 交给 onFail
     */
    static boolean missing(Map<String, Object> map, WDResultCallback callback, String... keys) {
        for (String key : keys) {
            // Each value is cast to String, so a non-string value for a required key throws
            // ClassCastException instead of reporting PARAM_ERROR.
            if (ParamValidator.isNull((String) map.get(key))) {
                callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), key + "参数有误"));
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> params(Map<String, Object> map, String... keys) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : keys) {
            params.put(key, map.get(key));
        }
        // Copied keys keep their map values even when they are null. terminalType is always added.
        params.put("terminalType", "android");
        return params;
    }
}
