/*
 * Carries one request's outcome: a result string or an error message.
 */
package com.belvalin.request;

/**
 * 网络请求回调
 */
public interface ResponseCallback {

    void success(String result);

    void error(String msg);
}
