/*
 * Static helpers for the wallet SDK: checks for empty strings and money formats, a parameter check
 * that closes the calling Activity with an error result when a required value is empty, and
 * conversion between Bitmaps and Base64 strings. checkData skips optional keys through
 * notCheckParams and takes its message text from getErrorMsg. None of the methods keeps any state.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {

    /**
     * 根据key得到对应的提示文案
     */
    private static String getErrorMsg(String key) {
        // Five known keys get fixed prompts, and three of those five share one text. Any other key
        // gets its own name followed by a fixed suffix, so a new required key still gets a message
        // without a branch here.
        String msg;
        if ("appAccessToken".equals(key)) {
            msg = "请先验证开发者";
        } else if ("url".equals(key)) {
            msg = "未授权访问此接口";
        } else if ("loanProperty".equals(key)) {
            msg = "请先验证开发者信息";
        } else if ("loanProductCode".equals(key)) {
            msg = "请先验证开发者信息";
        } else if ("loanProductType".equals(key)) {
            msg = "请先验证开发者信息";
        } else {
            msg = key + "为空";
        }
        return msg;
    }

    /**
     * 不验证的参数
     */
    private static boolean notCheckParams(String key) {
        // Keys listed here may be empty without checkData rejecting the call.
        return "personUnionID".equals(key) || "campaignUrl".equals(key);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isNull(String msg) {
        // TextUtils.isEmpty is true for both null and "", so each of them counts as empty.
        return msg == null || TextUtils.isEmpty(msg);
    }

    /**
     * 验证金额
     */
    public static boolean checkMoneyFormat(String money) {
        if (money == null) {
            return false;
        }
        // The integer part is either a single 0 or a digit from 1 to 9 followed by up to 11 more
        // digits, so at most 12 digits. After that comes an optional dot with 0 to 2 decimals. For
        // example, "0.5" and "12." match, while "012" (leading zero) and "12.345" (three decimals)
        // fail.
        Pattern p = Pattern.compile("^(([1-9]{1}(\\d){0,11})|([0]{1}))(\\.(\\d){0,2})?$");
        Matcher m = p.matcher(money);
        return m.matches();
    }

    /**
     * @param map         需要验证元素是否为空的map
     * @param module
     * @param activitySub 实际操作的activity
     * @return true 有空元素 false 无空元素
     */
    public static boolean checkData(HashMap map, int module, Activity activitySub) {
        HashMap msgMap;
        // An empty map has nothing to reject, so it returns false.
        if (!map.isEmpty()) {
            for (Object o : map.keySet()) {
                // The cast assumes every key is a String; any other key type throws
                // ClassCastException.
                String key = (String) o;
                if (!notCheckParams(key)) {
                    Object obj = map.get(key);
                    // Only String values are checked, so a null value or a value of another type
                    // passes.
                    if (obj instanceof String) {
                        if (isNull((String) obj)) {
                            // Both the return and error code/message pairs are set to the same
                            // values. This is the same key layout that ErrorMessage.getErrorMap
                            // produces.
                            msgMap = new HashMap();
                            msgMap.put("returnCode", SHRBWalletSDK.HRSDK_HR_CODE_FAILURE);
                            msgMap.put("returnMsg", getErrorMsg(key));
                            msgMap.put("errorCode", SHRBWalletSDK.HRSDK_HR_CODE_FAILURE);
                            msgMap.put("errorMsg", getErrorMsg(key));

                            Intent intent = new Intent();
                            intent.putExtra("data", msgMap);
                            // The failure goes back as RESULT_OK, with the error map in the "data"
                            // extra, so the caller must read returnCode to tell that it failed.
                            activitySub.setResult(Activity.RESULT_OK, intent);
                            activitySub.finish();
                            // The check stops at the first empty value. HashMap iteration order is
                            // not defined, so when several values are empty, which key gets
                            // reported is not fixed.
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // A malformed Base64 input throws IllegalArgumentException, which the catch below
            // handles, and null is returned.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, so callers
            // must handle a null Bitmap.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public static String bitmapToString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = null;
        try {
            // A null bitmap skips the encoding and returns null.
            if (bitmap != null) {
                bStream = new ByteArrayOutputStream();
                // The image is always re-encoded as JPEG at quality 100, so any transparency is
                // lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                bStream.flush();
                bStream.close();
                // toByteArray still works after close(), because closing a ByteArrayOutputStream
                // has no effect.
                byte[] bytes = bStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output; stringToBitmap decodes with
                // the same flag.
                string = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bStream != null) {
                    bStream.flush();
                    bStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return string;
    }
}
