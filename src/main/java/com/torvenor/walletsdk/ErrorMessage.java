/*
 * Maps SDK error IDs to fixed message texts and builds the result map that the SDK returns on
 * failure. getErrorMap looks the ID up through getMsg and returns null for any ID that is not
 * listed. When the ID is known, the map carries the ID and its text under both the return and
 * error key pairs, the same layout Common.checkData uses.
 */
package com.torvenor.walletsdk;

import java.util.HashMap;

public class ErrorMessage {
    /**
     * Each public CODE field pairs with a private MSG field of the same suffix. The middle digits
     * group the codes into families 00, 01, 02 and 09. These fields are not final, so reassigning
     * a CODE field changes which ID getMsg recognises.
     */
    public static String CODE_SDK000001 = "sdk000001";
    private static String MSG_SDK000001 = "未初始化SDK";
    public static String CODE_SDK000002 = "sdk000002";
    private static String MSG_SDK000002 = "未验证开发者";
    public static String CODE_SDK010001 = "sdk010001";
    private static String MSG_SDK010001 = "用户已开通钱包";
    public static String CODE_SDK010002 = "sdk010002";
    private static String MSG_SDK010002 = "用户未开通钱包";
    public static String CODE_SDK010003 = "sdk010003";
    private static String MSG_SDK010003 = "未调用一键登录";
    public static String CODE_SDK010004 = "sdk010004";
    private static String MSG_SDK010004 = "openID不匹配";
    public static String CODE_SDK010005 = "sdk010005";
    private static String MSG_SDK010005 = "personUnionID不匹配";
    public static String CODE_SDK010006 = "sdk010006";
    private static String MSG_SDK010006 = "身份证号格式不正确";
    public static String CODE_SDK010007 = "sdk010007";
    private static String MSG_SDK010007 = "姓名格式不正确";
    public static String CODE_SDK010008 = "sdk010008";
    private static String MSG_SDK010008 = "手机号格式不正确";
    public static String CODE_SDK010009 = "sdk010009";
    private static String MSG_SDK010009 = "银行卡号格式不正确";
    public static String CODE_SDK010010 = "sdk010010";
    private static String MSG_SDK010010 = "openID为空";
    public static String CODE_SDK010011 = "sdk010011";
    private static String MSG_SDK010011 = "personUnionID为空";
    public static String CODE_SDK010012 = "sdk010012";
    private static String MSG_SDK010012 = "用户验证已通过";
    public static String CODE_SDK010013 = "sdk010013";
    private static String MSG_SDK010013 = "用户验证未通过";
    public static String CODE_SDK020001 = "sdk020001";
    private static String MSG_SDK020001 = "充值金额为空";
    public static String CODE_SDK020002 = "sdk020002";
    private static String MSG_SDK020002 = "提现金额为空";
    public static String CODE_SDK020003 = "sdk020003";
    private static String MSG_SDK020003 = "支付金额为空";
    public static String CODE_SDK020004 = "sdk020004";
    private static String MSG_SDK020004 = "支付金额必须等于订单金额减优惠金额";
    public static String CODE_SDK020005 = "sdk020005";
    private static String MSG_SDK020005 = "金额格式错误";
    public static String CODE_SDK090001 = "sdk090001";
    private static String MSG_SDK090001 = "网络错误";

    /**
     * Compares the ID against each CODE field in turn and returns the matching text. A null or
     * unlisted ID falls through every branch and stays null, since CODE.equals(null) is false. A
     * new code needs a CODE/MSG pair and its own branch here.
     */
    private static String getMsg(String errorID) {
        String errorMsg = null;
        // The constant is on the left so a null errorID never throws.
        if (CODE_SDK000001.equals(errorID)) {
            errorMsg = MSG_SDK000001;
        } else if (CODE_SDK000002.equals(errorID)) {
            errorMsg = MSG_SDK000002;
        } else if (CODE_SDK010001.equals(errorID)) {
            errorMsg = MSG_SDK010001;
        } else if (CODE_SDK010002.equals(errorID)) {
            errorMsg = MSG_SDK010002;
        } else if (CODE_SDK010003.equals(errorID)) {
            errorMsg = MSG_SDK010003;
        } else if (CODE_SDK010004.equals(errorID)) {
            errorMsg = MSG_SDK010004;
        } else if (CODE_SDK010005.equals(errorID)) {
            errorMsg = MSG_SDK010005;
        } else if (CODE_SDK010006.equals(errorID)) {
            errorMsg = MSG_SDK010006;
        } else if (CODE_SDK010007.equals(errorID)) {
            errorMsg = MSG_SDK010007;
        } else if (CODE_SDK010008.equals(errorID)) {
            errorMsg = MSG_SDK010008;
        } else if (CODE_SDK010009.equals(errorID)) {
            errorMsg = MSG_SDK010009;
        } else if (CODE_SDK010010.equals(errorID)) {
            errorMsg = MSG_SDK010010;
        } else if (CODE_SDK010011.equals(errorID)) {
            errorMsg = MSG_SDK010011;
        } else if (CODE_SDK010012.equals(errorID)) {
            errorMsg = MSG_SDK010012;
        } else if (CODE_SDK010013.equals(errorID)) {
            errorMsg = MSG_SDK010013;
        } else if (CODE_SDK020001.equals(errorID)) {
            errorMsg = MSG_SDK020001;
        } else if (CODE_SDK020002.equals(errorID)) {
            errorMsg = MSG_SDK020002;
        } else if (CODE_SDK020003.equals(errorID)) {
            errorMsg = MSG_SDK020003;
        } else if (CODE_SDK020004.equals(errorID)) {
            errorMsg = MSG_SDK020004;
        } else if (CODE_SDK020005.equals(errorID)) {
            errorMsg = MSG_SDK020005;
        } else if (CODE_SDK090001.equals(errorID)) {
            errorMsg = MSG_SDK090001;
        }
        return errorMsg;
    }

    /**
     * Returns null instead of a map for an unknown ID, so callers must check for null before using
     * the result.
     */
    public static HashMap getErrorMap(String errorID) {
        HashMap map = new HashMap();
        // This first call acts as the known-ID test. The map created just above is thrown away
        // when the ID is unknown.
        if (getMsg(errorID) == null) {
            map = null;
        } else {
            // The code and the text are each stored twice, under returnCode/errorCode and
            // returnMsg/errorMsg. For "sdk090001", for example, both code keys hold "sdk090001"
            // and both message keys hold that code's text.
            map.put("returnCode", errorID);
            map.put("returnMsg", getMsg(errorID));
            map.put("errorCode", errorID);
            map.put("errorMsg", getMsg(errorID));
        }
        return map;
    }
}
