/*
 * Each instance binds one WDResultCallback to a main-looper Handler, and every SDK call on that
 * instance is given this Handler. Replies arrive as Messages whose obj is a map, which
 * generateHRMap normalises before they are split by returnCode. Calls on the same instance share
 * one callback, so replies to init, approveDev and userLogin can be told apart only by their
 * contents.
 */
package com.belvalin.SHRB;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDResultCallback;
import com.torvenor.walletsdk.SHRBWalletSDK;

import java.util.Map;

/**
 * 华瑞银行SDK调用：银行的应答经 ReturnMapUtil.generateHRMap 转换后，SUCCESS 交给 onSucess，其余交给 onFail
 */
public class HrSdkClient {

    private final Handler mHandler;

    public HrSdkClient(final WDResultCallback callback) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // This is an unchecked cast; an obj that is not a Map throws ClassCastException on
                // the main thread.
                Map<String, Object> map = ReturnMapUtil.generateHRMap((Map<String, Object>) msg.obj);
                if (ResultCode.SUCCESS.toString().equals(map.get("returnCode"))) {
                    callback.onSucess(map);
                } else {
                    callback.onFail(map);
                }
            }
        };
    }

    //初始化银行SDK
    public void init(Map<String, Object> params) {
        // The values are cast to String and Context, so a wrong type throws ClassCastException and
        // a missing key passes null on to the SDK.
        SHRBWalletSDK.initWithAppID((String) params.get("fundAppId"), (Context) params.get("Context"), mHandler);
    }

    //验证开发者
    public void approveDev(Map<String, Object> params) {
        SHRBWalletSDK.approveDev((String) params.get("sign"), (String) params.get("random"), mHandler);
    }

    //用户登录：根据登录序列号查询用户ID
    public void userLogin(Map<String, Object> params) {
        SHRBWalletSDK.Users.getUserIDs((String) params.get("sequcence"), mHandler);
    }
}
