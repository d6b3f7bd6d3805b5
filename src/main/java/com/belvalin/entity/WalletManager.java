/*
 * Initializes the wallet SDK and logs a user in, each as a chain of asynchronous steps. Every path
 * ends by calling the caller's one callback once. Init runs PaymentServer.init, checks the
 * returned fundAppId, random and sign, then runs HRSDK init and developer approval. Login runs
 * PaymentServer.login, checks the returned sequcence, then runs HRSDK userLogin. A failure at any
 * step reaches onFail, with either that step's own result map or a generated map.
 */
package com.belvalin.entity;

import android.content.Context;

import com.belvalin.PwServer.PaymentServer;
import com.belvalin.SHRB.HrSdkClient;
import com.belvalin.utils.ParamValidator;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDLogUtil;
import com.belvalin.wallet.WDResultCallback;

import java.util.HashMap;
import java.util.Map;

public class WalletManager {
    //正在初始化sdk标志位
    private static boolean initializing = false;


    /**
     * 初始化WalletSdk
     *
     * @param map      需要输入的值
     * @param callback 结果回调
     */
    public void initWalletSDK(Map<String, Object> map, final WDResultCallback callback) {
        // The flag is static, so one init in flight blocks init calls from every WalletManager
        // instance until the whole chain reports a result.
        if (initializing) {
            // The rejected call gets PROCESS_ERROR and leaves the running init alone. This call's
            // callback receives nothing more.
            callback.onFail(
                    ReturnMapUtil.generateReturnMap(ResultCode.PROCESS_ERROR.toString(), "SDK正在初始化，不要重复初始化SDK"));
            return;
        }
        // Set before any check, so every return path below has to reset it. A path that skips the
        // reset leaves every later init call rejected.
        initializing = true;//表示正在初始化SDK
        final Context context = (Context) map.get("Context");
        final String merAppId = (String) map.get("merAppId");//商户id
        final String merAppKey = (String) map.get("merAppKey");//商户密钥
        // 校验参数
        if (context == null) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "context参数有误"));
            initializing = false;//表示初始化SDK结束
            return;
        }
        // Minimum lengths for caller input: merAppId needs at least 6 characters and merAppKey at
        // least 10. A shorter value gives PARAM_ERROR.
        if (ParamValidator.isNull(merAppId) || merAppId.length() < 6) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "参数有误：请输入正确的商户ID！"));
            initializing = false;//表示初始化SDK结束
            return;
        }
        // merAppKey is checked after merAppId, so when both are wrong only the merchant ID message
        // is reported.
        if (ParamValidator.isNull(merAppKey) || merAppKey.length() < 10) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "参数有误：请输入正确的商户密钥！"));
            initializing = false;//表示初始化SDK结束
            return;
        }
        //组织请求参数
        Map<String, Object> serverInitParams = new HashMap<String, Object>();
        serverInitParams.put("merAppId", merAppId);
        serverInitParams.put("merAppKey", merAppKey);
        // terminalType is fixed to "android", as in the other PaymentServer calls.
        serverInitParams.put("terminalType", "android");
        // Both branches of this callback either reset initializing and report, or hand over to the
        // HRSDK chain, whose callbacks reset it.
        PaymentServer.init(context, serverInitParams, new WDResultCallback() {
            @Override
            public void onSucess(Map<String, Object> map) {
                // A PaymentServer success can still carry a returnCode other than "00". That case
                // counts as failure, and the server map goes back to the caller unchanged.
                if (!"00".equals(map.get("returnCode"))) {
                    initializing = false;//表示初始化SDK结束
                    callback.onFail(map);//支付端初始化失败
                    return;
                }
                // The three values are captured as finals so that the nested callbacks can use
                // them after this method has returned.
                final String fundAppId = (String) map.get("fundAppId");//服务器返回资金的商户id
                final String random = (String) map.get("random");//服务器下发的随机数
                final String sign = (String) map.get("sign");//服务器返回的签名
                // 校验服务器返回的数据
                if (ParamValidator.isNull(fundAppId) || fundAppId.length() < 24) {
                    initializing = false;//表示初始化SDK结束
                    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(), "服务器商户id配置异常！"));
                    return;
                }
                if (ParamValidator.isNull(random) || random.length() < 6) {
                    initializing = false;//表示初始化SDK结束
                    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(), "随机数异常！"));
                    return;
                }
                if (ParamValidator.isNull(sign) || sign.length() < 24) {
                    initializing = false;//表示初始化SDK结束
                    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(), "加密信息异常！"));
                    return;
                }
                //初始化HRSDK，成功后验证开发者
                Map<String, Object> initParams = new HashMap<String, Object>();
                initParams.put("fundAppId", fundAppId);
                // Only fundAppId and the context go to HRSDK init; random and sign are held back
                // for the approval step.
                initParams.put("Context", context);//传入上下文
                // Init is a chain: PaymentServer.init, then HrSdkClient.init with fundAppId, then
                // approveDev with the server's random and sign. The flag is cleared only when one
                // of these steps ends the chain.
                HrSdkClient hrSdkClient = new HrSdkClient(new WDResultCallback() {
                    @Override
                    public void onSucess(Map<String, Object> map) {
                        WDLogUtil.e("HRSDK初始化成功！");
                        Map<String, Object> initApproveDevParams = new HashMap<String, Object>();
                        // random and sign are forwarded unchanged from the PaymentServer response;
                        // fundAppId is not sent to approval.
                        initApproveDevParams.put("random", random);
                        initApproveDevParams.put("sign", sign);
                        initApproveDevParams.put("Context", context);//传入上下文
                        // Developer approval runs on a separate HrSdkClient instance with its own
                        // callback, created only after the HRSDK init succeeds.
                        HrSdkClient approveDevSdkClient = new HrSdkClient(new WDResultCallback() {
                            @Override
                            public void onSucess(Map<String, Object> map) {
                                WDLogUtil.e("HRSDK验证开发者成功！");
                                // Cleared before the caller's callback runs, so calling
                                // initWalletSDK again from inside the callback is accepted.
                                initializing = false;
                                // The caller receives the approval step's map, not the
                                // PaymentServer init map.
                                callback.onSucess(map);
                                return;
                            }

                            @Override
                            public void onFail(Map<String, Object> map) {
                                WDLogUtil.e("HRSDK验证开发者失败！");
                                initializing = false;
                                callback.onFail(map);
                                return;
                            }
                        });
                        // Approval starts only inside the init success callback, so it never runs
                        // before HRSDK init has reported success.
                        approveDevSdkClient.approveDev(initApproveDevParams);
                    }

                    @Override
                    public void onFail(Map<String, Object> map) {
                        WDLogUtil.e("HRSDK初始化失败！");
                        initializing = false;
                        // The HRSDK failure map passes to the caller unchanged.
                        callback.onFail(map);
                        return;
                    }
                });
                hrSdkClient.init(initParams);
            }

            @Override
            public void onFail(Map<String, Object> map) {
                // A PaymentServer failure also resets the flag and passes its map through
                // unchanged.
                initializing = false;//表示初始化SDK结束
                callback.onFail(map);
                return;
            }
        });
    }


    /**
     * 用户登录钱包入口
     *
     * @param map      需要输入的值
     * @param callback 结果回调
     */

    public void loginWalletSDK(Map<String, Object> map, final WDResultCallback callback) {
        // Login does not read the initializing flag. It only requires non-empty merAppId and
        // merUserId.
        final String merAppId = (String) map.get("merAppId");//商户id
        final String merUserId = (String) map.get("merUserId");//商户提供的用户id
        // length() runs only when isNull returns false, and a length below 1 means the empty
        // string.
        if (ParamValidator.isNull(merAppId) || merAppId.length() < 1) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "参数有误：请输入正确的商户ID！"));
            return;
        }
        // merUserId is checked after merAppId, so when both are wrong only the merchant ID message
        // is reported.
        if (ParamValidator.isNull(merUserId) || merUserId.length() < 1) {
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(), "参数有误：请输入正确的用户ID！"));
            return;
        }
        Map<String, Object> setUserInfoParams = new HashMap<String, Object>();
        //组织请求参数
        setUserInfoParams.put("merAppId", merAppId);
        setUserInfoParams.put("merUserId", merUserId);
        // These three values are the whole request; nothing from an earlier init is sent.
        setUserInfoParams.put("terminalType", "android");
        PaymentServer.login(setUserInfoParams, new WDResultCallback() {
            @Override
            public void onSucess(Map<String, Object> map) {
                // Same rule as init: only returnCode "00" continues to the HRSDK login.
                if (!"00".equals(map.get("returnCode"))) {
                    callback.onFail(map);//支付平台登录失败
                    return;
                }
                // params holds only sequcence, so the merchant ids are not passed to the HRSDK
                // login.
                final Map<String, Object> params = new HashMap<String, Object>();
                //参数校验
                final String sequcence = (String) map.get("sequcence");//用户登录序列号
                // Unlike the init checks, any non-empty sequcence is accepted.
                if (ParamValidator.isNull(sequcence) || sequcence.length() <1) {
                    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(), "用户序列号异常！"));//登录失败
                    return;
                }
                params.put("sequcence", sequcence);
                // Each login creates its own HrSdkClient, whose callback captures this call's
                // sequcence.
                HrSdkClient hrSdkClient = new HrSdkClient(new WDResultCallback() {
                    @Override
                    public void onSucess(Map<String, Object> map) {
                        //        日志打印
                        WDLogUtil.e("sequence==>" + sequcence);
                        // The caller receives the value under "sequence", which is spelled
                        // differently from the key read above.
                        map.put("sequence", sequcence);
                        // The HRSDK result map itself is changed by the put above before it
                        // reaches the caller.
                        callback.onSucess(map);
                    }

                    @Override
                    public void onFail(Map<String, Object> map) {
                        // The HRSDK failure map passes through unchanged, without the sequence
                        // added.
                        callback.onFail(map);
                        return;
                    }
                });
                hrSdkClient.userLogin(params);
            }

            @Override
            public void onFail(Map<String, Object> map) {
                // A PaymentServer failure reaches the caller with its map unchanged, and no HRSDK
                // step runs.
                callback.onFail(map);//支付平台登录失败
                return;
            }
        });
    }


}
