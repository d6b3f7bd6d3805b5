/*
 * Checks string fields: non-empty, and money amounts as plain decimals.
 */
package com.belvalin.utils;

import java.math.BigDecimal;

/**
 * 参数校验
 */
public class ParamValidator {

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 金额：大于0，最多两位小数
     */
    public static boolean isJinE(String str) {
        // isDiscountJinE runs first, so new BigDecimal only sees strings matching the pattern.
        // "0.00" matches but has signum 0, so it fails here.
        return isDiscountJinE(str) && new BigDecimal(str).signum() > 0;
    }

    /**
     * 优惠金额：同上，可以为0
     */
    public static boolean isDiscountJinE(String str) {
        return str != null && str.matches("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");
    }
}
