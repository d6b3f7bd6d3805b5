package com.hyphenate;

/**
 * Stands in for the chat SDK's EMCallBack (com.hyphenate): the answer of an asynchronous call.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
