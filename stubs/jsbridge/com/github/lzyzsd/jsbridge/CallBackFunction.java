package com.github.lzyzsd.jsbridge;

/**
 * Stands in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge): carries an answer, from the
 * page to the native caller of callHandler, or from a native handler back to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
