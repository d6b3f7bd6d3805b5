/*
 * Receives each wallet operation's result map on a success or failure path.
 */
package com.belvalin.wallet;

import java.util.Map;

/**
 * 钱包SDK结果回调
 */
public interface WDResultCallback {

    void onSucess(Map<String, Object> map);

    void onFail(Map<String, Object> map);
}
