package com.github.lzyzsd.jsbridge;

/**
 * Stands in for JsBridge's DefaultHandler (com.github.lzyzsd.jsbridge): takes the page's messages that
 * name no registered handler and answers them with an empty string, so the page's callback is not left
 * waiting.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
