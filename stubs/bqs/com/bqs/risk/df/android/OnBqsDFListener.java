/*
 * Stand-in for the anti-fraud SDK's OnBqsDFListener (com.bqs.risk.df.android): the device
 * fingerprint result.
 */
package com.bqs.risk.df.android;

public interface OnBqsDFListener {

    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);
}
