/*
 * Declares GET and POST requests over http and https, with or without a params map. No method
 * returns a result: each outcome arrives through a ResponseCallback.
 */
package com.belvalin.request;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface HttpClient {

    void httpGet(String url, ResponseCallback callback);

    void httpGet(String url, Map<String, Object> params, ResponseCallback callback);

    void httpPost(String url, Map<String, Object> params, ResponseCallback callback);

    void httpsGet(String url, ResponseCallback callback);

    void httpsGet(String url, Map<String, Object> params, ResponseCallback callback);

    void httpsPost(String url, Map<String, Object> params, ResponseCallback callback);

    void clean();
}
