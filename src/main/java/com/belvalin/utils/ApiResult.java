/*
 * Holds one API reply as four public string fields with matching getters and setters. It
 * implements Serializable, so it can pass through Java serialization. The fields are public, so
 * callers may also set them directly without the setters.
 */
package com.belvalin.utils;

import java.io.Serializable;

public class ApiResult implements Serializable {
    /**
     * 返回码
     */
    public String returnCode;
    public String errorCode;
    public String errorMsg;
    public String data;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
