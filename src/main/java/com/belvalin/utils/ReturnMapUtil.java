/*
 * Builds result maps keyed by "returnCode" and "returnMsg" for callback consumers.
 * generateReturnMap wraps a code and message, while generateHRMap converts a bank SDK result map
 * into a ResultCode name and carries over its remaining entries.
 */
package com.belvalin.utils;

import com.torvenor.walletsdk.SHRBWalletSDK;
import com.belvalin.wallet.WDLogUtil;

import java.util.HashMap;
import java.util.Map;

public class ReturnMapUtil {

    /**
     * The message is logged at error level on every call, success messages included.
     */
    public static Map<String, Object> generateReturnMap(String returnCode, String msg) {
        WDLogUtil.e(msg);
        Map<String, Object> callbackMap = new HashMap<>();
        callbackMap.put("returnCode", returnCode);
        callbackMap.put("returnMsg", msg);
        return callbackMap;
    }

    /**
     * Example: {returnCode:"x", errorCode:"E1", amt:5} becomes {returnCode:"CHHR_ERROR",
     * returnMsg:"E1", amt:5}. mapData must be non-null, and its returnCode and errorCode values
     * must be Strings, or the casts throw ClassCastException.
     */
    public static Map<String, Object> generateHRMap(Map<String, Object> mapData) {
        WDLogUtil.e("generateHRMap==>" + mapData.toString());
        Map<String, Object> map = new HashMap<>();
        String hrSdkReturnCode = (String) mapData.get("returnCode");
        String hrSdkErrorCode = (String) mapData.get("errorCode");

        // "999001" is checked first and maps to CANCEL, keeping the original returnMsg.
        if ("999001".equals(hrSdkReturnCode)) {
            map.put("returnCode", ResultCode.CANCEL.toString());
            map.put("returnMsg", mapData.get("returnMsg"));
        } else if (SHRBWalletSDK.HRSDK_HR_CODE_SUCCESS.equals(hrSdkReturnCode)) {
            map.put("returnCode", ResultCode.SUCCESS.toString());
            map.put("returnMsg", ResultCode.SUCCESS.toString());
        } else {
            map.put("returnCode", ResultCode.CHHR_ERROR.toString());
            map.put("returnMsg", mapData.get("errorCode"));

        }
        // The four status keys are skipped so they cannot overwrite the values set above; every
        // other entry is copied unchanged.
        for (Map.Entry<String, Object> entry : mapData.entrySet()) {
            if (!"errorCode".equals(entry.getKey()) && !"returnCode".equals(entry.getKey())
                    && !"returnMsg".equals(entry.getKey()) && !"errorMsg".equals(entry.getKey())) {
                map.put(entry.getKey(), mapData.get(entry.getKey()));
            }

        }
        return map;
    }

    public static enum SdkCode {
        sdk000001,
        sdk000002,
        sdk010001,
        sdk010002,
        sdk010003,
        sdk010004,
        sdk010005,
        sdk010006,
        sdk010007,
        sdk010008,
        sdk010009,
        sdk010010,
        sdk010011,
        sdk020001,
        sdk020002,
        sdk020003,
        sdk020004,
        sdk020005,
        sdk090001,
    }

    /**
     * toString gives the constant name, for example "SUCCESS", and that name is what goes into the
     * maps.
     */
    public static enum ResultCode {
        SUCCESS,
        PARAM_ERROR,
        NET_ERROR,
        PROCESS_ERROR,
        SERVER_ERROR,
        CHHR_ERROR,
        CANCEL
    }


}
