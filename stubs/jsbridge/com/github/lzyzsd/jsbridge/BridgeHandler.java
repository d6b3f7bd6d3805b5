package com.github.lzyzsd.jsbridge;

/**
 * Stands in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge): takes a message the page sent;
 * whatever is passed to function goes back to the page as the answer.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
